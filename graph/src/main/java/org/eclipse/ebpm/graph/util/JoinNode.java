/*
 * A GraphNode drawn with the invhouse shape.
 */
package org.eclipse.ebpm.graph.util;

/**
 * Graph node definition for the JOIN type.
 * 
 *
 */
public class JoinNode extends GraphNode{

	public JoinNode(String id, String title, String url, String comment, String tooltip) {
		super(id, title, url, comment, tooltip);
		this.setShape("invhouse");
	}
	
	public JoinNode(String id, String title) {
		super(id, title);
		this.setShape("invhouse");
		// Unlike the five-argument constructor, this one clears the style, so no style attribute
		// is written.
		this.setStyle(null);
	}
}
