package org.eclipse.ebpm.graph.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Graph implementation for EBMP.
 * Please take note that different Graph engine may be used in parallel, just implementing the relative adapter.
 * 
 *
 */
public class EBPMGraph implements IGraph{

	private String graphId = null;
	private List<GraphNode> nodes = null;
	private List<Transition> transitions = null;
	
	/**
	 * @param graphId the graph unique identifier  
	 */
	public EBPMGraph(String graphId){
		// Starts with empty mutable lists so addNode and addTransition work at once.
		this(graphId, new ArrayList<GraphNode>(), new ArrayList<Transition>());
	}
	
	public EBPMGraph(String graphId, List<GraphNode> nodes, List<Transition> transitions){
		this.graphId = graphId;
		// The lists are kept as passed, so later adds also change the caller's lists.
		this.nodes = nodes;
		this.transitions = transitions;
	}

	@Override
	public String getGraphId() {
		return graphId;
	}

	@Override
	public void setGraphId(String graphId) {
		this.graphId = graphId;
	}

	@Override
	public void addNode(GraphNode graphNode){
		this.nodes.add(graphNode);
	}
	
	@Override
	public void addTransition(Transition transition){
		this.transitions.add(transition);
	}
	
	@Override
	public List<GraphNode> getNodes() {
		return nodes;
	}

	@Override
	public void setNodes(List<GraphNode> nodes) {
		this.nodes = nodes;
	}

	@Override
	public List<Transition> getTransitions() {
		return transitions;
	}

	@Override
	public void setTransitions(List<Transition> transitions) {
		this.transitions = transitions;
	}
	
	/**
	 * All nodes are written before all transitions, one per line. The id goes in quoted. An
	 * empty graph with id p1 yields "digraph "p1" {", a newline and "}".
	 */
	public String toString(){
		StringBuffer dotSource = new StringBuffer();
		dotSource.append("digraph " + GraphNode.quote(getGraphId()) + " {\n");
		for(GraphNode n : nodes){
			dotSource.append(n.toString());
			dotSource.append("\n");
		}
		for(Transition t : transitions){
			dotSource.append(t.toString());
			dotSource.append("\n");
		}
		dotSource.append("}");

		return dotSource.toString();
	}	
}
