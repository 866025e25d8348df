/*
 * Builds the HTML drop-down for one device setup parameter, pairing '|'-separated display names
 * with '|'-separated values and marking the option whose value equals the chosen value as
 * selected. getHTML wraps the options that generateSelectOptions builds. generateSelectOptions
 * first takes the parameter's actual value, then replaces it with a computed default for a few
 * parameter indexes when no value is stored. The chosen value decides which option gets the
 * selected attribute.
 */
package com.melnoto.tags.device;

import com.melnoto.domain.ServerSetupMetaData;
import com.melnoto.domain.device.DeviceSetupParameter;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.TekTimeZone;
import com.melnoto.utils.TimeUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SelectBoxTag extends DeviceSetupTag
{
	private static final Log	LOG	= LogFactory.getLog("profiler");

	/**
	 * The element's id and name are both "param_" plus the parameter index, so index 7 gives id
	 * and name "param_7"; changing the selection calls funOnChange with the new selected index.
	 */
	protected String getHTML( DeviceSetupParameter asp )
	{
		StringBuffer sb = new StringBuffer();
		sb.append( "<select id=\"param_" + asp.getAsIndex() + "\" name=\"" ).append( "param_" + asp.getAsIndex() ).append( "\" " + "onChange=\"funOnChange(this.selectedIndex);\">\r" );
		sb.append( generateSelectOptions( asp ) );
		sb.append( "</select>\r" );
		return sb.toString();
	}

	private String generateSelectOptions( DeviceSetupParameter asp )
	{
		StringBuffer sb = new StringBuffer();
		// StringTokenizer skips empty tokens, so "a||b" yields two tokens here, while the split at
		// the index-125 branch would yield three.
		StringTokenizer stNames = new StringTokenizer( asp.getAsDefaultNames(), "|" );
		StringTokenizer stValues = new StringTokenizer( asp.getAsDefaultValues(), "|" );
		String aspValue = asp.getActualValue();
		// Value type "1" puts an extra first option with value "0", labelled with the parameter
		// description; it is preselected when the actual value is "" or "0", but not when it is
		// null.
		if ( asp.getAsValueType().equalsIgnoreCase( "1" ) )
		{
			sb.append( "<option value=\"0\" " );
			if ( "".equals( aspValue ) || "0".equalsIgnoreCase( aspValue ) )
			{
				sb.append( " selected " );
			}
			sb.append( ">" );
			sb.append( asp.getAsDescription() );
			sb.append( "</option>\r" );
		}
		// Defaults are computed only when no actual value is stored, or when indexes 401 to 403
		// hold the literal text "null"; the other indexes enter only on a real null.
		if ( asp.getActualValue() == null || ( asp.getActualValue() != null && asp.getActualValue().equalsIgnoreCase( "null" ) && ( asp.getAsIndex() == 401 || asp.getAsIndex() == 402 || asp.getAsIndex() == 403 ) ))
		{
			if ( asp.getAsIndex() == 401 )
			{
				TekTimeZone timeZone = TimeUtils.getDefaultTekTimeZone();
				Iterator tzIter = TimeUtils.getTimeZoneList().iterator();
				TekTimeZone tz = null;
				boolean timeZoneSelect = false;
				// The loop does not stop at a match; aspValue becomes the default zone's ID only
				// if that ID appears in the zone list.
				while (tzIter.hasNext())
				{
					tz = (TekTimeZone) tzIter.next();
					if ( tz.getTimeZone().getID().equals( timeZone.getTimeZone().getID() ))
					{
						timeZoneSelect = true;
						aspValue = TimeUtils.getDefaultTekTimeZone().getTimeZone().getID();
					}
				}
				// When the default zone is not in the list, a leading "null"-valued option for the
				// server's time zone is emitted and preselected instead.
				if ( !timeZoneSelect )
				{
					sb.append( "<option value=\"null\"  selected >" + ServerConstants.PRODUCT_NAME + " Server 's Time Zone</option>\r" );					
				}
			}
			else if ( asp.getAsIndex() == 125 )
			{   
				// Agent Ip...
		        if (asp.getActualValue() == null || asp.getActualValue().length() == 0)
		        {				
					String[] values = asp.getAsDefaultValues().trim().split("\\|");
					// A single default value is chosen outright; with several, the local host's
					// address is picked only if it equals one of them, ignoring case.
					if (values.length == 1)
					{
					    aspValue = values[0];
					}
					else
					{
					    String serverIp = "";	    
					    try 
					    {
					    	// If the lookup fails, serverIp stays "" and the matching below is
					    	// skipped, so aspValue keeps its earlier value.
					    	serverIp = InetAddress.getLocalHost().getHostAddress();
					    }
					    catch (UnknownHostException uhe)
					    {
					    	LOG.error("Could not retrieve local host. Unable to default to Storage Manager server ip address.", uhe);
					    }					
						if ( LOG.isInfoEnabled() ){
							LOG.info("Storage Manager Server agent ip: " + serverIp );	
						}
		
					    if (serverIp != null && serverIp.length() > 0)
					    {					    	
							for (String value : values)
							{
								if ( LOG.isDebugEnabled() ){
									LOG.debug("value = " + value);
								}
								if (value.equalsIgnoreCase(serverIp))
								{
								    aspValue = value;
								    break;
								}
							}
						}
					}
				}
			}
			else if ( asp.getAsIndex() == 402 )
			{
				aspValue = ServerSetupMetaData.getSSPValue( "backupStartTime" );
			}
			else if ( asp.getAsIndex() == 403 )
			{
				aspValue = ServerSetupMetaData.getSSPValue( "backupEndTime" );
			}
			else if ( asp.getAsIndex() == 512 && pageContext.getRequest().getParameter( "os" ) != null )
			{
				// The "os" request parameter is written back into the parameter object, so later
				// readers of asp see it too.
				asp.setActualValue( pageContext.getRequest().getParameter( "os" ).trim() );
				aspValue = asp.getActualValue();
			}
		}
		// Names and values are paired by position, and the loop stops at the shorter list: three
		// names with two values give two options.
		while (stNames.hasMoreTokens() && stValues.hasMoreTokens())
		{
			String oName = stNames.nextToken().trim();
			String oValue = stValues.nextToken().trim();

			sb.append( "<option value=\"" ).append( StringEscapeUtils.escapeHtml( oValue ) ).append( "\" " );
			// The comparison is exact and case-sensitive on the trimmed value, so values "1|0"
			// with chosen value "0" select the second option.
			if ( oValue.equals( aspValue ) )
			{
				if ( LOG.isDebugEnabled() ){
					LOG.debug("selected value = " + aspValue);
				}
				sb.append( " selected " );
			}
			sb.append( ">" );
			sb.append( oName );
			sb.append( "</option>\r" );
		}
		return sb.toString();

	}
}
