/*
 * Writes one HTML table row for each host bus adapter of deviceId. Each row holds a localized
 * label, the manufacturer and model, and one cell per port showing a coloured square for that
 * port's state. The rows are built in a buffer and written only after every adapter has been
 * processed. A null or empty adapter list writes nothing, and any error while building becomes a
 * JspTagException.
 */
package com.melnoto.tags;

import com.melnoto.domain.HBAMetaData;
import com.melnoto.domain.HbaPortTemplate;
import com.melnoto.domain.HbaTemplate;
import com.melnoto.spring.SpringApplicationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.springframework.context.MessageSource;

public class HbaInfoTag  extends TagSupport
{	
	/*
	 * Device identifier
	 */	
	private int deviceId;
	
	/*
	* Set device id
	*/
	public void setDeviceId(int deviceId)
	{
		this.deviceId = deviceId;
	}	
	
			
	/*
	 * (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
	 */
	public int doStartTag() throws JspTagException
	{
		// Looked up from the Spring context on every call to resolve the row label.
		MessageSource messages = (MessageSource)SpringApplicationContext.getBean("messageSource");
		
		StringBuffer sb = new StringBuffer();
		try  
		{			
			List hbaData = new ArrayList();       
			// Each element is an HbaTemplate whose getPorts() list holds HbaPortTemplate entries.
			hbaData = HBAMetaData.getHbaData(deviceId);
			
			// A null or empty result leaves an empty buffer, so the tag writes nothing.
			if (hbaData != null && hbaData.size() > 0)
			{
				Iterator hbaDataIt = hbaData.iterator();
				
				while (hbaDataIt.hasNext()) 
				{					
				    HbaTemplate temp = (HbaTemplate)hbaDataIt.next();
				    temp.getDevID();
				    temp.getTime();
				    String manufacturer = temp.getMan();
				    String model = temp.getMod();
				    temp.getHba();
				    List ports = temp.getPorts();				    		    
					sb.append("<tr>\n");
				 	// The "tags.hba" message is resolved with no arguments in the request's
				 	// locale.
				 	sb.append("<td class=tabledata nowrap>").append(messages.getMessage("tags.hba",null,this.pageContext.getRequest().getLocale())).append(": </td>\n");
					sb.append("<td class=tabledata noWrap>" + manufacturer + " " + model + "</td>\n");
					
					// Port cells follow the label and name cells in list order within the same
					// row.
					Iterator hbaPortIt = ports.iterator();
					
				    while (hbaPortIt.hasNext()) {
				    	HbaPortTemplate tempPorts = (HbaPortTemplate)hbaPortIt.next();
				    	tempPorts.getPortTime();
				    	tempPorts.getPortWWN();
				    	// The comparisons are case-sensitive, and a null state throws inside the
				    	// try, so it surfaces as a JspTagException.
				    	String portState = tempPorts.getPortState();
				    
				        // LINKDOWN and ERROR get red, ONLINE green, UNUSED and OFFLINE grey, and
				        // any other state yellow.
				        if(portState.equals("LINKDOWN") || 
				        		portState.equals("ERROR")) {
							sb.append("<td class=tabledata noWrap height=12>&nbsp;<img src=\"" + ((HttpServletRequest)pageContext.getRequest()).getContextPath() + "/images/spacer_red.gif\"" +
							" width=8 align=bottom border=1 hieght=\"8\" alt=\"\"></td>\n");	                    
				        } else if(portState.equals("ONLINE")) {
							sb.append("<td class=tabledata noWrap height=12>&nbsp;<img src=\"" + ((HttpServletRequest)pageContext.getRequest()).getContextPath() + "/images/spacer_green.gif\"" +
								" width=8 align=bottom border=1 hieght=\"8\" alt=\"\"></td>\n");
			            } else if(portState.equals("UNUSED") || 
			            		portState.equals("OFFLINE")) {		              	
							sb.append("<td class=tabledata noWrap height=12>&nbsp;<img src=\"" + ((HttpServletRequest)pageContext.getRequest()).getContextPath() + "/images/spacer_grey.gif\"" +
							" width=8 align=bottom border=1 hieght=\"8\" alt=\"\"></td>\n");	        
			            } else {	            		
							sb.append("<td class=tabledata noWrap height=12>&nbsp;<img src=\"" + ((HttpServletRequest)pageContext.getRequest()).getContextPath() + "/images/spacer_yellow.gif\"" +
								" width=8 align=bottom border=1 hieght=\"8\" alt=\"\"></td>\n");      		
			            } 
				    }
				    sb.append("</tr>");
				}
			}
			else
				sb = new StringBuffer();
		}
		catch (Exception e)
		{
			// Every exception, including a failed message lookup, is wrapped with its toString
			// text.
			throw new JspTagException("" + e);
		}
		
		try
		{
			JspWriter out = pageContext.getOut();
			// Nothing reaches the page until the whole buffer is built, so a failure midway writes
			// no partial rows.
			out.write(sb.toString());
		}
		catch (IOException e)
		{
			throw new JspTagException ("JspWriter not there: " + e);
		}
		
		return SKIP_BODY;	
	}
	
	
	public int doEndTag() throws JspTagException
	{		
		return EVAL_PAGE;
	}			
}
