/*
 * Writes an HTML table summarizing disk usage per operating system for a list of devices.
 * doStartTag removes devices flagged with a role, gets per-OS totals from DiskUsageMetaData and
 * sorts them by OS name. It writes one row per OS that has hosts, plus a totals row. For each row,
 * addDiv adds a clickable file-system count to the table and appends a hidden popup div listing
 * that OS's file systems to a second buffer. That buffer is left in page scope under divBuffer4
 * for the page to emit. The escape helpers encode every OS, host and file-system string placed
 * into markup.
 */
package com.melnoto.tags;

import com.melnoto.domain.ConsoleForecastTemplate;
import com.melnoto.domain.Device;
import com.melnoto.domain.DiskUsageMetaData;
import com.melnoto.domain.DiskUsageTemplate;
import com.melnoto.spring.SpringApplicationContext;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.springframework.context.support.ResourceBundleMessageSource;

public class UsageByOsTag extends TagSupport {
	
	/**
	 * Set by the page. The same list object is edited in doStartTag, so flagged devices are also
	 * gone from the caller's list afterward.
	 */
	private List devices;
	private NumberFormat nf;
	private boolean showTitle;
	private int cellSpacing;
	/**
	 * Only the exact value "GB" changes the numbers, dividing MB by 1024. Any other string leaves
	 * MB figures and is just printed as the label.
	 */
	private String units;

	public UsageByOsTag() {
		super();
		// Kept for the tag's life; doStartTag fixes it to exactly one fraction digit, so 2048 MB
		// in GB prints as 2.0.
		nf = NumberFormat.getInstance();		
		showTitle = true;
		cellSpacing = 1;
		units = "MB";
	}

	public void setDevices(List devices) {
		this.devices = devices;
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	public void setCellSpacing(int cellSpacing) {
		this.cellSpacing = cellSpacing;
	}
	
	public void setUnits(String units) {
		this.units = units;
	}

	public int doStartTag() throws JspTagException {
		ResourceBundleMessageSource messageSource = (ResourceBundleMessageSource)SpringApplicationContext.getBean("messageSource");
		nf.setMaximumFractionDigits(1);
		nf.setMinimumFractionDigits(1);
		
		if(devices != null && devices.size() > 0) {
			Iterator devIter = devices.iterator();
			while(devIter.hasNext()) {
				Device d = (Device)devIter.next();
				// Removal goes through the iterator so the list can be edited while it is walked.
				if(d.isRole("osRoleGuiDoNotIncludeInUsageByOsTag")) {
					devIter.remove();
				}
			}
		}

		List diskUsages;
		try {
			// Any failure is rethrown as a JspTagException carrying only the exception's string
			// form.
			diskUsages = DiskUsageMetaData.getDiskUsageByOs(devices);
		} catch(Exception e) {
			throw new JspTagException(e+"");
		}
		// Sort the results by operating system.
		Collections.sort(diskUsages, new Comparator(){
			public int compare(Object a, Object b){
				DiskUsageTemplate templateA = (DiskUsageTemplate)a;
				DiskUsageTemplate templateB = (DiskUsageTemplate)b;
				String osA =templateA.getOs();
				String osB =templateB.getOs();
				return osA.compareTo(osB);
			}
		});
		StringBuffer sb = new StringBuffer();
		StringBuffer sbdiv = new StringBuffer();
		String strgOS = messageSource.getMessage("usagebyos.strgop", null,this.pageContext.getRequest().getLocale());
		String os = messageSource.getMessage("agent.setup.section.resource.info.os", null,this.pageContext.getRequest().getLocale());
		String resources = messageSource.getMessage("resources", null,this.pageContext.getRequest().getLocale());
		String filesys = messageSource.getMessage("usagebyos.strgop", null,this.pageContext.getRequest().getLocale());
		String used= messageSource.getMessage("info.used", null,this.pageContext.getRequest().getLocale());
		String free= messageSource.getMessage("usagebyos.free", null,this.pageContext.getRequest().getLocale());
		
		// The header strings come from the message bundle for the request's locale.
		sb.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\""+cellSpacing+"\" bgcolor=\""+"#000000"+"\" hieght=\"100%\" width=\"100%\" summary=\""+strgOS+"\">");
		if(showTitle) {
		sb.append("<tr align=\"center\">\n");
		sb.append("<td class=\"titlewhite\" nowrap>&nbsp;"+strgOS+";</td>\n");
		sb.append("</tr>\n");
		}
		sb.append("<tr>\n<td bgcolor=\"#000000\">\n");
		sb.append("<table border=\"0\" cellspacing=\"1\" cellpadding=\"3\" bgcolor=\"#E2E1D4\" width=\"100%\" summary=\"\">");
		sb.append("<tr>");
		sb.append("<th scope=\"col\" class=\"tabledataemph\" nowrap align=\"center\">"+os+"  </th>");
		sb.append("<th scope=\"col\" class=\"tabledataemph\" nowrap align=\"center\">"+resources+"  </th>");	
		sb.append("<th scope=\"col\" class=\"tabledataemph\" nowrap align=\"center\">"+filesys+"  </th>");
		sb.append("<th scope=\"col\" class=\"tabledataemph\" nowrap align=\"center\">"+used+"  </th>");
		sb.append("<th scope=\"col\" class=\"tabledataemph\" nowrap align=\"center\">"+free+"</th>");
		
		sb.append("</tr>");
		
		int totalHosts = 0;
		int totalFileSystems = 0;
		double totalUsed = 0;
		double totalFree = 0;
		for(Iterator it = diskUsages.iterator(); it.hasNext();) {
			DiskUsageTemplate temp = (DiskUsageTemplate)it.next();
			// OS entries with no hosts get no row, no popup and no share of the totals.
			if(temp.getHosts() > 0) {

			double conversionValue = 1.0;
			if(units.equals("GB")) {
				conversionValue = 1024.0;
			} 
			
			sb.append("<tr>");
			sb.append("<td class=\"tabledata\" nowrap align=\"center\"> "+escapeHtml(temp.getOs())+" </td>");
			sb.append("<td class=\"tabledata\" nowrap align=\"center\"> "+temp.getHosts()+"</td>");
			sb.append("<td class=\"tabledata\" nowrap align=\"center\"> ");
			
			// Each OS gets the name "host" plus its OS string. It links the count cell to the
			// popup div whose id is that name plus "div".
			addDiv("host"+temp.getOs(),sb, sbdiv, temp.getFileSystems(), temp.getConsoleForecastTemplates(), units);
				
			sb.append(" </td>");
			sb.append("<td class=\"tabledata\" nowrap align=\"right\"> "+nf.format((temp.getUsedMb()/conversionValue))+" "+units+" </td>");
			sb.append("<td class=\"tabledata\" nowrap align=\"right\"> "+nf.format((temp.getFreeMb()/conversionValue))+" "+units+" </td>");
			sb.append("</tr>");
			
			totalHosts += temp.getHosts();
			totalFileSystems += temp.getFileSystems();
			totalUsed += (temp.getUsedMb()/conversionValue);
			totalFree += (temp.getFreeMb()/conversionValue);
			}
		}
		
		// The check counts every template, including ones skipped for having no hosts. So an empty
		// result still gets a zero totals row, and a single template gets none.
		if(diskUsages.size() != 1) {
			sb.append("<tr>");
			sb.append("<td class=\"tabledataemph\" nowrap align=\"center\"> Total: </td>");
			sb.append("<td class=\"tabledataemph\" nowrap align=\"center\"> "+totalHosts+" </td>");
			sb.append("<td class=\"tabledataemph\" nowrap align=\"center\"> "+totalFileSystems+" </td>");
			sb.append("<td class=\"tabledataemph\" nowrap align=\"right\"> "+nf.format(totalUsed)+" "+units+" </td>");
			sb.append("<td class=\"tabledataemph\" nowrap align=\"right\"> "+nf.format(totalFree)+" "+units+" </td>");
			sb.append("</tr>");
		}
		
		sb.append("</table></td></tr></table>");
		
		// Holds one hidden div per displayed OS; the page must emit it after this tag runs for the
		// popup links to find their targets.
		pageContext.setAttribute("divBuffer4", sbdiv, PageContext.PAGE_SCOPE);
		try {
			JspWriter out = pageContext.getOut();
			out.write(sb.toString());
		} catch (IOException e) {
			throw new JspTagException("JspWriter not there: " + e);
		}
		// The tag's body is never evaluated.
		return SKIP_BODY;
	}
	
	public int doEndTag() throws JspTagException {
		return EVAL_PAGE;
	}

	/**
	 * Writes the count as a popup link into sb and the matching hidden div into sbdiv. The list
	 * argument is the OS's file-system templates, which are sorted in place.
	 */
	private void addDiv(String name,StringBuffer sb, StringBuffer sbdiv, int count, List fileSystems, String units) {
		ResourceBundleMessageSource messageSource = (ResourceBundleMessageSource)SpringApplicationContext.getBean("messageSource");
		String resource = messageSource.getMessage("resource", null,this.pageContext.getRequest().getLocale());
		String filesys = messageSource.getMessage("usagebyos.strgop", null,this.pageContext.getRequest().getLocale());
		String used= messageSource.getMessage("info.used", null,this.pageContext.getRequest().getLocale());
		String free= messageSource.getMessage("usagebyos.free", null,this.pageContext.getRequest().getLocale());
			// Orders rows by host name, then by file system id within a host. Both values must be
			// non-null.
			Collections.sort(fileSystems, new Comparator(){
			public int compare(Object a, Object b){
				ConsoleForecastTemplate templateA = (ConsoleForecastTemplate)a;
				ConsoleForecastTemplate templateB = (ConsoleForecastTemplate)b;
				if (templateA.getHostName().equals(templateB.getHostName())) {
						return templateA.getFileSystemId().compareTo(templateB.getFileSystemId());
				}else{
						return templateA.getHostName().compareTo(templateB.getHostName());
				}		
			}
		});
	
		// The name is JS-escaped first, then HTML-escaped. The browser decodes the attribute's
		// entities before running the script, so the string literal arrives with only the JS
		// escapes left.
		String link1 = "<a id=\""+escapeHtml(name)+"\" onClick=\"newpop('"+escapeHtml(escapeJs(name))+"');return false;\" "
			+ "name=\""+escapeHtml(name)+"\"" +" href=\"" + "javascript:void(0)\">";
		String link2 = "</a>\n";
		sb.append(link1+count+link2);
		
		double conversionValue = 1.0;
		if(units.equals("GB")) {
			conversionValue = 1024.0;
		} 

		sbdiv.append("<div id=\""+escapeHtml(name)+"div\" style=\"VISIBILITY: hidden; "
			+ "POSITION: absolute; BACKGROUND-COLOR: #cccccc\" align=\"left\">\n");
		sbdiv.append("<table border=\"0\" cellspacing=\"1\" cellpadding=\"0\" "
			+ "bgcolor=\"#000000\" align=\"left\" summary=\"\">\n");
		sbdiv.append("<tr>\n<td><table border=\"0\" cellspacing=\"1\" "
			+ "cellpadding=\"3\" bgcolor=\"#E2E1D4\">\n");
		sbdiv.append("<tr align=\"center\">\n");
		sbdiv.append("<td class=\"tabledataemph\" nowrap align=\"center\">#</td>\n");
		sbdiv.append("<th scope=\"col\" class=\"tabledataemph\" nowrap>"+resource+"</th>\n");
		sbdiv.append("<th scope=\"col\" class=\"tabledataemph\" nowrap>"+filesys+"</th>\n");
		sbdiv.append("<th scope=\"col\" class=\"tabledataemph\" nowrap align=\"center\">"+used+" "+units+"</th>\n");
		sbdiv.append("<th scope=\"col\" class=\"tabledataemph\" nowrap align=\"center\">"+free+" "+units+"</th>\n");
		sbdiv.append("</tr>\n");
			
		// Row numbers in the popup start at 1.
		count = 1;
		for(Iterator it = fileSystems.iterator(); it.hasNext();) {
			ConsoleForecastTemplate cft = (ConsoleForecastTemplate)it.next();
			sbdiv.append("<tr>\n<td class=\"tabledatanobg\" nowrap align=\"center\">\n"+count+"</td>\n");
			// Host name and file system id are HTML-escaped where placed; the device id is
			// inserted as returned.
			sbdiv.append("<td class=\"tabledata\" nowrap><a href=\""+
				"/ConsoleHostFrameServlet"+
					"?"+"DeviceId"+"="+cft.getDeviceId()+"\" target=\"text\"><b>\n"+escapeHtml(cft.getHostName())+"</b></a></td>");
			sbdiv.append("<td class=\"tabledata\" nowrap><a href=\""+
				"/RunReportServlet"+
						"?"+"runReportState"+"="+"4"+
						"&"+"templateId"+"="+"1"+
						"&"+"value"+"="+escapeHtml(cft.getFileSystemId())+
						"&"+"DeviceId"+"="+cft.getDeviceId()+
						"&"+"category"+"="+"Storage"+"\" alt=\"\" target=\"text\"><b>\n"+escapeHtml(cft.getFileSystemId())+"</b></a></td>\n");
			// Uses the same MB-to-GB rule as the summary rows, so popup figures match their row's
			// units.
			sbdiv.append("<td class=\"tabledata\" nowrap align=\"center\">\n"+nf.format((cft.getUsedMb()/conversionValue))+" "+units+"</td>\n");
			sbdiv.append("<td class=\"tabledata\" nowrap align=\"center\">\n"+nf.format((cft.getFreeMb()/conversionValue))+" "+units+"</td>\n</tr>\n");
			count++;
		}

		sbdiv.append("</table>\n</td>\n</tr>\n</table>\n</div>\n");
	
	}

	/**
	 * Null becomes an empty string. Both quote kinds are escaped, so the result fits either
	 * attribute quoting style. For example, a<"b" becomes a&lt;&quot;b&quot;.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return "";
		}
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

	/**
	 * Makes a string usable inside a quoted JavaScript literal: backslashes, both quote kinds, CR
	 * and LF get a backslash form, so it's becomes it\'s. Null becomes an empty string.
	 */
	private static String escapeJs(String s) {
		if (s == null) {
			return "";
		}
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': out.append("\\\\"); break;
				case '\'': out.append("\\'"); break;
				case '"': out.append("\\\""); break;
				case '\n': out.append("\\n"); break;
				case '\r': out.append("\\r"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

}
