/*
 * JSP tag that renders the most recent asset snapshot of one device as nested HTML tables.
 * doStartTag first queries the newest time stored for the device, then loads every row at that
 * time and maps each one to EntAssetInfo. Only the last mapped row is displayed. Labels come from
 * the Spring message source in the request locale. Each detail row appears only when its field is
 * non-empty or non-zero, and text values pass through escapeHtml before being written. The tag
 * writes all of its markup at once and skips its body.
 */
package com.melnoto.tags;

import com.melnoto.profiler.domain.EntAssetInfo;
import com.melnoto.spring.SpringApplicationContext;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.springframework.context.MessageSource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class AssetInfoTag extends TagSupport {
	private static final long serialVersionUID = 1L;
	/**
	 * Concatenated straight into the SQL text of both queries.
	 */
	private int deviceId;
	
	public void setDeviceId(final int deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null or for non-numeric text such as
	 * "abc".
	 */
	public void setDeviceId(final String deviceId) {
		this.deviceId = Integer.parseInt(deviceId);		
	}

	public int doStartTag() throws JspTagException {
		MessageSource messages = (MessageSource) SpringApplicationContext.getBean("messageSource");
		//Fetch the latest cached data from the asset info table
		String query = "select max(time) from ent_asset_info where DeviceId = " + deviceId + " group by " + "DeviceId";
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		List values = jdbcTemplate.query(query, 
	            new RowMapper() {
	            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
	            	// The value is read by the column label "max(time)", so this depends on the
	            	// driver labelling the aggregate with that exact text.
	            	return Long.valueOf(rs.getLong("max(time)"));
	            }
		});
		
		// With no rows, maxTime stays 0 and the second query looks for rows whose time is 0.
		long maxTime = 0l;
		if(values.size() > 0) {
			maxTime = (Long) values.get(values.size() - 1);
		}
		
		// Several rows can share the newest time; all of them are mapped, but only the last one is
		// rendered.
		query = "select * from ent_asset_info where DeviceId = " + deviceId + " and time =" + maxTime;
		values = jdbcTemplate.query(query, 
	            new RowMapper() {
	            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
	           		EntAssetInfo eai = new EntAssetInfo();
	           		eai.setProcessorCount(rs.getLong("processorCount"));
					eai.setProcessorType(rs.getString("processorType"));
					eai.setPhysicalMemoryMb(rs.getLong("physicalMemoryMB"));
					eai.setSwapSpaceMb(rs.getLong("swapSpaceMB"));
					eai.setOsVersion(rs.getString("osVersion"));
					eai.setSystemModel(rs.getString("systemModel"));
					eai.setManufacturer(rs.getString("manufacturer"));
					eai.setSerialNumber(rs.getString("serialNumber"));

					return eai;
	            }
		});

		StringBuffer sb = new StringBuffer();
		// When no row matches, an empty string is written and the tag produces no visible output.
		if(values.size() > 0) {
	        // getMessage without a default text throws NoSuchMessageException if a key is missing,
	        // so every one of these ten keys must exist.
	        String asset = messages.getMessage("vmesxgroup.console.asset", null, pageContext.getRequest().getLocale());
	        String osVersion = messages.getMessage("netapp.console.osversion", null, pageContext.getRequest().getLocale());
	        String sysModel = messages.getMessage("tags.sysmodel", null, pageContext.getRequest().getLocale());
	        String processorCount = messages.getMessage("tags.processorcount", null, pageContext.getRequest().getLocale());
	        String type = messages.getMessage("report.type", null, pageContext.getRequest().getLocale());
	        String memphy = messages.getMessage("tags.memoryphysical", null, pageContext.getRequest().getLocale());
	        String swap = messages.getMessage("tags.swap", null, pageContext.getRequest().getLocale());
	        String mb = messages.getMessage("backupmonitor.console.mb", null, pageContext.getRequest().getLocale());
	        String manufacturer = messages.getMessage("storagearray.console.manufacturer", null, pageContext.getRequest().getLocale());
	        String servicetag = messages.getMessage("tags.servicetag", null, pageContext.getRequest().getLocale());

			EntAssetInfo eai = (EntAssetInfo) values.get(values.size() - 1);
			
			// There are three nested tables: an outer coloured frame, a title table holding the
			// asset heading, and an inner label/value table.
			sb.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"1\" bgcolor=\"#6a7487\" summary=\"\">");
			sb.append("<tr>");
			sb.append("<td valign=\"top\">");
			
			sb.append("<table cellspacing=\"0\" cellpadding=\"5\" bgcolor=\"#6a7487\" border=\"0\" summary=\"\">");
			sb.append("<tr>");
			sb.append("<td align=\"left\" class=\"titlewhitemed\">"+ asset +"</td>");
			sb.append("</tr>");
			sb.append("<tr>");
			sb.append("<td align=\"left\" class=\"tabledata\" nowrap>");
			
			sb.append("<table width=\"0%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" summary=\"\">");
			// Text rows appear only for non-null, non-empty values.
			if(eai.getOsVersion() != null && eai.getOsVersion().length() > 0) {
				sb.append("<tr>");
				sb.append("<th scope=\"row\" align=\"left\" class=\"tabledata\" nowrap>" + osVersion +":   " + "</th>");
				sb.append("<td class=\"tabledata\" nowrap>&nbsp;" + escapeHtml(eai.getOsVersion()) + "</td>");
				sb.append("</tr>");
			}

			if(eai.getSystemModel() != null && eai.getSystemModel().length() > 0) {
				sb.append("<tr>");
				sb.append("<th scope=\"row\" align=\"left\" class=\"tabledata\" nowrap>" + sysModel + ":   " + "</th>");
				sb.append("<td class=\"tabledata\" nowrap>&nbsp;" + escapeHtml(eai.getSystemModel()) + "</td>");
				sb.append("</tr>");
			}

			// A processor count of 0 hides the whole row. The type is added only when it is
			// non-null and is not the literal text "null" in any case. For example, count 4 with
			// type "Xeon" gives "4 / Xeon", while type "NULL" gives just "4".
			if(eai.getProcessorCount() != 0) {
				sb.append("<tr>");
				sb.append("<th scope=\"row\" align=\"left\" class=\"tabledata\" nowrap>" + processorCount);
					if(eai.getProcessorType() != null && !eai.getProcessorType().equalsIgnoreCase("null")){
						sb.append("/" + type + ":  ");
					}
				sb.append("</th>");
				sb.append("<td class=\"tabledata\" nowrap>&nbsp;" + eai.getProcessorCount());
					if(eai.getProcessorType() != null && !eai.getProcessorType().equalsIgnoreCase("null")){
						sb.append(" / " + escapeHtml(eai.getProcessorType()));
					}
				sb.append("</td>");
				sb.append("</tr>");
			}

			// Physical memory of 0 hides the row, swap included. Swap of 0 drops only the swap
			// part. For example, 2048 and 4096 render as "2048 / 4096" followed by the MB label.
			if(eai.getPhysicalMemoryMb() != 0) {
				sb.append("<tr>");
				sb.append("<th scope=\"row\" align=\"left\" class=\"tabledata\" nowrap>" + memphy);
					if(eai.getSwapSpaceMb() != 0){
						sb.append("/" + swap + ":   ");
					}
				sb.append("</th>");
				sb.append("<td class=\"tabledata\" nowrap>&nbsp;" + eai.getPhysicalMemoryMb());
					if(eai.getSwapSpaceMb() != 0){
						sb.append(" / " + eai.getSwapSpaceMb());
					}
					sb.append(" "+ mb + " </td>");
				sb.append("</tr>");
			}

			if(eai.getManufacturer() != null && eai.getManufacturer().length() > 0) {
				sb.append("<tr>");
				sb.append("<th scope=\"row\" align=\"left\" class=\"tabledata\" nowrap>" + manufacturer + ":   " + "</th>");
				sb.append("<td class=\"tabledata\" nowrap>&nbsp;" + escapeHtml(eai.getManufacturer()) + "</td>");
				sb.append("</tr>");
			}

			// The serial number is shown under the service-tag label.
			if(eai.getSerialNumber() != null && eai.getSerialNumber().length() > 0) {
				sb.append("<tr>");
				sb.append("<th scope=\"row\" align=\"left\" class=\"tabledata\" nowrap>" + servicetag + ":   " + "</th>");
				sb.append("<td class=\"tabledata\" nowrap>&nbsp;" + escapeHtml(eai.getSerialNumber()) + "</td>");
				sb.append("</tr>");
			}

			sb.append("</table>");
			sb.append("</td>");
			sb.append("</tr>");
			sb.append("</table>");
			
			sb.append("</td>");
			sb.append("</tr>");
			sb.append("</table>");
			sb.append("<br/>");
		}
	
		try {
            JspWriter out = pageContext.getOut();
            out.write(sb.toString());
        } catch (IOException e) {
            throw new JspTagException("JspWriter not there: " + e);
        }
		
		// The body is never evaluated; all output comes from the string written above.
		return SKIP_BODY;
	}

	public int doEndTag() throws JspTagException {
		return EVAL_PAGE;
	}

	/**
	 * Returns null for null input. Replaces the five HTML-special characters: for example,
	 * A&B<"x"> becomes A&amp;B&lt;&quot;x&quot;&gt;. Every other character passes through
	 * unchanged.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		// The initial capacity is the input length; the buffer grows when an entity replaces a
		// single character.
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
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
