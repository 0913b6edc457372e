/*
 * Converts whole documents between dom4j and W3C DOM in either direction, each method handing the
 * document to a dom4j writer or reader created for that one call.
 */
package org.eclipse.ebpm.xmlutil;

import org.dom4j.DocumentException;
import org.dom4j.io.DOMReader;
import org.dom4j.io.DOMWriter;

/**
 * Conversions between dom4j and namespace-aware W3C DOM documents.
 */
public class DOM4JUtils {

	public static org.w3c.dom.Document dom4j_to_dom(org.dom4j.Document document) throws DocumentException {
		return new DOMWriter().write(document);
	}

	public static org.dom4j.Document dom_to_dom4j(org.w3c.dom.Document document) {
		return new DOMReader().read(document);
	}
}
