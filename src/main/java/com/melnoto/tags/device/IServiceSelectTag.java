/*
 * Renders a select whose choice the page's changeSelectElement copies into a hidden param_<index>
 * field. Below it are two blocks, with ids 1452 and 1451, holding login name/password inputs and a
 * file-to-retrieve input. The actual value is comma-separated. Its first item is the selected
 * option value, and the remaining items fill the inputs of the matching block. Only the block
 * whose id equals that first item is shown initially. A null actual value throws
 * NullPointerException.
 */
package com.melnoto.tags.device;

import com.melnoto.domain.device.DeviceSetupParameter;

import java.util.StringTokenizer;

public class IServiceSelectTag extends DeviceSetupTag{


	public IServiceSelectTag() {
		super();
	}

	@Override
	protected String getHTML(DeviceSetupParameter asp) {
		StringBuffer sb = new StringBuffer();
		// The hidden field below takes only the first four characters of the actual value, so
		// "1452,bob,pw" gives "1452". A value shorter than four characters throws
		// StringIndexOutOfBoundsException.
		sb.append("<table><tr><td>");
		
		
		//This hidden field must be before the select
		sb.append("<input type=\"hidden\" name=\"").append("param_"+ asp.getAsIndex()).append("\"")
			.append(" value=\"").append(escapeHtml(asp.getActualValue().substring(0,4)) + "\"> ");
		//this select must be after the hidden field.
		sb.append("<select name=\"").append("param_"+asp.getAsIndex()).append("_select\"")
		.append(" onChange=\"changeSelectElement(document.saveAgentConfig.").append("param_"+asp.getAsIndex()+"_select,document.")
		.append("saveAgentConfig").append(".").append("param_"+asp.getAsIndex())
		.append(");\" >\r");
		sb.append(generateSelectOptions(asp)) ;
		sb.append("</select>\r");
		
		sb.append("</td></tr>\r");
		sb.append(generateOptionElement(asp));	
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

	private String generateSelectOptions (DeviceSetupParameter asp) {
		StringBuffer sb = new StringBuffer();
		// Names and values are paired token by token from "|"-separated lists. Extra tokens in the
		// longer list are dropped. With names "A|B", values "1451|1452" and actual "1452,u,p",
		// option B is selected.
		StringTokenizer stNames = new StringTokenizer(asp.getAsDefaultNames(), "|");
		StringTokenizer stValues = new StringTokenizer(asp.getAsDefaultValues(),"|");
		String[] aspValue = asp.getActualValue().split(",");
		
		while ( stNames.hasMoreTokens() && stValues.hasMoreTokens()) {
			String oName = stNames.nextToken().trim() ;
			String oValue = stValues.nextToken().trim() ;
				sb.append("<option value=\"").append(oValue).append("\" ");
				if( oValue.equals(aspValue[0])) { 
	                    sb.append(" selected ");
	            } 
				sb.append(">");
				sb.append(oName);
				sb.append("</option>\r");
		}
		return sb.toString();	
	}
	
	private String generateOptionElement (DeviceSetupParameter asp) {
		StringBuffer sb = new StringBuffer();
		String[] aspValue = asp.getActualValue().split(",");
		String UserName = "";
		String password = "";
		String url ="";
		
		// "1452,bob,secret" fills login bob and password secret; items after the third are
		// ignored. "1451,path" fills the file input. "1451,path,x" leaves it empty, because
		// exactly two items are required.
		if (aspValue[0].equalsIgnoreCase("1452") && aspValue.length>=3) {
			UserName = aspValue[1];
			password = aspValue[2];
		} else if (aspValue[0].equalsIgnoreCase("1451") && aspValue.length==2) {
			url = aspValue[1];
		}
		
		sb.append("<tr>");
		// This div is visible only when the first item is 1452, ignoring case.
		sb.append("<td ><div id=\"1452\" style=\"display:"+ (aspValue[0].equalsIgnoreCase("1452") ? "" : "none")+"\">");
		sb.append("<table>");
		sb.append("<tr>");
		sb.append("<td align=\"right\" nowrap class=\"tabledatanobg\" width=\"18%\">Login Name: </td>");
		sb.append("<td nowrap valign=\"middle\" colspan=\"3\" class=\"tabledatanobg\"><input type=\"text\" name=\"iService_User\"")
		 .append(" value=\""+escapeHtml(UserName !=null && !UserName.equalsIgnoreCase("ttnull")?UserName:"")+"\"/>");
		sb.append("</td>");
	    sb.append("</tr>");
	    sb.append("<tr>");
	    sb.append("<td align=\"right\" nowrap class=\"tabledatanobg\" width=\"18%\">Password: </td>");
	    sb.append("<td nowrap valign=\"middle\" colspan=\"3\" class=\"tabledatanobg\"><input type=\"password\" name=\"iService_Password\"")
	     .append(" value=\""+escapeHtml(password !=null && !password.equalsIgnoreCase("ttnull")?password:"")+"\"/>");
	    sb.append("</td>");
	    sb.append("</tr>");
	    sb.append("</table>");
		sb.append("</div></td>");
	    sb.append("</tr>");
	    sb.append("<tr>");
	    sb.append("<td><div id=\"1451\" style=\"display:" + (aspValue[0].equalsIgnoreCase("1451") ? "" : "none")+"\" >");
	    
	    sb.append("<table>");
	    sb.append("<tr>");
	    sb.append("<td align=\"right\" nowrap class=\"tabledatanobg\" width=\"18%\">File To Retrieve: </td>");
	    sb.append("<td nowrap valign=\"middle\" colspan=\"3\" class=\"tabledatanobg\"><input type=\"text\" name=\"iService_url\"")
	     .append(" value=\"" + escapeHtml(url !=null && !url.equalsIgnoreCase("ttnull")?url:"") + "\"/>");
	    sb.append("</td>");
	    sb.append("</tr>");
	    sb.append("</table>");
	    
	    sb.append("</div></td>");
	    // This closes the outer table that getHTML opened.
	    sb.append("</tr></table>");
		return sb.toString();
	}

}
