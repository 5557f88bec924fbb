/*
 * Yields first, first+step, … up to last, which must be a value the progression actually reaches.
 * An empty progression makes the first nextInt throw.
 */
package app.ranges

import app.collections.AbstractIntIterator
import java.util.NoSuchElementException

internal class IntProgressionIterator(first: Int, private val last: Int, private val step: Int) : AbstractIntIterator() {
    private var next: Int
    private var hasNextValue: Boolean
    init {
        hasNextValue = if (step > 0) first <= last else first >= last
        // With no elements, next is set to last, so nextInt's `value == last` branch finds
        // hasNextValue false and throws.
        next = if (hasNextValue) first else last
    }
    override fun hasNext() = hasNextValue
    override fun nextInt(): Int {
        val value = next
        // Stops on last without adding step, so the iterator never steps past the end and cannot
        // overflow near Int.MAX_VALUE.
        if (value == last) {
            if (!hasNextValue) throw NoSuchElementException()
            hasNextValue = false
        }
        else {
            next += step
        }
        return value
    }
}
