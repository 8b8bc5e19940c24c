/*
 * Wraps the string in a reader and parses it with a default DocumentBuilderFactory; any setup or
 * parse failure prints its stack trace and yields null.
 */
package com.rensavex.android;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Parses an XML answer into a DOM Document. Namespaces are not resolved, so elements are found by
 * their prefixed names, such as "ns:return". Returns null when the text is not XML.
 */
public class XMLParser {

	public Document getDomElement(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			e.printStackTrace();
			// A null argument also ends here, because the NullPointerException it causes is caught
			// with the rest.
			return null;
		}
	}
}
