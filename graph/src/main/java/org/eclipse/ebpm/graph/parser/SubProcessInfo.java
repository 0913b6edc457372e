package org.eclipse.ebpm.graph.parser;

/**
 * The sub-process a step starts; SvgParser links the step label to it.
 */
public class SubProcessInfo {
	private long id;
	private String name;

	public SubProcessInfo(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
