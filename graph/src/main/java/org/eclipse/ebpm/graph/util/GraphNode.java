package org.eclipse.ebpm.graph.util;

/**
 * 
 * Node of a graph definition.
 *
 */
public class GraphNode {	
	private String id;
	private String title;
	private String URL;
	private String comment;
	/**
	 * Kept only by the two-argument constructor; the five-argument one overwrites it, even with
	 * null.
	 */
	private String tooltip = "Detail";
	private int fontSize = 6;
	private String fontName = "Tahoma";
	private String shape = "box";
	private String color = "gray";
	private String style = "rounded";
	/**
	 * Null means no fillcolor attribute. Both constructors set white, so it stays non-null unless
	 * reset.
	 */
	private String fillColor = null;
		
	/**
	 * Standard constructor
	 * @param id Node unique identifier
	 * @param title The text caption to be set on the node
	 * @param URL The URL to associate to the node (by default not set)
	 * @param comment The comment for the node (default not set)
	 * @param tooltip The tooltip to be shown on hover action (default not set)
	 */
	public GraphNode(String id, String title, String URL, String comment, String tooltip ){
		this.id = id;
		this.title = title;
		this.URL = URL;
		this.comment = comment;
		this.tooltip = tooltip;
		
		// setFillColor also adds filled to the style, turning the default rounded into
		// "rounded,filled".
		this.setFillColor("white");
	}
	

	/**
	 * Standard constructor
	 * @param id Node unique identifier
	 * @param title The text caption to be set on the node
	 */
	public GraphNode(String id, String title ){
		this.id = id;
		this.title = title;
		this.setFillColor("white");
	}
	
	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @param comment the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the tooltip
	 */
	public String getTooltip() {
		return tooltip;
	}

	/**
	 * @param tooltip the tooltip to set
	 */
	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	/**
	 * @return the uRL
	 */
	public String getURL() {
		return URL;
	}

	/**
	 * @param url the uRL to set
	 */
	public void setURL(String url) {
		URL = url;
	}

	/**
	 * Builds one dot node statement. new GraphNode("n1", "Start") gives "n1" [label="Start",
	 * fontname="Tahoma", fontsize="6", tooltip="Detail", URL="null", color=gray, shape=box,
	 * fillcolor=white, style="rounded,filled" ]. The id and the text values are quoted and escaped.
	 */
	public String toString(){
		StringBuffer dotStringBuffer = new StringBuffer();
		
		dotStringBuffer.append(quote(id) + " [label=" + quote(title));
		dotStringBuffer.append(", fontname=" + quote(fontName));
		dotStringBuffer.append(", fontsize=\"" + fontSize + "\"");
		dotStringBuffer.append(", tooltip=" + quote(tooltip));
		dotStringBuffer.append(", URL=" + quote(URL));
		dotStringBuffer.append(", color=" + color );
		dotStringBuffer.append(", shape=" + shape );
		
		// Subclasses clear the style with setStyle(null), which leaves this attribute out.
		if(fillColor != null)
			dotStringBuffer.append(", fillcolor=" + fillColor );
		
		if(style != null)
			dotStringBuffer.append(", style=" + style );
		
		dotStringBuffer.append(" ]");
		
		return dotStringBuffer.toString();
	}

	/**
	 * A dot quoted string with its backslashes and double quotes escaped, e.g. a"b gives "a\"b";
	 * null gives "null".
	 */
	static String quote(String value) {
		return "\"" + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/**
	 * @return the fontSize
	 */
	public int getFontSize() {
		return fontSize;
	}

	/**
	 * @param fontSize the fontSize to set
	 */
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * @return the color
	 */
	public String getColor() {
		return color;
	}

	/**
	 * @param color the color to set
	 */
	public void setColor(String color) {
		this.color = color;
	}

	/**
	 * @return the shape
	 */
	public String getShape() {
		return shape;
	}

	/**
	 * @param shape the shape to set
	 */
	public void setShape(String shape) {
		this.shape = shape;
	}

	/**
	 * @return the fontName
	 */
	public String getFontName() {
		return fontName;
	}

	/**
	 * @param fontName the fontName to set
	 */
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getFillColor() {
		return fillColor;
	}

	/**
	 * Every call appends filled to the style, even with a null color, so a second call gives
	 * "rounded,filled,filled". A null style becomes plain filled.
	 */
	public void setFillColor(String fillColor) {
		this.fillColor = fillColor;
		if(this.style != null){
			String oldStyle = this.getStyle();
			// check if double apex exist (it usually for 'rounded')
			if(oldStyle.startsWith("\"")){
				// Drops the closing quote before appending, so quoted rounded,bold becomes quoted
				// rounded,bold,filled.
				oldStyle = oldStyle.substring(0, oldStyle.length()-1);
				oldStyle = oldStyle + ",filled\"";
				this.setStyle(oldStyle);
			} else {
				this.setStyle("\"" + this.style + ",filled\"");
			}
		} else {
			this.setStyle("filled");
		}
	}
}
