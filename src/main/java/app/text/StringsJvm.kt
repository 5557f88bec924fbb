/*
 * Compares string regions through java.lang.String.regionMatches and chooses the case-insensitive
 * overload when ignoreCase is set.
 */
package app.text

internal fun String.regionMatchesImpl(thisOffset: Int, other: String, otherOffset: Int, length: Int, ignoreCase: Boolean): Boolean =
        if (!ignoreCase)
            (this as java.lang.String).regionMatches(thisOffset, other, otherOffset, length)
        else
            (this as java.lang.String).regionMatches(ignoreCase, thisOffset, other, otherOffset, length)
