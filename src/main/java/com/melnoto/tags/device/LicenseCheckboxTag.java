/*
 * Renders a license checkbox with a hidden param_<index> field that holds the escaped actual
 * value. It also writes a readonly param_<index>_count field showing the license count. For most
 * indexes, the count is shown in a text line that uses asDefaultNames as the total. Clicking the
 * box first calls changeValue, or changeValueForPoller for one index, with the checkbox, the count
 * field and the count. It then calls setAsValueCheckBox.
 */
package com.melnoto.tags.device;

import com.melnoto.domain.device.DeviceSetupParameter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LicenseCheckboxTag extends DeviceSetupTag {

	private static final Log LOG = LogFactory.getLog("profiler");

	public LicenseCheckboxTag() {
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

		// This hidden field must be before the checkbox
		sb.append("<input type=\"hidden\" name=\"").append(
				"param_" + asp.getAsIndex()).append("\" value=\"").append(
				escapeHtml(asp.getActualValue()) + "\"> ");
		// this checkbox must be after the hidden field.
		sb.append("<input type=\"checkbox\" size=\"40\" name=\"").append(
				"param_" + asp.getAsIndex()).append("_check\"");
		// asDefaultValues must be a plain long; otherwise Long.parseLong throws
		// NumberFormatException.
		long licenseCount = Long.parseLong(asp.getAsDefaultValues());
		if ("1".equals(asp.getActualValue())) {
			sb.append(" value=\"1\" checked ");
			// A checked box with device id 0 or less takes one license off the count: default 5
			// shows 4. A device with a positive id keeps 5.
			if (asp.getDeviceId() <= 0) {
				licenseCount = licenseCount - 1;
			}
			
		} else {
			sb.append(" value=\"0\"");

		}
		// For this index, the count field is hidden and no "remaining" text is written.
		if(asp.getAsIndex()==1265906357){//Separate JS function for Poller GUI
			sb.append(" onClick=\"javascript:changeValueForPoller(param_"+asp.getAsIndex()+"_check,param_"+asp.getAsIndex()+"_count,"+licenseCount+");setAsValueCheckBox(document.").append("saveAgentConfig")
			.append(".").append("param_" + asp.getAsIndex()+",document.")
			.append("saveAgentConfig").append(".").append(
					"param_" + asp.getAsIndex() + "_check);\" >");
			sb.append("</td></tr>");
			sb.append("<input type=\"hidden\" name=\"").append(
					"param_" + asp.getAsIndex() + "_count").append("\" size=\"4\" readonly=\"true\" value=\"" + licenseCount + "\" >");
		
		}else{
		sb.append(" onClick=\"javascript:changeValue(param_"+asp.getAsIndex()+"_check,param_"+asp.getAsIndex()+"_count,"+licenseCount+");setAsValueCheckBox(document.").append("saveAgentConfig")
				.append(".").append("param_" + asp.getAsIndex()+",document.")
				.append("saveAgentConfig").append(".").append(
						"param_" + asp.getAsIndex() + "_check);\" >");
		// This closes the row doStartTag opened and starts a second row, which doStartTag's
		// trailing "&nbsp;</td></tr>" then closes.
		sb.append("</td></tr>\n<tr><td class=\"tabledataemph \">&nbsp;</td><td class=\"tabledatabbg\" nowrap> You have ");
		sb.append("<input type=\"text\" name=\"").append(
				"param_" + asp.getAsIndex() + "_count").append("\" size=\"4\" readonly=\"true\" value=\"" + licenseCount + "\" >");
		sb.append(" of <b>" + asp.getAsDefaultNames() +" </b> licenses remaining &nbsp;");
		}
		return sb.toString();
	}

}
