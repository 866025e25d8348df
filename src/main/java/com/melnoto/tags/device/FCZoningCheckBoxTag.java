/*
 * Renders an opt-in checkbox alongside a hidden field that holds the escaped stored value. Below
 * them is a block, initially hidden, with username and password inputs. The stored value is split
 * on ":;". When its first part is "true", the second part fills the username and the third part is
 * decrypted with CryptUtils for the password. Clicking the checkbox runs the parameter's own
 * asJavascript.
 */
package com.melnoto.tags.device;

import com.melnoto.domain.device.DeviceSetupParameter;
import com.melnoto.utils.CryptUtils;

public class FCZoningCheckBoxTag extends DeviceSetupTag{


	public FCZoningCheckBoxTag() {
		super();
	}

	@Override
	protected String getHTML(DeviceSetupParameter asp) {
		StringBuffer sb = new StringBuffer();

		// This table is closed at the end of generateUserNameAndPwdFields, so both pieces must be
		// emitted together.
		sb.append("<table cellspacing=\"0\" cellpadding=\"0\"><br><tr><td>");

		sb.append("<input type=hidden id=\"param_" + asp.getAsIndex() + "\" "
				+ "name=\"param_"+ asp.getAsIndex() +"\" "
				+ " value=\"" + escapeHtml(asp.getActualValue()) + "\" />");	

		sb.append("<input type=\"checkbox\" id=\"param_")
		.append(asp.getAsIndex() + "_check") .append("\"");
		sb.append(" onClick=\"javascript:"+asp.getAsJavascript()+";\" />");
		sb.append("</td></tr>\r");

		sb.append(generateUserNameAndPwdFields(asp));
	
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

	private String generateUserNameAndPwdFields(DeviceSetupParameter asp){
		//parse user name and password from the parameter value

		String username = "";
		String password = "";
		if ( asp.getActualValue() != null ) {		
			// "true:;admin:;X" gives username "admin" and password decrypt("X"). "true:;admin"
			// gives an empty password. "false:;admin:;X" leaves both fields empty.
			String[] paramValue = asp.getActualValue().split(":;");           //format: 'true:;<username>:;<encrypted password>'
			if ( paramValue.length > 1 && paramValue[0] != "" && paramValue[0].equalsIgnoreCase("true") ) {
				username = paramValue[1];
				password = paramValue.length > 2 ? CryptUtils.decrypt(paramValue[2]) : "";
			}		
		}

		//generate user name and pwd fields.
		StringBuffer sb = new StringBuffer();
		sb.append("<tr>");
		sb.append("<td>");
		// The block starts with display:none and has id zoning_<index>.
		sb.append("<div style=\"display:none\" id=\"zoning_" + asp.getAsIndex() +"\" >");
		sb.append("<table cellpadding=\"1\" cellspacing=\"1\" border=\"0\"  align=\"center\">");
		sb.append("<tr>");
		sb.append("<td align=\"right\" class=\"tabledatanobg\" nowrap>Username:</td>");
		// The input names zoningUserName and zoningPassword carry no index, so several such tags
		// in one form submit repeated names.
		sb.append("<td><input type=\"text\"  id=\"zoningUserName_" + asp.getAsIndex() + "\" name=\"zoningUserName\" value=\"" + escapeHtml(username) + "\"/></td>");
		sb.append("</tr>");
		sb.append("<tr>");
		sb.append("<td align=\"right\" class=\"tabledatanobg\" nowrap>Password:</td>");
		sb.append("<td><input type=\"password\" ");
		sb.append(" id=\"zoningPwd_" + asp.getAsIndex() + "\" name=\"zoningPassword\"");
		sb.append(" value=\"" + escapeHtml(password) + "\" ></td>");
		sb.append("</tr></table>");
		sb.append("</div>");
		sb.append("</td>");
		sb.append("</tr></table>");

		return sb.toString();
	}

	
}
