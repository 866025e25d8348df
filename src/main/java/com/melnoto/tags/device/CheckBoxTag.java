/*
 * Renders a checkbox parameter as two inputs for DeviceSetupTag.doStartTag to place in the value
 * cell. The first is a hidden field holding "1" or "0". The second is a checkbox whose click
 * passes both fields of the saveAgentConfig form to the page's setAsValueCheckBox.
 */
package com.melnoto.tags.device;

import com.melnoto.domain.device.DeviceSetupParameter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CheckBoxTag extends DeviceSetupTag{

	private static final Log LOG = LogFactory.getLog("profiler"); 

	public CheckBoxTag() {
		super();
	}

	@Override
	protected String getHTML(DeviceSetupParameter asp) {
		StringBuffer sb = new StringBuffer();
		
		//This hidden field must be before the checkbox
		sb.append("<input type=\"hidden\" id=\"param_" + asp.getAsIndex() + "\" ")
			.append(" name=\"").append("param_"+ asp.getAsIndex()).append("\"")
			.append(" value=\"").append(("1".equalsIgnoreCase(asp.getActualValue())?"1":"0") + "\">");
		//this checkbox must be after the hidden field.
		sb.append("<input type=\"checkbox\" ")
			.append(" name=\"").append("param_"+asp.getAsIndex()).append("_check\"");
		// Only the exact value "1" checks the box. Any other value, including null, gives an
		// unchecked box with value 0.
		if ("1".equals(asp.getActualValue())) {
			sb.append(" value=\"1\" checked ");
		} else {
			sb.append(" value=\"0\"");

		}
		
		// The hidden field is passed first and the checkbox second, both by name. The form must
		// therefore be named saveAgentConfig.
		sb.append(" onClick=\"setAsValueCheckBox(document.")
		.append("saveAgentConfig")
		.append(".")
		.append("param_"+asp.getAsIndex()+",document.")
		.append("saveAgentConfig")
		.append(".")
		.append("param_"+asp.getAsIndex()+"_check);\" >");
		
		
		return sb.toString();
	}	
}
