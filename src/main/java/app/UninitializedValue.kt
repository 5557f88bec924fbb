package app

/**
 * The sentinel that SynchronizedLazyImpl holds until its initializer has returned.
 */
internal object UNINITIALIZED_VALUE
