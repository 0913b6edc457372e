/*
 * Resolves namespace prefixes through a map from prefix to URI given by the caller, so that XPath
 * such as svg:g in EXMLUtils can match elements in that namespace.
 */
package org.eclipse.ebpm.xmlutil;

import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * NamespaceContext over a map from prefix to namespace URI.
 */
public class MapNamespaceContext implements NamespaceContext {
	private Map<String, String> namespaces;

	public MapNamespaceContext(Map<String, String> namespaces) {
		this.namespaces = namespaces;
	}

	public String getNamespaceURI(String prefix) {
		String uri = namespaces.get(prefix);
		// An unmapped prefix gives XMLConstants.NULL_NS_URI, meaning no namespace, rather than
		// null.
		return uri != null ? uri : XMLConstants.NULL_NS_URI;
	}

	public String getPrefix(String namespaceURI) {
		Iterator<String> prefixes = getPrefixes(namespaceURI);
		// When several prefixes map to the URI, the first the map's iteration reaches wins, and
		// none gives null.
		return prefixes.hasNext() ? prefixes.next() : null;
	}

	public Iterator<String> getPrefixes(String namespaceURI) {
		// Filters the held map on every call, so entries put into it after construction are seen.
		return namespaces.entrySet().stream().filter(e -> e.getValue().equals(namespaceURI))
				.map(Map.Entry::getKey).iterator();
	}
}
