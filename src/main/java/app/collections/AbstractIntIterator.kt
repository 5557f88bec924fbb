package app.collections

/**
 * An iterator over Ints whose boxing next() hands on to nextInt().
 */
public abstract class AbstractIntIterator : Iterator<Int> {
    final override fun next(): Int = nextInt()

    public abstract fun nextInt(): Int
}
