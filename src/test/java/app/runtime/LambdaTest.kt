package app.runtime

import org.junit.Assert.assertEquals
import org.junit.Test

/** A Lambda renders its function type, whatever arity it was given. */
class LambdaTest {
    @Test
    fun toStringRendersTheFunctionTypeByReflection() {
        val length = object : Lambda<Int>(0), (String) -> Int {
            override fun invoke(text: String) = text.length
        }
        assertEquals("Function1<java.lang.String, java.lang.Integer>", length.toString())
    }
}
