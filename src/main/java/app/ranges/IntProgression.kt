package app.ranges

/**
 * The Ints from first to last in steps of step. Only IntRange and downTo build one, so last is
 * always reachable from first.
 */
public open class IntProgression internal constructor(
    public val first: Int,
    public val last: Int,
    public val step: Int
) : Iterable<Int> {
    override fun iterator(): Iterator<Int> = IntProgressionIterator(first, last, step)
}

public class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1)

public infix fun Int.downTo(to: Int): IntProgression = IntProgression(this, to, -1)

public fun Int.coerceAtLeast(minimumValue: Int): Int = if (this < minimumValue) minimumValue else this

public fun Int.coerceAtMost(maximumValue: Int): Int = if (this > maximumValue) maximumValue else this
