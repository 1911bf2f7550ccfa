/*
 * Reads and writes Android dimen resource XML. Reading streams the file through SAX with a private
 * handler that appends each named, non-blank dimen with a recognised unit to the caller's list, in
 * document order. Writing builds a fresh DOM under a resources root, one dimen element per entry,
 * and serialises it over the target file.
 */
package ru.evlatix.starplugin.stardimens.parser

import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.nio.charset.StandardCharsets
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.SAXParserFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.w3c.dom.Element
import org.xml.sax.Attributes
import org.xml.sax.InputSource
import org.xml.sax.helpers.DefaultHandler
import ru.evlatix.starplugin.stardimens.model.DimenData

class DomResourceParser : ResourceParser {

    /**
     * Appends to dimens without clearing it, so entries already in the list stay in front.
     */
    override fun readDimens(resourceFile: File, dimens: MutableList<DimenData>) {
        // external entities are not resolved
        val parserFactory = SAXParserFactory.newInstance().apply {
            setFeature("http://xml.org/sax/features/external-general-entities", false)
            setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        }
        val saxParser = parserFactory
            .newSAXParser()

        // The handler keeps per-element state, so a new one is built for each call.
        saxParser.xmlReader.contentHandler = SaxParserHandler(
            dimens
        )

        saxParser.xmlReader.apply {
            // Character decoding comes from FileReader's platform default, so the encoding set on
            // the InputSource does not change how chars are read.
            FileReader(resourceFile).use { reader ->
                val inputSource = InputSource(reader)
                inputSource.encoding = StandardCharsets.UTF_8.toString()
                parse(inputSource)
            }
        }
    }

    override fun writeDimens(resourceFile: File, dimens: MutableList<DimenData>) {
        val docBuilderFactory = DocumentBuilderFactory.newInstance()
        val docBuilder = docBuilderFactory.newDocumentBuilder()
        val doc = docBuilder.newDocument()

        // root element
        val rootElement: Element = doc.createElement("resources")
        // Elements follow list order and ids are not checked for duplicates.
        dimens.forEach { dimen ->
            val dimenElement = doc.createElement("dimen")
            dimenElement.setAttribute("name", dimen.id)
            // textContent stores raw text, which the transformer escapes on output.
            dimenElement.textContent = dimen.text
            rootElement.appendChild(dimenElement)
        }
        doc.appendChild(rootElement)

        // write the content into xml file
        val transformerFactory = TransformerFactory.newInstance()
        transformerFactory.setAttribute("indent-number", 4)
        val transformer = transformerFactory.newTransformer()

        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8")
        transformer.setOutputProperty(OutputKeys.INDENT, "yes")

        val domSource = DOMSource(doc)
        // FileWriter truncates an existing file, so previous content, including any non-dimen
        // elements, is replaced.
        FileWriter(resourceFile).use { writer ->
            val streamResult = StreamResult(writer)
            transformer.transform(domSource, streamResult)
        }

    }

    private class SaxParserHandler(
        private val dimens: MutableList<DimenData>
    ) : DefaultHandler() {

        /**
         * Name of the dimen being read, or null inside any other element.
         */
        private var currentId: String? = null

        private val currentValue = StringBuilder()

        override fun startElement(
            uri: String?,
            localName: String?,
            qName: String?,
            attributes: Attributes?
        ) {
            // Clearing on every start tag keeps only text after the latest opening tag, which for
            // a dimen is its own text.
            currentValue.setLength(0)
            currentId = if (qName == "dimen") attributes?.getValue("name") else null
        }

        override fun characters(ch: CharArray?, start: Int, length: Int) {
            currentValue.append(ch, start, length)
        }

        override fun endElement(uri: String?, localName: String?, qName: String?) {
            if (qName == "dimen") {
                // A dimen without a name becomes an empty id and fails the blank check below.
                val id: String = currentId.orEmpty()
                val text = currentValue.toString().trim()
                if (id.isNotBlank() && text.isNotBlank()) {
                    val dimenData = DimenData(
                        id = id,
                        text = text
                    )
                    // Reading valueType parses and caches the unit: text "8dp" is kept as DP,
                    // while "?attr/x" resolves to UNKNOWN, which is ignored, so it is skipped.
                    if(dimenData.valueType.ignored) return
                    dimens += dimenData
                }
            }
        }
    }

}
