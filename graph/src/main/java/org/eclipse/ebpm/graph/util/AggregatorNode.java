/*
 * A GraphNode drawn as an Mdiamond; both constructors set only the shape.
 */
package org.eclipse.ebpm.graph.util;

/**
 * Graph node definition for the AGGREGATOR type.
 * 
 *
 */
public class AggregatorNode extends GraphNode{
	public AggregatorNode(String id, String title, String URL, String comment,
			String tooltip) {
		super(id, title, URL, comment, tooltip);
		// The style stays "rounded,filled", as set by setFillColor in the base constructor.
		setShape("Mdiamond");
	}

	public AggregatorNode(String id, String title) {
		super(id, title);
		setShape("Mdiamond");
	}
}
