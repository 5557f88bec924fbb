/*
 * Checks indexOf and contains on Strings and on a StringBuilder, which always takes the
 * char-by-char region loop instead of the JVM String search.
 */
package app.text

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** app.text. */
class StringsTest {
    private val builder: CharSequence = StringBuilder("abcAB")

    @Test
    fun indexOfSearchesFromTheStartIndex() {
        assertEquals(3, "abcab".indexOf("ab", 1))
        assertEquals(-1, "abcab".indexOf("AB"))
        assertEquals(3, "abcab".indexOf("AB", 1, ignoreCase = true))
        // Forward scans clamp to length, so 5 is a candidate and the empty needle matches there;
        // from 4, "ab" would overrun the text and gives -1.
        assertEquals(5, "abcab".indexOf("", 5, ignoreCase = true))
        assertEquals(-1, "abcab".indexOf("ab", 4, ignoreCase = true))
        assertEquals(-1, builder.indexOf("ab", 1))
        assertEquals(3, builder.indexOf("ab", 1, ignoreCase = true))
    }

    @Test
    fun containsTakesAnyCharSequence() {
        assertFalse("Hello".contains("LL"))
        assertTrue("Hello".contains("LL", ignoreCase = true))
        assertTrue("Hello".contains(StringBuilder("ell")))
        // "abcAB" holds "cA" at 2, which matches "Ca" only when case is ignored.
        assertFalse(builder.contains(StringBuilder("Ca")))
        assertTrue(builder.contains(StringBuilder("Ca"), ignoreCase = true))
        assertEquals(4, "Hello".lastIndex)
        assertEquals(-1, "".lastIndex)
    }
}
