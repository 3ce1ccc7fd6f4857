package com.quasario.consumer.maintools;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import timber.log.Timber;

/**
 * Reads the server's XML replies: each reply holds "info" elements whose children p1, p2, ...
 * carry the values.
 */
public class XmlParser {
    private static final XmlParser INSTANCE = new XmlParser();

    public static XmlParser getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the parsed document, or null when the text is not well-formed XML.
     */
    public Document getDomElement(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            Timber.e(e.getMessage());
            return null;
        }
    }

    /**
     * Returns the text of the element's first descendant with this tag, or "" when there is none.
     */
    public String getValue(Element element, String tag) {
        NodeList nodes = element.getElementsByTagName(tag);
        if (nodes.getLength() == 0) {
            return "";
        }
        return nodes.item(0).getTextContent();
    }
}
