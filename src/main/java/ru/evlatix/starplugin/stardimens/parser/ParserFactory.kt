/*
 * Supplies the ResourceParser in use; each call returns a new DomResourceParser.
 */
package ru.evlatix.starplugin.stardimens.parser

object ParserFactory {

    fun newInstance(): ResourceParser {
        return DomResourceParser()
    }
}
