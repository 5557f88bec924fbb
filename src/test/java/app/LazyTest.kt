/*
 * Checks app.lazy: two first reads racing on separate threads must run the initializer once and
 * share its value, and an initializer that throws must leave the value uninitialized and run again
 * on the next read.
 */
package app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/** app.lazy. */
class LazyTest {
    @Test
    fun concurrentFirstReadsComputeOnce() {
        val calls = AtomicInteger()
        // The 50 ms sleep keeps the first initializer running while the second reader arrives, so
        // the two reads overlap.
        val value = lazy { calls.incrementAndGet(); Thread.sleep(50); "v${calls.get()}" }
        assertEquals("Lazy value not initialized yet.", value.toString())
        val go = CountDownLatch(1)
        val read = ConcurrentLinkedQueue<String>()
        val readers = List(2) { thread { go.await(); read.add(value.value) } }
        go.countDown()
        readers.forEach { it.join() }
        assertEquals(listOf("v1", "v1"), read.toList())
        assertEquals(1, calls.get())
        assertEquals("v1", value.toString())
    }

    @Test
    fun aThrowingInitializerRunsAgainOnTheNextRead() {
        var calls = 0
        val value = lazy { if (++calls == 1) throw IllegalStateException("first") else calls }
        assertThrows(IllegalStateException::class.java) { value.value }
        assertFalse(value.isInitialized())
        assertEquals(2, value.value)
        // A third run of the initializer would make calls 3, so reading 2 again shows the value
        // was kept.
        assertEquals(2, value.value)
    }
}
