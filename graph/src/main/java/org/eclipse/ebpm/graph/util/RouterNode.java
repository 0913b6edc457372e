/*
 * A GraphNode drawn with the diamond shape and no style attribute.
 */
package org.eclipse.ebpm.graph.util;

/**
 * Graph node definition for the ROUTER type.
 * 
 *
 */
public class RouterNode extends GraphNode{

	public RouterNode(String id, String title, String url, String comment, String tooltip) {
		super(id, title, url, comment, tooltip);
		this.setShape("diamond");
		// Clears the "rounded,filled" style that setFillColor set in the base constructor.
		this.setStyle(null);
	}
	
	public RouterNode(String id, String title) {
		super(id, title);
		this.setShape("diamond");
		this.setStyle(null);
	}
}
