package app

/**
 * Unchecked, so callers need no throws clause. No constructor takes a cause; one can only be
 * attached later with initCause.
 */
@Suppress("unused")
class InitializerException : RuntimeException {
    /**
     * Constructs an `InitializerException` with no detail message.
     * The cause is not initialized, and may subsequently be initialized by a
     * call to [RuntimeException.initCause].
     */
    public constructor() : super()

    /**
     * Constructs an `InitializerException` with the specified detail message.
     * The cause is not initialized, and may subsequently be initialized by a
     * call to [RuntimeException.initCause].
     *
     * @param message
     * the detail message. The detail message is saved for later retrieval
     * by the [RuntimeException.getMessage] method.
     */
    public constructor(message: String) : super(message)
}
