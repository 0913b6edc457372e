/*
 * A GraphNode drawn as a plain circle.
 */
package org.eclipse.ebpm.graph.util;

/**
 * Graph Activity node definition for the StartEvent type.
 * 
 *
 */
public class GraphStartNode extends GraphNode{
	
	public GraphStartNode(String id, String title, String URL, String comment,
			String tooltip) {
		super(id, title, URL, comment, tooltip);
		this.setShape("circle");
		// With a null style, toString omits the style attribute; fillcolor=white from the base
		// constructor is still written.
		this.setStyle(null);
	}
	
	public GraphStartNode(String id, String title) {
		super(id, title);
		this.setShape("circle");
		this.setStyle(null);
	}
}
