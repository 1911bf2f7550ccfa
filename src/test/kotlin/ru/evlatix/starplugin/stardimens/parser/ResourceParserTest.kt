/*
 * Round-trips DimenData through the parser from ParserFactory and checks how a dimen's unit
 * decides its type and value.
 */
package ru.evlatix.starplugin.stardimens.parser

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import ru.evlatix.starplugin.stardimens.model.DimenData

class ResourceParserTest {

    @TempDir
    lateinit var dir: File

    @Test
    fun `writes dimens and reads back those with a known unit`() {
        val file = File(dir, "dimens.xml")
        val dimens = mutableListOf(DimenData("a", "1.5dp"), DimenData("b", "2sp"), DimenData("c", "3mm"))
        ParserFactory.newInstance().writeDimens(file, dimens)
        // Lists the process's open descriptors through /proc/self/fd, so this check needs a Linux
        // procfs; entries that cannot be resolved are skipped.
        val openFiles = File("/proc/self/fd").listFiles()!!.mapNotNull { runCatching { it.canonicalFile }.getOrNull() }
        assertFalse(file.canonicalFile in openFiles, "the written file is still open")

        val read = mutableListOf<DimenData>()
        ParserFactory.newInstance().readDimens(file, read)
        // The mm dimen was written but is dropped on reading, and the other two come back in
        // order.
        assertEquals(dimens.take(2), read)
    }

    @Test
    fun `gives a dimen's type and value and refuses the value of an unknown type`() {
        // The dip suffix maps to DIP and the numeric part is parsed as a float; an unknown unit
        // such as mm makes value throw.
        assertEquals(DimenData.ValueType.DIP, DimenData("a", "16.5dip").valueType)
        assertEquals(16.5f, DimenData("a", "16.5dip").value)
        assertThrows<IllegalArgumentException> { DimenData("c", "3mm").value }
    }
}
