package app.runtime

public object Reflection {
    private const val FUNCTIONS_PACKAGE = "kotlin.jvm.functions."

    /**
     * Renders the function type that the lambda's class implements, such as
     * "Function1<java.lang.String, java.lang.Integer>", read from its generic interfaces.
     */
    @JvmStatic
    public fun renderLambdaToString(lambda: Lambda<*>): String {
        val type = lambda.javaClass.genericInterfaces.map { it.typeName }
            .firstOrNull { it.startsWith(FUNCTIONS_PACKAGE) } ?: lambda.javaClass.name
        return type.removePrefix(FUNCTIONS_PACKAGE)
    }
}
