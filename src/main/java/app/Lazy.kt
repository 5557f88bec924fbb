/*
 * Creates a lazy value that runs its initializer once, under a lock.
 */
package app

public fun <T> lazy(initializer: () -> T): Lazy<T> = SynchronizedLazyImpl(initializer)
