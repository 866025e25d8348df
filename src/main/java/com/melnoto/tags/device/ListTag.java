/*
 * Renders a two-list picker: an "available" multi-select of default values not yet chosen and a
 * "selected" multi-select of chosen ones. It adds a hidden param_<index> field holding the escaped
 * actual value. A change in either list calls the page's move to shift options across, then
 * setAsValueHiddenParameter to copy the selected list into the hidden field. Actual, default value
 * and default name lists are all "|"-separated, and default names pair with default values by
 * position.
 */
package com.melnoto.tags.device;

import com.melnoto.domain.device.DeviceSetupParameter;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ListTag extends DeviceSetupTag {
	private static final Log LOG = LogFactory.getLog("profiler");

	public ListTag() {
		super();
	}

	@Override
	protected String getHTML(DeviceSetupParameter asp) {		
		int boxWidth = 10;
		// The width is the longest default name's length, at least 15, times 10. For example, a
		// 22-character name gives 220. It is written into style width with no unit.
		int boxMaxWidth = getBoxWidth(asp)* boxWidth  ; 
		
		StringBuffer sb = new StringBuffer();
		sb.append("<table border=\"0\" width=\"100%\">");
		sb.append("<tr>");
		sb.append("<td class=\"tabledatanobg\" align=\"left\" nowrap>Available :</td>");
		sb.append("<td class=\"tabledatanobg\" align=\"left\" nowrap>Selected :</td>");
		sb.append("</td>");
		sb.append("</tr>");
		sb.append("<tr><td align=\"left\" nowrap >");		
		sb.append("<div style=\"width:" + boxMaxWidth + "\">");		
		sb.append("<select style=\"width:100%\" name=\"").append("param_"+ asp.getAsIndex()+"_available").append("\" multiple size=\"6\" ");	
		sb.append("onChange=\"move(document.").append("saveAgentConfig").append(".")
		.append("param_"+ asp.getAsIndex()+"_available")
		.append(","	)
		.append("document.").append("saveAgentConfig").append(".")
		.append("param_"+ asp.getAsIndex()+"_selected")
		.append(");setAsValueHiddenParameter(document.").append("saveAgentConfig").append(".")
		.append("param_"+ asp.getAsIndex()+"_selected,document.").append("saveAgentConfig")	
		.append(".param_"+asp.getAsIndex()).append(");\"");
		sb.append("class=\"tabledatanobg\" >\r");
		sb.append("");
		sb.append(generateSelectOptionsOnList(asp, true));
		sb.append("</select>\r");
		sb.append("</div>");
		sb.append("</td>\n");
		sb.append("<td align=\"left\" nowrap >");		
		sb.append("<div style=\"overflow:auto; overflow-y:hidden;width:"+ boxMaxWidth+"\">");
		sb.append("<select style=\"width:100%\" name=\"").append("param_"+asp.getAsIndex()+"_selected").append("\" multiple size=\"6\" ");
		sb.append("onChange= \"move(document.").append("saveAgentConfig").append(".")
		.append("param_"+ asp.getAsIndex()+"_selected")
		.append(","	)
		.append("document.").append("saveAgentConfig").append(".")
		.append("param_"+ asp.getAsIndex()+"_available")
		.append(");setAsValueHiddenParameter(document.") 
		.append("saveAgentConfig").append(".")
		.append("param_"+ asp.getAsIndex()+"_selected,document.").append("saveAgentConfig")	
		.append(".param_"+ asp.getAsIndex()).append(");\"");
		sb.append("class=\"tabledatanobg\" >\r");	
		sb.append("");
		sb.append(generateSelectOptionsOnList(asp, false));
		sb.append("</select>\r");
		sb.append("</div>");
		sb.append("<input type=\"hidden\" value=\"" + escapeHtml(asp.getActualValue()) +"\" name=\"").append("param_").append(asp.getAsIndex()).append("\">");	
		sb.append("</td></tr>");
		sb.append("</table>");

		return sb.toString();
	}
	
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

	private String generateSelectOptionsOnList(DeviceSetupParameter asp,
			boolean a_boolIsAvailableField) {
		// A null parameter or null field becomes a single space. For the actual value, this means
		// nothing is selected, and defaults split into one blank entry.
		String asValue =  asp != null && asp.getActualValue() != null ? asp.getActualValue().trim() : " ";	
		String asDefaultNames =  asp != null && asp.getAsDefaultNames() != null ? asp.getAsDefaultNames().trim() : " ";
		String asDefaultValues = asp != null && asp.getAsDefaultValues() != null ? asp.getAsDefaultValues().trim() : " ";
		try{
	        StringBuffer sb = new StringBuffer();
	        String[] l_strArrayAll = null; 
	        String[] l_strArrayNameAll = null;
	       
	        l_strArrayAll = asDefaultValues.split("\\|");      
	        l_strArrayNameAll = asDefaultNames.split("\\|");     
	        
	        HashMap map = new HashMap();   
	        
	        for(int i=0;i<l_strArrayAll.length;i++){
	        	// Labels are mapped only when both default lists have the same length. Otherwise
	        	// the map stays empty and every label renders as "null".
	        	if(l_strArrayAll.length == l_strArrayNameAll.length){
	        		map.put(l_strArrayAll[i], l_strArrayNameAll[i]);
	        	}
	        }   	      
	        String[] l_strArraySelected = null;      
	        // An empty actual value leaves the selection null, so the available list shows every
	        // default and the selected list is empty.
	        if(asValue.trim().length() > 0){
	        	l_strArraySelected = asValue.split("\\|");
	        }            
	       
	        if (a_boolIsAvailableField ) {
	        	// A default is left out of the available list when it matches any selected item,
	        	// ignoring case. With defaults "a|b|c" and value "b", the available list shows a
	        	// and c.
	        	for (int i=0;i<l_strArrayAll.length;i++){
	        		boolean flag = true;
		        	for (int j=0; l_strArraySelected != null && j<l_strArraySelected.length; j++) {
			        	if(l_strArrayAll[i]!=null && l_strArrayAll[i].equalsIgnoreCase(l_strArraySelected[j])){
			        		flag = false;
			                break;
			        	}
		        	}
		        	if(flag){	        		
						sb.append("<option ");
						sb.append(" value=\"").append(l_strArrayAll[i]).append("\" ");
						sb.append(" title=\"").append(map.get(l_strArrayAll[i])).append("\" ");
						sb.append(">");
						sb.append(map.get(l_strArrayAll[i]));
						sb.append("</option>\r");
		        	}
	        	}
	        } else {
		        // Selected options follow the order of the actual value. Labels are looked up by
		        // exact key.
		        for (int i=0; l_strArraySelected != null && i<l_strArraySelected.length; i++) {
		        	if(l_strArraySelected[i]!=null){
		        		        		
						sb.append("<option ");
						sb.append(" value=\"").append(escapeHtml(l_strArraySelected[i])).append("\" ");
						sb.append(" title=\"").append(map.get(l_strArraySelected[i])).append("\" ");
						sb.append(">");
						sb.append(map.get(l_strArraySelected[i]));
						sb.append("</option>\r");	        		
		        	}
		        }        
	        }
	        return sb.toString();
		}catch(Exception e){
			LOG.error("Exception in AgentSetupTag",e);
			return null;
		}
    }
		/**
		 * Returns the length of the longest "|"-separated default name, with 15 as the minimum.
		 * This is the character count that getHTML scales into a width.
		 */
		public int getBoxWidth(DeviceSetupParameter dsp){
        int boxWidth = 15;       
        String asDefaultNames = dsp != null && dsp.getAsDefaultNames() != null ? dsp.getAsDefaultNames().trim() : " ";
        String[] l_strArrayNameAll = asDefaultNames.split("\\|");
        if(l_strArrayNameAll != null){
	          for(int i=0;i<l_strArrayNameAll.length;i++){
	                  if ((l_strArrayNameAll[i]).length() > boxWidth){
	                          boxWidth = (l_strArrayNameAll[i]).length();
	                          }
	                  }
	          }        
	        return boxWidth;
	  }

}
