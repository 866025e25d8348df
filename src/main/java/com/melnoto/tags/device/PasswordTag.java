/*
 * Renders a single param_<index> input of size 40. It uses type password when the parameter is
 * marked encrypted and type text otherwise. The value attribute holds the escaped actual value.
 */
package com.melnoto.tags.device;

import com.melnoto.domain.device.DeviceSetupParameter;

public class PasswordTag extends DeviceSetupTag{

	public PasswordTag() {
		super();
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

	@Override
	protected String getHTML(DeviceSetupParameter asp) {
		
		StringBuffer sb = new StringBuffer();
		String type = "text";
		if (asp.isAsEncrypted()){
			type = "password";
		}
		
		// A null actual value, or the literal text "null", renders an empty value instead of
		// showing "null".
		if (asp.getActualValue() != null && !"null".equals(asp.getActualValue())){
			sb.append("<input type=\"").append(type).append("\" size=\"40\" id=\"").append("param_" + asp.getAsIndex() + "\"").append(" name=\"").append("param_" + asp.getAsIndex()).append("\" value=\"").append(escapeHtml(asp.getActualValue()))
				.append("\">");
		}else {
			sb.append("<input type=\"").append(type).append("\" size=\"40\" id=\"").append("param_" + asp.getAsIndex() + "\"").append(" name=\"").append("param_" + asp.getAsIndex()).append("\" value=\"").append("" + "\" >");
		}
		return sb.toString();
		
	}


}
