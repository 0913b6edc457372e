/*
 * A GraphNode drawn as a bold, rounded circle.
 */
package org.eclipse.ebpm.graph.util;

/**
 * Graph Activity node definition for the EndEvent type.
 * 
 *
 */
public class GraphEndNode extends GraphNode{
	
	public GraphEndNode(String id, String title, String URL, String comment,
			String tooltip) {
		super(id, title, URL, comment, tooltip);
		this.setShape("circle");
		// Overwrites the "rounded,filled" style from the base constructor; fillcolor=white is
		// still written, but without filled.
		this.setStyle("\"rounded,bold\"");
	}
	
	public GraphEndNode(String id, String title) {
		super(id, title);
		this.setShape("circle");
		this.setStyle("\"rounded,bold\"");
	}
}
