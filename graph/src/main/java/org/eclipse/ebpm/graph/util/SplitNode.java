/*
 * A GraphNode drawn with the house shape; both constructors clear the inherited style.
 */
package org.eclipse.ebpm.graph.util;

/**
 * Graph node definition for the SPLIT type.
 * 
 *
 */
public class SplitNode extends GraphNode{

	public SplitNode(String id, String title, String URL, String comment, String tooltip) {
		super(id, title, URL, comment, tooltip);
		this.setShape("house");
		// With a null style, toString skips the style attribute but still writes fillcolor=white.
		this.setStyle(null);
	}
	
	public SplitNode(String id, String title) {
		super(id, title);
		this.setShape("house");
		this.setStyle(null);
	}
}
