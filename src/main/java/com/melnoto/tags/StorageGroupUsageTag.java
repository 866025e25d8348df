/*
 * Renders an HTML table summarising storage groups as a JSP custom tag. Each group with an id
 * above zero gets a row showing its name, charge-back code, total size in GB, a usage bar built
 * from stretched pixel images with its percentage, and a daily growth rate. The setters fill the
 * fields first; doStartTag then looks up the column headings in the Spring message source for the
 * request locale. It builds the whole markup in one buffer and writes it once to the page output.
 */
package com.melnoto.tags;

import com.melnoto.domain.StorageGroupSummaryTemplate;
import com.melnoto.spring.SpringApplicationContext;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.springframework.context.support.ResourceBundleMessageSource;

public class StorageGroupUsageTag extends TagSupport {

	/**
	 * Elements are cast to StorageGroupSummaryTemplate in doStartTag, and the list must be set
	 * before it runs because its iterator is taken without a null check.
	 */
	private List groups;
	private String alt;
	private String link;
	private String div;
	/**
	 * Formats sizes, percentages and growth rates; doStartTag fixes it to exactly two fraction
	 * digits.
	 */
	private NumberFormat nf = NumberFormat.getInstance();
	private NumberFormat nf2 = NumberFormat.getInstance();
	
	
	public StorageGroupUsageTag() {
	}

	public void setGroups(List groups) {
		this.groups = groups;
	}
	
	public void setAlt(String alt) {
		this.alt = alt;
	}
	
	public void setLink(String link) {
		this.link = link;
	}
	
	public void setDiv(String div) {
		this.div = div;
	}

	public int doStartTag() throws JspTagException {

        ResourceBundleMessageSource messageSource =
            (ResourceBundleMessageSource) SpringApplicationContext.getBean("messageSource");
    
        // Minimum and maximum are both 2, so 1536 MB shows as "1.50" and 25 shows as "25.00".
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        
		Iterator iter = groups.iterator();
		StringBuffer sb = new StringBuffer();
        // Each heading is resolved by message key in the locale of the current request.
        String groupStr = messageSource.getMessage("group", null, pageContext.getRequest()
                .getLocale());
        String acctCode = messageSource.getMessage("management.report.acctcode", null,
                pageContext.getRequest().getLocale());
        String currUsage = messageSource.getMessage("management.report.currusage", null,
                pageContext.getRequest().getLocale());

        String sizeGb = messageSource.getMessage("management.report.sizegb", null,
                pageContext.getRequest().getLocale());
        String rate = messageSource.getMessage("management.report.rate", null, pageContext
                .getRequest().getLocale());
        
        // The outer black table with an inner cellspacing of 1 makes the black background show as
        // one-pixel grid lines between cells.
        sb.append("<table cellspacing=\"0\" border=\"0\" cellpadding=\"0\" "
                + "bgcolor=\"#000000\" summary=\"\">");
        sb.append("<tr>");
        sb.append("<td>");
        sb.append("<table border=\"0\" cellspacing=\"1\" cellpadding=\"4\" width=\"100%\" "
                + "summary=\"\">");
        sb.append("<tr>");
        sb.append("<th scope=\"col\" nowrap class=\"tabledataemph\" align=\"center\">");
        sb.append(groupStr + "</th>");
        sb.append("<th scope=\"col\" nowrap class=\"tabledataemph\" align=\"center\">");
        sb.append(acctCode + "</th>");
        sb.append("<th scope=\"col\" nowrap class=\"tabledataemph\" align=\"center\">");
        sb.append(sizeGb + "</th>");
        sb.append("<th scope=\"col\" nowrap class=\"tabledataemph\" align=\"center\">");
        sb.append(currUsage + "</th>");
        sb.append("<th scope=\"col\" nowrap class=\"tabledataemph\" align=\"center\">");
        sb.append(rate + "</th>");
        sb.append("</tr>");

        
        
		try {
			int counter = 0;
			while (iter.hasNext()) {
				StorageGroupSummaryTemplate group = (StorageGroupSummaryTemplate) iter
						.next();

				// we don't care about group 0
				if (group.getGroupId() > 0) {

					// Usage as a percentage, for example 300 MB used of 1200 MB gives 25.0; a zero
					// total yields NaN or Infinity under float division.
					float value = ((float) group.getGroupUsedMB() / (float) group
							.getGroupTotalMB()) * 100;

					sb.append("<tr align=\"left\">");
					sb.append("<td nowrap class=\"tabledata\">"
							+ escapeHtml(group.getGroupName()) + "</td>");
					sb.append("<td nowrap class=\"tabledata\">"
							+ escapeHtml(group.getChargeBack()) + "</td>");
					// Converts MB to GB, so 2048 MB prints "2.00".
					sb.append("<td nowrap align=\"right\" class=\"tabledata\"> "
							+ nf.format((double)group.getGroupTotalMB() / (double)1024) + "</td>");

					sb.append("<td nowrap class=\"tabledata\">");


					sb.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" summary=\"\">");
					sb.append("<tr>");
					sb.append("<td nowrap>");

					// The bar is drawn only for 0 to 100 inclusive; NaN fails both tests, so such
					// rows get just the percentage text.
					if (value >= 0 && value <= 100) {

						sb
								.append("<table width=\"105\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" bgcolor=\"#666666\" summary=\"\"><tr><td><table border=\"0\" cellspacing=\"1\" cellpadding=\"0\" summary=\"\"><tr>");

						// Display at least one bar character
						if (value < 1)
							value = 1;
							
						if (alt != null)
							alt = " title=\"" + alt + "\"";
						else
							alt = " alt=\"\" ";


						// One pixel per whole percent, truncated, so 60.7 becomes 60 pixels.
						int barWidth = (int) value;
						int barCounter = 0;
						String barColor = "";
						
						// Above 75 percent is red, above 50 is orange, and anything else is green.
						if (value > 75) {
							barColor = "#e50000";
						} else if (value > 50) {
							barColor = "#f99d1c";
						} else {
							barColor = "#2BAA2B";
						}

						alt = " title=\"Usage for " + escapeHtml(group.getGroupName()) + " Group\"";

						// Pixels still free for the grey remainder inside the 105-wide bar table.
						int totalWidth = 103;

						//Iterate to calculate bar characters
						while(barWidth > 0 && barCounter < 4){
						    
							// A full segment is 25 pixels plus one pixel of cell spacing, so it
							// uses 26; at 60 percent the segments are 25, 25 and 10, leaving
							// 103-26-26-11 = 40 grey pixels.
							if(barWidth > 25){
						        //full char
								totalWidth -= 26;
								sb.append("<td bgcolor=\""+barColor+"\">"
	                                	+ "<img src=\""
	                                    + ((HttpServletRequest) pageContext
	                                            .getRequest()).getContextPath()
										+ "/images/pixel.gif\" width=\"25\""
					                    + " height=\"13\" border=\"0\" "+ alt +"></td>");
						    }else{
						        //part of char
								totalWidth = totalWidth - barWidth - 1;
								sb.append("<td bgcolor=\""+barColor+"\">"
	                                	+ "<img src=\""
	                                    + ((HttpServletRequest) pageContext
	                                            .getRequest()).getContextPath()
										+ "/images/pixel.gif\" width=\"" + barWidth + "\""
					                    + " height=\"13\" border=\"0\" "+ alt +"></td>");
								
								// At 100 percent the last 25-pixel segment drives totalWidth to
								// -1, so no grey filler cell is added.
								if(totalWidth > 0)
									sb.append("<td bgcolor=\"#666666\">"
	                                	+ "<img src=\""
	                                    + ((HttpServletRequest) pageContext
	                                            .getRequest()).getContextPath()
										+ "/images/pixel.gif\" width=\"" + totalWidth + "\""
					                    + " height=\"13\" border=\"0\" "+ alt +"></td>");
						    }
						    // At most four segments are emitted, and subtracting 25 each pass ends
						    // the loop once the width is used up.
						    barCounter++;
							barWidth -= 25;
						}

						sb
						.append("</tr></table></td></tr></table>"); //Bar tr
						}

					// Closes the cell holding the bar; the percentage sits in a sibling cell of
					// the same inner table.
					sb.append("</td>"); //Bar td
					  
					// Prints the usage as computed, before the bar minimum, so a usage of 0.4 shows as "0.40%".
					sb
							.append("<td nowrap class=\"tabledata\" width=\"60\" align=\"right\">"
									+ nf.format(((float) group.getGroupUsedMB() / (float) group
											.getGroupTotalMB()) * 100) + "%&nbsp;&nbsp;</td>"); //Usage percent

					sb.append("</tr>"); //Bar tr
					sb.append("</table>");
					sb.append("</td>");

					// Growth rate uses the same two-digit formatter with a "%/day" suffix.
					sb
							.append("<td nowrap class=\"tabledata\" width=\"75\" align=\"right\">"
									+ nf.format(group
											.getGrowthRatePercentagePerDay())
									+ "%/day&nbsp;</td>"); //Growth Rate

					sb.append("</tr>"); //Row
				}
			}

		} catch (Exception e) {
			throw new JspTagException("Jsp Tag Exception: " + e);
		}

		sb.append("</table>");
		sb.append("</td>");
		sb.append("</tr>");
		sb.append("</table>");

		// All markup is written in one call only after the table is complete, so a failure in the
		// loop writes nothing.
		try {
			JspWriter out = pageContext.getOut(); // open output stream
			out.write(sb.toString()); // write all strings

			return (SKIP_BODY); // don't process body.
		} catch (IOException ex) {
			throw new JspTagException("JspWriter not there: " + ex);
		}
	}

	public int doEndTag() throws JspTagException {
		return (EVAL_PAGE); // continue processing page
	}

	/**
	 * String.valueOf turns null into "null", and the five HTML-significant characters are replaced
	 * with entities so group names cannot break the markup.
	 */
	private static String escapeHtml(Object value) {
		String s = String.valueOf(value);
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
