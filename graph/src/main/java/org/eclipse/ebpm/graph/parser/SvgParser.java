/*
 * Turns an SVG process graph, whose nodes are g elements with class "node", into an interactive
 * diagram. A constructor parses the SVG text into a W3C DOM and sets up XPath with svg and xlink
 * prefixes. createProcessSvgString then widens the canvas, spreads labels that share a y
 * coordinate, relabels each node from the StepInfo that IProcessInfo supplies, wires onclick
 * handlers, adds sub-process captions and appends a script that defines those handlers.
 * createProcessInstanceSvgString runs all of that and then colors each node by its execution
 * state. Every method reads and edits the shared _svgDocument, so each call sees the earlier
 * edits.
 */
package org.eclipse.ebpm.graph.parser;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPathException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.io.SAXReader;
import org.eclipse.ebpm.xmlutil.DOM4JUtils;
import org.eclipse.ebpm.xmlutil.EXMLUtils;
import org.eclipse.ebpm.xmlutil.MapNamespaceContext;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SvgParser {
	long _processId;
	/**
	 * Stays 0 when the three-argument constructor is used; 0 selects the process view in the
	 * start-step check and in the generated sub-process handler.
	 */
	long _processInstanceId;

	/**
	 * The working document; createProcessSvgString replaces it with a converted copy, so hold no
	 * element references across that call.
	 */
	Document _svgDocument = null;
	/**
	 * Evaluates XPath with the svg and xlink prefixes set up in initInputSvgBean.
	 */
	EXMLUtils xmlUtils = null;
	IProcessInfo _processInfo = null;
		
	private static final Log log = LogFactory.getLog(SvgParser.class);
	private Map<String, String> namespaceMap = null;

	/**
	 * The class value that marks node groups; EDGE_LABEL is not used in this class.
	 */
	public static final String NODE_LABEL   = "node";
	public static final String EDGE_LABEL   = "edge";
	public static final String FONT_SIZE    = "font-size";
	/**
	 * Label font size written by createProcessSvgString, in points when it goes into a style.
	 */
	public static final String FONT_SIZE_VALUE = "6.00";
 
	public SvgParser(long processId, String svg, IProcessInfo processInfo) throws Exception {
		_processId = processId;
		_processInfo = processInfo;
		initInputSvgBean(svg);
	}
	
	public SvgParser(long processId, long processInstanceId, String svg, IProcessInfo processInfo) throws Exception {
		_processId = processId;
		_processInstanceId = processInstanceId;
		_processInfo = processInfo;
		initInputSvgBean(svg);
	}
	
	/**
	 * Runs once per instance from either constructor; every other method needs both the parsed
	 * document and xmlUtils set here.
	 */
	private void initInputSvgBean(String roughSvg) throws Exception {
		SAXReader reader = new SAXReader();
		// Do not resolve external entities or load external DTDs
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// Read as characters, so the declared encoding cannot garble them
		Reader svgReader = new StringReader(roughSvg);
		_svgDocument = DOM4JUtils.dom4j_to_dom(reader.read(svgReader));

		// Prepare a namespace context with custom prefixes to be used in XPath selection
		namespaceMap = new HashMap<String, String>();
	    namespaceMap.put("svg", "http://www.w3.org/2000/svg");
	    namespaceMap.put("xlink", "http://www.w3.org/1999/xlink");
	    xmlUtils = new EXMLUtils(new MapNamespaceContext(namespaceMap));
	}
	
	/**
	 * Evaluates xpath relative to the root svg element and keeps the matches whose attribute
	 * equals attributeValue exactly, case-sensitive. A DOM getAttribute returns "" when the
	 * attribute is absent, so such elements match only an empty attributeValue. The result is a
	 * new list and is empty when nothing matches.
	 */
	public List<Element> getElementsFromSVGFilteredByAttributeValue(String xpath, String attributeName, String attributeValue) throws XPathException
	{
		List<Element>nodes = new ArrayList<Element>();

		Element root = xmlUtils.selectNode(_svgDocument, "/svg:svg");
		
		List<Element> elements = xmlUtils.selectNodes(root, xpath);
		if(elements.size() == 0) return nodes; 
		
		for(Element element : elements) {
			if(element.getAttribute(attributeName).compareTo(attributeValue) == 0) nodes.add(element);
		}
		
		return nodes;
	}
	
	public String createProcessSvgString() throws Exception 
	{
		org.dom4j.Document svgDocDom4j = null;
		try
		{
			Element svg = xmlUtils.selectNode(_svgDocument, "/svg:svg");
			
			String width = svg.getAttribute("width");
			// The width gains a fixed margin, for example "400pt" becomes "470pt".
			svg.setAttribute("width",getBiggerWidth(width));

			List<Element> elementList = getElementsFromSVGFilteredByAttributeValue ("//svg:g/svg:g", "class", NODE_LABEL );
			String stepName = null;
			
			for(Element element : elementList) {

							// Each node group must have an svg:a child with an svg:text inside it;
							// the href is neutralized so that only the onclick handlers act.
							Element anchor = xmlUtils.selectNode(element, "svg:a");
							anchor.setAttribute("xlink:href", "javascript:void(0)");
                            Element svgTitleEl = xmlUtils.selectNode(element, "svg:title");
                            stepName = xmlUtils.getText(svgTitleEl);
                            Element textEl = xmlUtils.selectNode(element, "svg:a/svg:text");
                            // The title names the step; the visible label is the fallback when the
                            // title is missing or empty.
                            if(stepName == null || stepName.isEmpty()){
                            	stepName = xmlUtils.getText(textEl);
                            }
                            
                            String y = textEl.getAttribute("y");
                            
                            // Spreads every label that shares this y value; it runs once for each
                            // node, so a row of labels can be shifted again by later nodes.
                            modifyCoordinateNextText(y);
                            
                            // Each node name must resolve to a StepInfo, because the next line
                            // reads from it.
                            StepInfo step = _processInfo.getStepInfo(stepName);
                            String originalName = step.getOriginalStepName();
                            // The id keeps the lookup name, while the visible label comes from the
                            // original name.
                            element.setAttribute("id", stepName);
                            String decoratedStepName = decorateStepName (originalName);
                            
                            // This drops one more prefix after decoration: "a.b.c" decorates to
                            // "b.c" and then becomes "c".
                            int dotPos = decoratedStepName.indexOf('.');
                            if (dotPos != -1)
                            	decoratedStepName = decoratedStepName.substring(dotPos+1);
                            
                            textEl.setTextContent(decoratedStepName);
                            // With a style attribute the whole style is replaced, so any earlier
                            // declarations are lost; otherwise a font-size attribute is set.
                            if (textEl.hasAttribute("style")) {
                            	textEl.setAttribute("style", "font-size:6.00pt;");
                            } else if (textEl.hasAttribute(FONT_SIZE)) {
                            	textEl.setAttribute(FONT_SIZE, FONT_SIZE_VALUE);
                            } else {
                            	textEl.setAttribute(FONT_SIZE, FONT_SIZE_VALUE);
                            }
                            
                            textEl.setAttribute("title", "Step");
                            // The step id goes into the JavaScript call unquoted and calls the
                            // showDetail function that setCDATABean writes.
                            textEl.setAttribute("onclick", new StringBuilder("showDetail(evt, ").append(step.getStepID()).append(");").toString());
                            
                            // Only in the process view (no instance id) is a start step with state
                            // code 1 painted with the faulted color.
                            if ((step.isStartStep()) && (_processInstanceId == 0) && (step.getStepState() == 1))
                            	changeNodeState(IProcessInfo.TRANSITION_FAULTED, element);
                            
                            SubProcessInfo subProcess = _processInfo.getSubProcessInfo(stepName);
                            if (subProcess != null) {
                            	// The caption sits 10 units below the label: y "100" gives
                            	// "110.0". Since getAttribute returns "" for a missing style, the
                            	// copied style attribute always exists, so changeStyle appends
                            	// "font-style:italic;" to it.
                            	Element newText = _svgDocument.createElementNS("http://www.w3.org/2000/svg", "text");
                            	newText.setAttribute("style", textEl.getAttribute("style"));
                            	newText.setAttribute("text-anchor", textEl.getAttribute("text-anchor"));
                            	newText.setAttribute("x", textEl.getAttribute("x"));
                            	
                            	Double subProcessCoordinate = Double.parseDouble(textEl.getAttribute("y")) + 10;
                            	newText.setAttribute("y", subProcessCoordinate.toString());
                            	newText.setAttribute("onclick", new StringBuilder("showSubProcess(evt, ").append(subProcess.getId()).append(", ").append(step.getStepID()).append(");").toString());
                            	newText.setTextContent(subProcess.getName());
                            	changeStyle("font-style:", "italic", newText);
                            	newText.setAttribute("title", "SubProcess");
                            	
                            	anchor.appendChild(newText);
                            }
			}

			//Creamos el elemento /svg/script
			svgDocDom4j = DOM4JUtils.dom_to_dom4j(_svgDocument);
	        // The script element is added through dom4j and the tree is converted back to DOM, so
	        // later DOM work, including createProcessInstanceSvgString, sees the script.
	        org.dom4j.Element script = svgDocDom4j.getRootElement().addElement( "script" );
			setCDATABean(script);
			
			_svgDocument = DOM4JUtils.dom4j_to_dom(svgDocDom4j);

		}catch (Exception sbe) {
			log.error("SvgParser::createProcessSvgString: ", sbe);
			throw sbe;
		}
		
		// Serializes the dom4j copy, which holds the same content as the reconverted _svgDocument.
		return svgDocDom4j.asXML();
	}

	/**
	 * Drops everything up to and including the first dot, then everything from "_v_" on:
	 * "pkg.Approve_v_2" becomes "Approve".
	 */
	private String decorateStepName(String stepName) {
		int dotPos = stepName.indexOf('.');
        if (dotPos != -1)
        	stepName = stepName.substring(dotPos+1);
        
        int versionPos = stepName.indexOf("_v_");
        if (versionPos != -1)
        	stepName = stepName.substring(0,versionPos);
        
		return stepName;
	}

	/**
	 * Finds every node label whose y string equals value exactly and, when there are at least two,
	 * cycles them through the offsets 0, -6 and +6. For y "100" with four labels: 100.0, 94.0,
	 * 106.0 and 100.0. Because Double.toString rewrites the value, a later call with the original
	 * string may no longer match labels that were already moved.
	 */
	private void modifyCoordinateNextText(String value) throws Exception {
		
		List<Element> textList = getElementsFromSVGFilteredByAttributeValue ("//svg:g/svg:g/svg:a/svg:text", "y", value );
		
		try
		{
		/*
		 *  Cuando coincide la misma coordenada "y" en bastantes nodos
		 *  es necesario aumentar o disminuir un poco dicgo valor
		 */
		
		if(textList.size()>1){
			double startY = Double.parseDouble(value);
			double distance = 6.0;
            int counter = 0;
			for(Element elem : textList) {
				switch(counter){
				case 0:
					counter++;
					elem.setAttribute("y", Double.toString(startY));
					break;
				case 1:
					counter++;
					elem.setAttribute("y", Double.toString(startY - distance));
					break;
				case 2:
					counter = 0;
					elem.setAttribute("y", Double.toString(startY + distance));
					break;
				}
				
			}
		}
		}catch (Exception sbe) {
			log.error("SvgParser::modifyCoordinateNextText: ", sbe);
			throw sbe;
		}
	}

	/**
	 * The two functions match the onclick strings built in createProcessSvgString. Both call
	 * functions on the top window, which the page hosting the SVG must define.
	 */
	private void setCDATABean(org.dom4j.Element script) throws Exception {
		try
		{
			script.addAttribute("type","text/javascript");
			
	        // Methods definitions
	        String functionshowDetailString= "function showDetail(evt, stepId){"+"\n";
	        functionshowDetailString += "\t" + "top.showDetailStep(stepId);" + "\n";
	        functionshowDetailString += "}" + "\n";
	        
            String functionshowSubProcessString = "function showSubProcess(evt, processId, stepId){"+"\n";
            // The process view opens the sub-process definition by its id, while an instance view
            // lists sub-process runs for the clicked step.
            if(_processInstanceId == 0){
            	functionshowSubProcessString += "\ttop.showDetailSubProcess('',processId);" + "\n";
            }else{
            	functionshowSubProcessString += "\ttop.showListSubProcess(stepId);" + "\n";
            }
            functionshowSubProcessString += "}" + "\n";
 
            script.setText("\n" + functionshowDetailString + "\n" + functionshowSubProcessString);
            
		}catch (Exception sbe) {
			log.error("SvgParser::getCDATABean: ", sbe);
			throw sbe;
		}
	}	
	
	/**
	 * Widths in "pt" gain 70 as an integer, for example "400pt" becomes "470pt". Any other width
	 * must contain "in" and gains 2 as a double, for example "5.5in" becomes "7.5in".
	 */
	private String getBiggerWidth(String width) {
		if(width.indexOf("pt")!=-1){
			String widthTemp = width.substring(0,width.indexOf("pt"));
			int newWidth = Integer.parseInt(widthTemp) + 70;
			return Integer.toString(newWidth).concat("pt");
		}else{
			String widthTemp = width.substring(0,width.indexOf("in"));
			double newWidth = Double.parseDouble(widthTemp) + 2;
			return Double.toString(newWidth).concat("in");
		}
	}
	
	/**
	 * Colors are applied on top of the fully decorated document, so all of
	 * createProcessSvgString's edits run first.
	 */
	public String createProcessInstanceSvgString() throws Exception 
	{
		createProcessSvgString();
		
		List<Element> elementList = getElementsFromSVGFilteredByAttributeValue ("//svg:g/svg:g", "class", NODE_LABEL );
		String stepName = null;
		for(Element element : elementList) {
				
                Element titleEl = xmlUtils.selectNode(element, "svg:title");
                stepName = xmlUtils.getText(titleEl);
                Element textEl = xmlUtils.selectNode(element, "svg:a/svg:text");
                if(stepName == null || stepName.isEmpty()){
                	stepName = xmlUtils.getText(textEl);                	
                }
                // The returned code is one of the TRANSITION_* constants or another value; codes
                // without a mapped color leave the node unchanged.
                int stateInstanceService = _processInfo.getExecutionStateInstanceService(stepName, _processInstanceId);
                
				// Set color to a value depending of the state
                changeNodeState(stateInstanceService, element);
		}

		return DOM4JUtils.dom_to_dom4j(_svgDocument).asXML();
	}

	/**
	 * Maps DONE, FAULTED, ACTIVE and WARNING to colors; any other code, such as
	 * TRANSITION_MISSING, returns without edits.
	 */
	private void changeNodeState(int state, Element element) throws Exception {
		String newColor = null;

		switch (state) {
		case IProcessInfo.TRANSITION_DONE:
			newColor = "#99FF99";
			break;
		case IProcessInfo.TRANSITION_FAULTED:
			newColor = "red";
			break;
		case IProcessInfo.TRANSITION_ACTIVE:
			newColor = "#FFFF99";
			break;
		case IProcessInfo.TRANSITION_WARNING:
			newColor = "#FFA500";
			break;
		default:
			break;
		}

		// If the new color is null, so, the image is unchanged
		if (newColor == null) {
			return;
		}
		
		// In event and activity nodes, the element is exactly "ellipse" and
		// "polygon", respectively
		// In gateway nodes ("PBDAndSplit" and "PBDAndJoin") there are the
		// "polygon" element
		// among a collection of "path" elements. So, all "path" elements from
		// gateway node
		// shold be taken to change it's color.

		// Get the "polygon" (gateway node) or "ellipse" (event and activity
		// node)
		
		Element shape = xmlUtils.selectNode(element, "svg:a/svg:polygon");
		
		// A polygon that has sibling paths gets both fill and stroke recolored and each path gets
		// its fill recolored. A lone polygon gets only its fill recolored. With no polygon, an
		// ellipse gets its fill recolored, and a node with neither shape stays as it is.
		if (shape != null) {
			// If there are "path" elements, so get all of them
			List<Element>nodeList = xmlUtils.selectNodes(element, "svg:a/svg:path");
			if (!nodeList.isEmpty()) {
				// Change the color of the "polygon" shape
				changeFillColor(newColor, shape);
				changeStrokeColor(newColor, shape);
				for (Element polyLine : nodeList) {
					// Change the color of every "path" element
					changeFillColor(newColor, polyLine);
				}
				return;
			} else {
				changeFillColor(newColor, shape);
			}
		} else {
			// it should be a "ellipse" element
			shape = xmlUtils.selectNode(element, "svg:a/svg:ellipse");
			if (shape != null) {
				changeFillColor(newColor, shape);
			}
		}
		return;
	}

	private void changeFillColor(String newColor, Element node)
			throws Exception {
		changeStyle("fill:", newColor, node);
	}

	private void changeStrokeColor(String newColor, Element node)
			throws Exception {
		changeStyle("stroke:", newColor, node);
	}

	/**
	 * Replaces the value of the named declaration inside the style attribute, for example "fill:"
	 * with "red" turns "fill:white;stroke:black" into "fill:red;stroke:black". When the
	 * declaration is absent it is appended together with its own ';'. Without a style attribute,
	 * only fill and stroke fall back to presentation attributes, and any other declaration is
	 * ignored.
	 */
	private void changeStyle(String attribute, String newStyle, Element node) throws Exception {
		Attr styleAttr = node.getAttributeNode("style");
		String style = (styleAttr!=null)?styleAttr.getValue():null;
		if(style!=null){
			int attributePos = style.indexOf(attribute);
			if (attributePos != -1) {
				int attributeEndPos = style.indexOf(';', attributePos);
				// The last declaration may have no trailing ';'
				if (attributeEndPos == -1) {
					attributeEndPos = style.length();
				}
				style = style.substring(0, attributePos) + attribute + newStyle + style.substring(attributeEndPos);
			} else {
				// This assumes the existing style ends with ';'; otherwise the new declaration is
				// joined directly onto the last value.
				style += attribute + newStyle + ";";
			}
			try
			{
				node.setAttribute("style", style);
			}catch (Exception sbe) {
				log.error("SvgParser::changeColor: ", sbe);
				throw sbe;
			}
		}else{
			if(attribute.startsWith("fill")){
				node.setAttribute("fill", newStyle);
			}else{
				if(attribute.startsWith("stroke")){
					node.setAttribute("stroke", newStyle);
				}
			}
		}
	}
	
	/**
	 * Returns the SVG width in points plus 250, with 600 as the minimum: "400pt" gives 650 and
	 * "300pt" gives 600. The width must be an integer followed by "pt".
	 */
	public int getPosXOffset() {
		String width = null;
		Element svg = null;
		try {
			svg = xmlUtils.selectNode(_svgDocument, "/svg:svg");
		} catch (Exception sbe) {
			log.error("SvgParser::getPosXOffset: ", sbe);
		}
		width = svg.getAttribute("width");

		int graphWidthDefaultOffset = 600;
		String widthTemp = width.substring(0,width.indexOf("pt"));
		if(Integer.parseInt(widthTemp) + 250 > graphWidthDefaultOffset){
			graphWidthDefaultOffset = Integer.parseInt(widthTemp) + 250;
		}
		return graphWidthDefaultOffset;
	}
}
