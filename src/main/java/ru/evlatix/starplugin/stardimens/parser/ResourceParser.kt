/*
 * Contract for reading dimen entries from a file into a caller's list and writing them back.
 */
package ru.evlatix.starplugin.stardimens.parser

import java.io.File
import ru.evlatix.starplugin.stardimens.model.DimenData

interface ResourceParser {

    fun readDimens(resourceFile: File, dimens: MutableList<DimenData>)

    fun writeDimens(resourceFile: File, dimens: MutableList<DimenData>)

}
