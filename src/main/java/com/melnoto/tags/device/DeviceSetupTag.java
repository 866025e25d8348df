/*
 * JSP tag base that writes one table row for a device setup parameter. The row has a label cell
 * whose click opens a hidden description popup, and a value cell filled by getHTML, which
 * subclasses override to render other input kinds. After the row, doStartTag writes a script block
 * that defines autoCheckValues<index>() from autoJavaScript, followed by loadJavaScript, and then
 * empties loadJavaScript. The popup divs go into descriptionSb, a buffer owned by the caller.
 * Callers must set descriptionSb and the parameter before the tag runs. The tag body is skipped
 * and the rest of the page is evaluated.
 */
package com.melnoto.tags.device;

import com.melnoto.domain.device.DeviceSetupParameter;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeviceSetupTag extends TagSupport{

	private static final Log LOG = LogFactory.getLog("profiler"); 
	protected DeviceSetupParameter deviceSetupParameter;
	/**
	 * Body of the generated autoCheckValues function. Nothing in this class appends to it or
	 * empties it.
	 */
	protected StringBuffer autoJavaScript = new StringBuffer();
	/**
	 * Script text written after the function. It is emptied after each successful write, so the
	 * next run on this instance starts empty.
	 */
	protected StringBuffer loadJavaScript = new StringBuffer();
	/**
	 * Caller-supplied buffer that collects popup divs from addDiv. It must be non-null before an
	 * exposed parameter renders, or addDiv throws NullPointerException.
	 */
	protected StringBuffer descriptionSb;
	protected boolean showSectionName = false;

	/**
	 * Allows the caller to set the device setup parameter for this tag
	 * 
	 * @param _deviceSetupParameter	The device setup parameter to be set for this tag
	 */
	public void setDeviceSetupParameter(DeviceSetupParameter _deviceSetupParameter) {
		deviceSetupParameter = _deviceSetupParameter;
	}

	/**
	 * Returns the device setup parameter set for this tag
	 * 
	 * @return	The device setup parameter set for this tag
	 */
	public DeviceSetupParameter getDeviceSetupParameter() {
		return deviceSetupParameter;
	}

    /**
     * Set whether to show the section name
     * @param showSectionName
     */
    public void setShowSectionName(boolean showSectionName) {
    	this.showSectionName = showSectionName;
    }
    
    public boolean getShowSectionName(){
    	return showSectionName;
    }
    
    public StringBuffer getDescriptionSb() {
		return descriptionSb;
	}

	public void setDescriptionSb(StringBuffer descriptionSb) {
		this.descriptionSb = descriptionSb;
	}
	
    /**
     * Writes the clickable label into sb and the popup div into sbdiv, linked by id. For name
     * "port" and index 12, the label calls newpop('port_12') and the div gets id "port_12div".
     */
    protected void addDiv(DeviceSetupParameter asp, StringBuffer sb, StringBuffer sbdiv){
    	String link1 = "<label id=\"" 
			+ asp.getAsName() + "_" +asp.getAsIndex()
			+ "\"  onMouseOver=\"this.style.color='CC6600'\" " + 
				"onMouseOut=\"this.style.color=''\" " +
				" style=\"cursor:pointer\" " +
				"onClick=\"newpop('"+asp.getAsName() + "_" +asp.getAsIndex()+"');return false;\">";
    	String link2 = "</label>";
    	sb.append(link1 + asp.getAsDisplayName() + link2);
    	sbdiv.append("<div id=\"" + asp.getAsName() + "_" +asp.getAsIndex() + "div\" style=\"VISIBILITY: hidden; POSITION: absolute; BACKGROUND-COLOR: #cccccc\" align=\"left\">\n");
    	sbdiv.append("<table border=\"0\" cellspacing=\"1\" cellpadding=\"0\" bgcolor=\"#000000\" align=\"left\">\n");
    	sbdiv.append("<tr>\n<td class=\"tabledataemph\">");
    	sbdiv.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"1\">" +
    			"<tr><td class=\"tabledata\">&nbsp;"+ asp.getAsDescription()+"&nbsp;&nbsp;</td></tr>" +    			
    			"</table></td>\n</tr>");
    	sbdiv.append("</table>\n</div>\n");
    }
	/**
	 * 
	 * Method: doStartTag<p>
	 *
	 * @return int
	 * @throws JspTagException 
	 */
	public int doStartTag() throws JspTagException {
		    	     	
    	StringBuffer sb = new StringBuffer();	
        DeviceSetupParameter asp = deviceSetupParameter;

        // Only parameters whose asExposed equals "yes" in any case get a row. The script block
        // below is written either way. A null asExposed throws NullPointerException.
        boolean exposed = asp.getAsExposed().equalsIgnoreCase("yes");

		if (exposed) {
			//For TR whether it is auto selected or not
			if (asp.getAsIndex() == 702){
				if( pageContext.getRequest().getParameter("isMcData")!=null)
				{
					asp.setActualValue(pageContext.getRequest().getParameter("isMcData").trim());
				}
			}

			sb.append("<tr>\r");
			sb.append("<td class=\"tabledataemph\" align=\"right\" nowrap>");
		    // The description popup goes to descriptionSb, not to this row.
		    addDiv(asp,sb, descriptionSb);
			
			sb.append(":&nbsp;</td>\r");
			sb.append("<td class=\"tabledatabbg\" nowrap> \r");
		
		
			sb.append(getHTML(asp)).append("&nbsp;");
			
			sb.append("</td></tr>");
		}
		
	    try {
	    	JspWriter out = pageContext.getOut();
			out.write(sb.toString());
			
			out.write("<script>\r function autoCheckValues" + asp.getAsIndex() + "() {\r" +autoJavaScript+"} \r ");
			out.write("\r" + loadJavaScript + "\r</script>");
			
			
			loadJavaScript.delete(0, loadJavaScript.length());
			
		} catch (IOException e) {
			// The IOException is logged and wrapped in a JspTagException. loadJavaScript is then
			// not emptied, because the delete comes after the writes.
			LOG.error(e.getMessage(), e);
			throw new JspTagException(e);
		}
	    
		return SKIP_BODY;
	}

	/**
	 * 
	 * Method: doEndTag<p>
	 *
	 * @return int
	 * @throws JspTagException
	 */
	public int doEndTag() throws JspTagException{
		return EVAL_PAGE;
	}

	/**
	 * 
	 * Method: getHTML<p>
	 * Override point for child classes.
	 *
	 * @param asp
	 * @return
	 */
	protected String getHTML(DeviceSetupParameter asp){
		// The default renders the actual value as escaped plain text. A null value is appended by
		// the caller as the text "null".
		return escapeHtml(asp.getActualValue());
	}

	/**
	 * Replaces &, <, >, " and ' with entities so the value stays text inside HTML and quoted
	 * attributes. Null is returned unchanged.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
    
    
}
