/*
 * A base for lambdas whose text form comes from Reflection.
 */
package app.runtime

public abstract class Lambda<out R>(private val arity: Int) : FunctionBase<R> {
    override fun toString(): String = Reflection.renderLambdaToString(this)
}
