/*
 * Renders one device setup parameter as a 40-column text input named "param_" plus its index;
 * leaving the field runs a per-index autoCheckValues function. IP parameters that belong to a
 * stored device are made read-only, and an edit link can be added to them.
 */
package com.melnoto.tags.device;

import com.melnoto.domain.ServerSetupMetaData;
import com.melnoto.domain.device.DeviceSetupParameter;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;

public class TextTag extends DeviceSetupTag
{
	protected String getHTML( DeviceSetupParameter asp )
	{
		StringBuffer sb = new StringBuffer();
			
		// A null value or the literal text "null" both give an empty field; any other value is
		// HTML-escaped into the value attribute.
		if (asp.getActualValue() != null && !"null".equals(asp.getActualValue()))
		{
			sb.append( "<input type=\"text\" size=\"40\" name=\"" ).append( "param_" + asp.getAsIndex() ).append( "\" value=\"" ).append( StringEscapeUtils.escapeHtml( asp.getActualValue() ) )
			.append( "\" onblur = \"javascript: return autoCheckValues"+ asp.getAsIndex() +"();\"" );
		}
		else
		{
			sb.append( "<input type=\"text\" size=\"40\" name=\"" ).append( "param_" + asp.getAsIndex() ).append( "\" value=\"")
			.append( "\" onblur = \"javascript: return autoCheckValues"+ asp.getAsIndex() +"();\"" );
		}
		// Only "ip" parameters whose device id is positive are read-only; the check ignores case.
		if ( asp.getAsDataType().equalsIgnoreCase( "ip" ) && asp.getDeviceId() > 0 )
		{
			sb.append( " readOnly=true >" );
			// The edit link also needs the server setting "editIPAddress" set to true (ignoring
			// case), the input type "text", and an index other than 2103. The link passes the form
			// field document.saveAgentConfig.param_<index> to updateIPAdd.
			if ( ServerSetupMetaData.getSSPValue( "editIPAddress" ) != null && ServerSetupMetaData.getSSPValue( "editIPAddress" ).equalsIgnoreCase( "true" ) && asp.getAsInputType().equalsIgnoreCase( "text" ) && asp.getAsIndex() != 2103 )
			{
				sb.append( "<a href=\"javascript:updateIPAdd(document.saveAgentConfig.param_" + asp.getAsIndex() + ");\">" + "<img src=\"" + ((HttpServletRequest)pageContext.getRequest()).getContextPath() + "/images/edit.gif\" width=\"16\" height=\"16\" border=\"0\" alt=\"Edit IPaddress information\"></a>" );
			}
		}
		else
		{
			sb.append( "> " );
		}
		// generateJavaScriptAutoValues returns a new empty buffer, so after this call
		// autoJavaScript holds no script.
		autoJavaScript = generateJavaScriptAutoValues(asp);
		return sb.toString();
	}

	private StringBuffer generateJavaScriptAutoValues(DeviceSetupParameter asp) 
	{
		StringBuffer sb = new StringBuffer();
		return sb;
	}
}
