package org.eclipse.ebpm.graph.util;

import java.util.List;

/**
 * Graph Adapter Interface.
 * 
 *
 */
public interface IGraph {

	/**
	 * Returns the graph unique identifier.
	 * @return Graph unique identifier.
	 */
	public abstract String getGraphId();

	/**
	 * Sets the graph unique identifier.
	 * @param graphId Graph unique identifier to be set
	 */
	public abstract void setGraphId(String graphId);

	/**
	 * Adds a node to the graph.
	 * @param graphNode The node to be added
	 */
	public abstract void addNode(GraphNode graphNode);

	/**
	 * Adds a transition to the graph.
	 * @param transition The transition to be added
	 */
	public abstract void addTransition(Transition transition);

	/**
	 * Returns the list of the nodes
	 * @return The list of GraphNode
	 */
	public abstract List<GraphNode> getNodes();

	/**
	 * Set the list of the nodes
	 * @param nodes The list of GraphNode to be set
	 */
	public abstract void setNodes(List<GraphNode> nodes);
	
	/**
	 * Returns the list of the Transition
	 * @return The list of Transition
	 */
	public List<Transition> getTransitions();

	/**
	 * Set the list of the Transition
	 * @param transitions The list of Transition to be set
	 */
	public void setTransitions(List<Transition> transitions);
}
