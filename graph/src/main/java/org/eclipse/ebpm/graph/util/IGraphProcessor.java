package org.eclipse.ebpm.graph.util;

/**
 * Interface to process an IGraph definition object to obtain a formatted output, 
 * as mentioned in the own implementation class
 * 
 *
 */
public interface IGraphProcessor {

	/**
	 * Process the IGraph graph definition obtaining a formatted output
	 * @return The formatted output as bytes of an array
	 */
	public abstract byte[] processGraph();
}
