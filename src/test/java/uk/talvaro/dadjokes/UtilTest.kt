/*
 * Checks Util's file helpers in the app's files folder, the tag that its log uses, and the guard
 * extension's two outcomes.
 */
package uk.talvaro.dadjokes

import java.io.File
import java.io.FileNotFoundException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import uk.talvaro.dadjokes.global.App
import uk.talvaro.dadjokes.utils.Util
import uk.talvaro.dadjokes.utils.guard

class UtilTest : AppTest() {

    @Test
    fun atomicWriteWritesAndReplacesAFileThatReadReadsBack() {
        Util.atomicWrite("notes.txt", "first")
        assertEquals("first\n", Util.read("notes.txt"))

        Util.atomicWrite("notes.txt", "second\r\nline")
        // read returns every line ending in \n, so \r\n becomes \n and a trailing \n is added.
        // Replacing the file leaves only notes.txt in the folder.
        assertEquals("second\nline\n", Util.read("notes.txt"))
        assertEquals(listOf("notes.txt"), App.context.filesDir.list()!!.toList())

        // Reading a file that was never written throws FileNotFoundException.
        assertThrows(FileNotFoundException::class.java) { Util.read("missing.txt") }
    }

    @Test
    fun logWritesToTheLog() {
        Util.log("hello")
        assertEquals("hello", ShadowLog.getLogsForTag("Foundations").single().msg)
    }

    @Test
    fun guardGivesTheValueOrTheBlocksResult() {
        val missing: String? = null
        assertEquals("x", "x".guard { "y" })
        assertEquals("y", missing.guard { "y" })
        fun firstChar(text: String?): Char {
            // guard's block can return from the enclosing function, so firstChar ends early with
            // '-' when text is null.
            val value = text.guard { return '-' }
            return value[0]
        }
        assertEquals('-', firstChar(null))
    }
}
