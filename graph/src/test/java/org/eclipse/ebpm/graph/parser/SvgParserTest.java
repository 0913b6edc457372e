/*
 * Runs SvgParser over the sample SVG in src/test/resources through a stub IProcessInfo whose
 * answers come from the fields states and startState. Each test renders a definition or instance
 * SVG, parses the result again namespace-aware, picks elements with svg-prefixed XPath and checks
 * their text and attributes. JUnit builds a fresh instance per test method, so field changes made
 * by one test never reach another.
 */
package org.eclipse.ebpm.graph.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.ebpm.xmlutil.EXMLUtils;
import org.eclipse.ebpm.xmlutil.MapNamespaceContext;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SvgParserTest {
	/**
	 * Execution state the stub reports for each step when an instance is rendered; a step that was
	 * never put gets TRANSITION_MISSING.
	 */
	private final Map<String, Integer> states = new HashMap<String, Integer>();
	/**
	 * Passed as the fourth StepInfo argument for every step; only
	 * startStepWithStateOneIsRedInTheDefinition changes it.
	 */
	private int startState = 0;
	private final EXMLUtils xml = new EXMLUtils(new MapNamespaceContext(Map.of("svg", "http://www.w3.org/2000/svg")));

	private final IProcessInfo info = new IProcessInfo() {
		public StepInfo getStepInfo(String stepName) {
			// The id is "1" followed by the name length: pkg.Task0_v_1 has 13 characters, giving
			// 113 as in showDetail(evt, 113), and Split gives 15 as in showSubProcess(evt, 7, 15).
			return new StepInfo("1" + stepName.length(), stepName, "org." + stepName, startState, stepName.equals("Start"));
		}

		public int getExecutionStateInstanceService(String stepName, long processInstanceId) {
			return states.getOrDefault(stepName, IProcessInfo.TRANSITION_MISSING);
		}

		public SubProcessInfo getSubProcessInfo(String stepName) {
			// Only Split starts a sub-process (id 7, name "Sub"), so only its group gets the extra
			// SubProcess label.
			return stepName.equals("Split") ? new SubProcessInfo(7, "Sub") : null;
		}
	};

	private static String sample() throws Exception {
		return new String(Files.readAllBytes(Paths.get("src/test/resources/process.svg")));
	}

	/**
	 * The factory must be namespace-aware, or the svg: prefixed expressions would not match
	 * elements in the SVG namespace.
	 */
	private Element select(String svg, String xpath) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(svg.getBytes()));
		return xml.selectNode(doc, xpath);
	}

	@Test
	public void definitionSvgIsDecorated() throws Exception {
		String svg = new SvgParser(1, sample(), info).createProcessSvgString();
		// The sample declares a width of 300pt, and the decorated SVG is expected to be 370pt
		// wide.
		assertEquals("370pt", select(svg, "/svg:svg").getAttribute("width"));
		Element task = select(svg, "//svg:g[@id='pkg.Task0_v_1']/svg:a/svg:text");
		// The label shows Task0 although the group id is the qualified pkg.Task0_v_1.
		assertEquals("Task0", task.getTextContent());
		assertEquals("showDetail(evt, 113);", task.getAttribute("onclick"));
		assertEquals("Step", task.getAttribute("title"));
		assertEquals("javascript:void(0)", select(svg, "//svg:g[@id='Start']/svg:a").getAttributeNS("http://www.w3.org/1999/xlink", "href"));
		assertEquals("font-size:6.00pt;", select(svg, "//svg:g[@id='Task1']/svg:a/svg:text").getAttribute("style"));
		Element sub = select(svg, "//svg:g[@id='Split']/svg:a/svg:text[@title='SubProcess']");
		assertEquals("Sub", sub.getTextContent());
		assertEquals("showSubProcess(evt, 7, 15);", sub.getAttribute("onclick"));
		// Compared as the exact double text, so the computed y is checked without rounding.
		assertEquals("-24.700000000000003", sub.getAttribute("y"));
		assertEquals("font-style:italic;", sub.getAttribute("style"));
		// Matched by local name, so the check holds whether or not the script element carries the
		// SVG namespace.
		String script = select(svg, "/svg:svg/*[local-name()='script']").getTextContent();
		assertTrue(script.contains("top.showDetailStep(stepId);"));
		assertTrue(script.contains("top.showDetailSubProcess('',processId);"));
		// With startState 0 the Start ellipse stays unfilled in the definition.
		assertEquals("none", select(svg, "//svg:g[@id='Start']/svg:a/svg:ellipse").getAttribute("fill"));
	}

	@Test
	public void startStepWithStateOneIsRedInTheDefinition() throws Exception {
		startState = 1;
		String svg = new SvgParser(1, sample(), info).createProcessSvgString();
		assertEquals("red", select(svg, "//svg:g[@id='Start']/svg:a/svg:ellipse").getAttribute("fill"));
	}

	@Test
	public void instanceSvgIsColouredByState() throws Exception {
		states.put("Start", IProcessInfo.TRANSITION_DONE);
		states.put("pkg.Task0_v_1", IProcessInfo.TRANSITION_ACTIVE);
		states.put("Task1", IProcessInfo.TRANSITION_WARNING);
		states.put("Split", IProcessInfo.TRANSITION_FAULTED);
		// The instance constructor takes the process id 1 and the instance id 5.
		String svg = new SvgParser(1, 5, sample(), info).createProcessInstanceSvgString();
		// DONE gives #99FF99, ACTIVE #FFFF99 with a gray stroke, WARNING a style of fill #FFA500
		// with a gray stroke, and FAULTED red fill and stroke on the polygon while the path keeps
		// a gray stroke.
		assertEquals("#99FF99", select(svg, "//svg:g[@id='Start']/svg:a/svg:ellipse").getAttribute("fill"));
		Element task = select(svg, "//svg:g[@id='pkg.Task0_v_1']/svg:a/svg:polygon");
		assertEquals("#FFFF99", task.getAttribute("fill"));
		assertEquals("gray", task.getAttribute("stroke"));
		assertEquals("fill:#FFA500;stroke:gray", select(svg, "//svg:g[@id='Task1']/svg:a/svg:polygon").getAttribute("style"));
		Element split = select(svg, "//svg:g[@id='Split']/svg:a/svg:polygon");
		assertEquals("red", split.getAttribute("fill"));
		assertEquals("red", split.getAttribute("stroke"));
		Element path = select(svg, "//svg:g[@id='Split']/svg:a/svg:path");
		assertEquals("red", path.getAttribute("fill"));
		assertEquals("gray", path.getAttribute("stroke"));
		// The instance script lists sub-processes, where the definition script shows a
		// sub-process's detail.
		assertTrue(select(svg, "/svg:svg/*[local-name()='script']").getTextContent().contains("top.showListSubProcess(stepId);"));

		// With the state missing, the Start ellipse is expected to stay unfilled again.
		states.put("Start", IProcessInfo.TRANSITION_MISSING);
		svg = new SvgParser(1, 5, sample(), info).createProcessInstanceSvgString();
		assertEquals("none", select(svg, "//svg:g[@id='Start']/svg:a/svg:ellipse").getAttribute("fill"));
	}

	@Test
	public void nonAsciiStepNamesKeepTheirCharacters() throws Exception {
		// Declares ISO-8859-1 in the prolog and puts a non-ASCII name into the sample; the label
		// must come back with the same characters.
		String svg = sample().replace("UTF-8", "ISO-8859-1").replace("Task1", "Tâche1");
		svg = new SvgParser(1, svg, info).createProcessSvgString();
		assertEquals("Tâche1", select(svg, "//svg:g[@id='Tâche1']/svg:a/svg:text").getTextContent());
	}

	@Test
	public void labelsSharingYAreSpread() throws Exception {
		// Moves one label onto a y another label already uses: the moved one stays at -88.7, and
		// the others are spread 6 apart around it, to -94.7 and -82.7.
		String svg = sample().replace("y=\"-34.7\"", "y=\"-88.7\"");
		svg = new SvgParser(1, svg, info).createProcessSvgString();
		assertEquals("-88.7", select(svg, "//svg:g[@id='pkg.Task0_v_1']/svg:a/svg:text").getAttribute("y"));
		assertEquals("-94.7", select(svg, "//svg:g[@id='Task1']/svg:a/svg:text").getAttribute("y"));
		assertEquals("-82.7", select(svg, "//svg:g[@id='Split']/svg:a/svg:text[@title='Step']").getAttribute("y"));
	}

	@Test
	public void filterAndOffset() throws Exception {
		SvgParser parser = new SvgParser(1, sample(), info);
		// Filters on an exact, case-sensitive attribute value in document order: four groups of
		// class node, one of class edge, none for "Node", and none for an attribute whose value
		// does not match.
		List<Element> nodes = parser.getElementsFromSVGFilteredByAttributeValue("//svg:g/svg:g", "class", "node");
		assertEquals(4, nodes.size());
		assertEquals("node2", nodes.get(1).getAttribute("id"));
		assertEquals(1, parser.getElementsFromSVGFilteredByAttributeValue("//svg:g/svg:g", "class", "edge").size());
		assertEquals(0, parser.getElementsFromSVGFilteredByAttributeValue("//svg:g/svg:g", "class", "Node").size());
		assertEquals(0, parser.getElementsFromSVGFilteredByAttributeValue("//svg:g/svg:g", "style", "x").size());
		// The x offset is 600 before rendering and 620 after it, so createProcessSvgString changes
		// the parser's state and the order of calls matters.
		assertEquals(600, parser.getPosXOffset());
		parser.createProcessSvgString();
		assertEquals(620, parser.getPosXOffset());
	}

	@Test
	public void widthInInchesGrowsByTwo() throws Exception {
		// A width given in inches grows by two, from 4.5in to 6.5in.
		String svg = new SvgParser(1, sample().replace("300pt", "4.5in"), info).createProcessSvgString();
		assertEquals("6.5in", select(svg, "/svg:svg").getAttribute("width"));
	}
}
