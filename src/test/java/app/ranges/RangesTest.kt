/*
 * Checks that IntRange counts up and downTo counts down, with first, last and step as given, and
 * that each coerce function clamps only its own side.
 */
package app.ranges

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** app.ranges. */
class RangesTest {
    @Test
    fun progressionsRunFromFirstToLast() {
        val up = IntRange(2, 5)
        assertEquals(listOf(2, 3, 4, 5), up.toList())
        assertEquals(1, up.step)
        val down = 5 downTo 2
        assertEquals(listOf(5, 2, -1), listOf(down.first, down.last, down.step))
        assertEquals(listOf(5, 4, 3, 2), down.toList())
        // With step -1, a first below last gives no elements, and an empty IntRange's iterator
        // throws on its first next.
        assertEquals(emptyList<Int>(), (2 downTo 3).toList())
        assertThrows(NoSuchElementException::class.java) { IntRange(3, 2).iterator().next() }
    }

    @Test
    fun coerceClampsOneSide() {
        assertEquals(0, (-3).coerceAtLeast(0))
        assertEquals(4, 4.coerceAtLeast(0))
        assertEquals(5, 9.coerceAtMost(5))
        assertEquals(2, 2.coerceAtMost(5))
    }
}
