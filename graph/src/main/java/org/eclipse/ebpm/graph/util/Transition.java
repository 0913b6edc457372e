package org.eclipse.ebpm.graph.util;

/**
 * Directed transition between two graph nodes, referred to by their ids.
 */
public class Transition {
	private String from;
	private String to;

	public Transition(String from, String to) {
		this.from = from;
		this.to = to;
	}

	/**
	 * Builds one dot edge statement, e.g. "Start" -> "Sync". The ids go in quoted, as the nodes
	 * write them.
	 */
	public String toString() {
		return GraphNode.quote(from) + " -> " + GraphNode.quote(to);
	}
}
