/*
 * Provides substring search and region comparison for any CharSequence. indexOf and contains hand
 * plain String searches to java.lang.String. All other searches go to indexOfCharSequence, which
 * walks candidate offsets and compares each one through a region match.
 */
package app.text

import app.ranges.IntRange
import app.ranges.coerceAtLeast
import app.ranges.coerceAtMost
import app.ranges.downTo

val CharSequence.lastIndex: Int
    get() = length - 1


internal fun CharSequence.regionMatchesCharSequence(thisOffset: Int, other: CharSequence, otherOffset: Int, length: Int, ignoreCase: Boolean): Boolean {
    // Rejects offsets that would run past either end. For example, thisOffset 3 with length 2 on a
    // 4-character string gives 3 > 2, so the result is false.
    if (otherOffset < 0 || thisOffset < 0 || thisOffset > this.length - length || otherOffset > other.length - length)
        return false

    for (index in 0 until length)
        if (!this[thisOffset + index].equals(other[otherOffset + index], ignoreCase))
            return false

    return true
}

private fun CharSequence.indexOfCharSequence(string: CharSequence, startIndex: Int, endIndex: Int, ignoreCase: Boolean, last: Boolean = false): Int {
    // The forward range goes up to length inclusive, so an empty pattern can match at length. For
    // example, "abc" searched from 5 yields range 3..3 and returns 3. The backward range starts
    // from lastIndex.
    val indices = if (!last)
        IntRange(startIndex.coerceAtLeast(0), endIndex.coerceAtMost(length))
    else
        startIndex.coerceAtMost(lastIndex) downTo endIndex.coerceAtLeast(0)

    var src = indices.first
    val dst = indices.last
    val increment = indices.step
    // When both sides are Strings, it uses the String region match. Otherwise each character is
    // compared separately.
    if (this is String && string is String) {
        if (increment > 0) {
            if (src <= dst) {
                do {
                    // The receiver here is the pattern, so this checks whether this text starting
                    // at src begins with string.
                    if (string.regionMatchesImpl(0, this, src, string.length, ignoreCase)) {
                        return src
                    }
                    // Breaks before adding the increment, so src never moves past dst.
                    if (src == dst) break
                    src += increment
                } while (true)
            }
        }
        else {
            if (src >= dst) {
                do {
                    if (string.regionMatchesImpl(0, this, src, string.length, ignoreCase)) {
                        return src
                    }
                    if (src == dst) break
                    src += increment
                } while (true)
            }
        }
    }
    else {
        if (increment > 0) {
            if (src <= dst) {
                do {
                    if (string.regionMatchesCharSequence(0, this, src, string.length, ignoreCase)) {
                        return src
                    }
                    if (src == dst) break
                    src += increment
                } while (true)
            }
        }
        else {
            if (src >= dst) {
                do {
                    if (string.regionMatchesCharSequence(0, this, src, string.length, ignoreCase)) {
                        return src
                    }
                    if (src == dst) break
                    src += increment
                } while (true)
            }
        }
    }
    return -1
}

public fun CharSequence.indexOf(string: String, startIndex: Int = 0, ignoreCase: Boolean = false): Int {
    // Only a case-sensitive search on a String uses the JDK indexOf.
    return if (!ignoreCase && this is String)
        (this as java.lang.String).indexOf(string, startIndex)
    else
        indexOfCharSequence(string, startIndex, length, ignoreCase)
}

@Suppress("INAPPLICABLE_OPERATOR_MODIFIER")
public operator fun CharSequence.contains(other: CharSequence, ignoreCase: Boolean = false): Boolean {
    // A String pattern goes through indexOf so that it can take the JDK fast path.
    return if (other is String)
        indexOf(other, ignoreCase = ignoreCase) >= 0
    else
        indexOfCharSequence(other, 0, this.length, ignoreCase) >= 0
}
