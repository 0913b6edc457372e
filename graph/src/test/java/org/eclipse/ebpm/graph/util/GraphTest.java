/*
 * Checks the dot source that EBPMGraph.toString builds from its nodes and transitions, the style
 * and fill colour rules of the node types, and rendering through the dot program at /usr/bin/dot
 * by Dot2SVGGraphProcessor and the TestSVG runner.
 */
package org.eclipse.ebpm.graph.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.ebpm.graph.util.test.TestSVG;
import org.junit.Test;

public class GraphTest {
	/**
	 * Attributes every node made with the two-argument constructor writes, where tooltip is Detail
	 * and URL the text null.
	 */
	private static final String ATTRS = "fontname=\"Tahoma\", fontsize=\"6\", tooltip=\"Detail\", URL=\"null\", color=gray, shape=";

	@Test
	public void dotSourceHasEveryNodeTypeThenTheTransitions() {
		IGraph graph = new EBPMGraph("p1");
		graph.addNode(new GraphStartNode("s", "Start"));
		graph.addNode(new GraphNode("t", "Task"));
		graph.addNode(new JoinNode("j", "Join"));
		graph.addNode(new SplitNode("sp", "Split"));
		graph.addNode(new RouterNode("r", "Router"));
		graph.addNode(new AggregatorNode("a", "Aggr"));
		graph.addNode(new GraphEndNode("e", "End"));
		graph.addTransition(new Transition("s", "t"));
		graph.addTransition(new Transition("t", "e"));
		// Nodes come out in the order they were added, each type with its own shape and style, and
		// all transitions come after every node.
		assertEquals("digraph \"p1\" {\n"
				+ "\"s\" [label=\"Start\", " + ATTRS + "circle, fillcolor=white ]\n"
				+ "\"t\" [label=\"Task\", " + ATTRS + "box, fillcolor=white, style=\"rounded,filled\" ]\n"
				+ "\"j\" [label=\"Join\", " + ATTRS + "invhouse, fillcolor=white ]\n"
				+ "\"sp\" [label=\"Split\", " + ATTRS + "house, fillcolor=white ]\n"
				+ "\"r\" [label=\"Router\", " + ATTRS + "diamond, fillcolor=white ]\n"
				+ "\"a\" [label=\"Aggr\", " + ATTRS + "Mdiamond, fillcolor=white, style=\"rounded,filled\" ]\n"
				+ "\"e\" [label=\"End\", " + ATTRS + "circle, fillcolor=white, style=\"rounded,bold\" ]\n"
				+ "\"s\" -> \"t\"\n"
				+ "\"t\" -> \"e\"\n"
				+ "}", graph.toString());
		// A graph with no nodes gives just the header and the closing brace.
		assertEquals("digraph \"p2\" {\n}", new EBPMGraph("p2").toString());
	}

	@Test
	public void styleAndFillColorRules() {
		// A null tooltip is written as the text null inside quotes.
		GraphNode node = new GraphNode("n", "N", "http://x", "c", null);
		assertEquals("\"n\" [label=\"N\", fontname=\"Tahoma\", fontsize=\"6\", tooltip=\"null\", URL=\"http://x\","
				+ " color=gray, shape=box, fillcolor=white, style=\"rounded,filled\" ]", node.toString());
		// setFillColor appends filled to the quoted style even when filled is already there, and
		// on a null style it sets a bare filled.
		node.setFillColor("red");
		assertEquals("\"rounded,filled,filled\"", node.getStyle());
		node.setStyle("\"rounded,bold\"");
		node.setFillColor("red");
		assertEquals("\"rounded,bold,filled\"", node.getStyle());
		node.setStyle(null);
		node.setFillColor("blue");
		assertEquals("filled", node.getStyle());
		node.setFillColor(null);
		// With a null fill colour the fillcolor attribute is left out, while the style still gains
		// another filled.
		assertTrue(node.toString().endsWith("shape=box, style=\"filled,filled\" ]"));

		// Defaults per type: Join rounded and filled, Aggregator the Mdiamond shape, and Start no
		// style at all.
		assertEquals("\"rounded,filled\"", new JoinNode("j", "J", null, null, null).getStyle());
		assertEquals("Mdiamond", new AggregatorNode("a", "A", null, null, null).getShape());
		assertNull(new GraphStartNode("s", "S", null, null, null).getStyle());
	}

	@Test
	public void testSvgRunnerRendersItsGraphWithDot() throws Exception {
		File out = File.createTempFile("outgv", ".svg");
		// TestSVG takes the output file and the path of the dot program.
		TestSVG.main(new String[] { out.getPath(), "/usr/bin/dot" });
		String svg = new String(Files.readAllBytes(out.toPath()));
		assertTrue(svg.contains("<svg"));
		for (String node : new String[] { "Start", "Sync", "Task0", "Task1" })
			assertTrue(svg.contains("<title>" + node + "</title>"));
		// In the SVG, dot writes the edge arrow in the title as the entities &#45;&gt;.
		assertTrue(svg.contains("<title>Task1&#45;&gt;Sync</title>"));
		out.delete();
	}

	@Test
	public void missingDotGivesNoImage() {
		IGraph graph = new EBPMGraph("g");
		graph.addNode(new GraphNode("n", "N"));
		// processGraph gives null both when the program does not exist and when it exits failing.
		assertNull(new Dot2SVGGraphProcessor(graph, "/nonexistent/dot").processGraph());
		assertNull(new Dot2SVGGraphProcessor(graph, "/bin/false").processGraph());
	}

	@Test
	public void qualifiedStepIdsRender() {
		IGraph graph = new EBPMGraph("g");
		graph.addNode(new GraphNode("pkg.Task0_v_1", "Task0"));
		graph.addNode(new GraphEndNode("end node", "End"));
		graph.addTransition(new Transition("pkg.Task0_v_1", "end node"));
		// Ids holding a dot or a space render because nodes and transitions write them quoted.
		String svg = new String(new Dot2SVGGraphProcessor(graph, "/usr/bin/dot").processGraph());
		assertTrue(svg.contains("<title>pkg.Task0_v_1</title>"));
		assertTrue(svg.contains("<title>pkg.Task0_v_1&#45;&gt;end node</title>"));
	}
}
