package org.eclipse.ebpm.xmlutil;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XPath selection on a DOM, with the prefixes of the given NamespaceContext.
 */
public class EXMLUtils {
	private XPath xpath;

	public EXMLUtils(NamespaceContext namespaceContext) {
		xpath = XPathFactory.newInstance().newXPath();
		xpath.setNamespaceContext(namespaceContext);
	}

	/**
	 * The first element the expression selects from node, or null when it selects none.
	 */
	public Element selectNode(Node node, String expression) throws XPathException {
		return (Element) xpath.evaluate(expression, node, XPathConstants.NODE);
	}

	/**
	 * The elements the expression selects from node, in document order; never null.
	 */
	public List<Element> selectNodes(Node node, String expression) throws XPathException {
		NodeList nodeList = (NodeList) xpath.evaluate(expression, node, XPathConstants.NODESET);
		List<Element> elements = new ArrayList<Element>();
		for (int i = 0; i < nodeList.getLength(); i++) {
			elements.add((Element) nodeList.item(i));
		}
		return elements;
	}

	/**
	 * The text content of the element, or null for no element.
	 */
	public String getText(Element element) {
		return element != null ? element.getTextContent() : null;
	}
}
