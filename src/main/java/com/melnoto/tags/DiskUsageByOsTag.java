/*
 * Renders an HTML table of disk usage with one row per operating system: host count, file-system
 * count as a popup link, total size in GB and a used-percentage bar, plus a total row. doStartTag
 * walks the template's OS list, looks up each OS's group in the hosts-by-OS map and calls addDiv.
 * addDiv writes the link into the main buffer and a hidden popup table into a second buffer. The
 * second buffer goes into page scope as divBuffer4, while the main table is written straight to
 * the JspWriter. escapeHtml, escapeJs and encodeParam encode names for HTML text, script strings
 * and query values.
 */
package com.melnoto.tags;

import com.melnoto.chart.HtmlBarGraph;
import com.melnoto.domain.DiskUsageByFileSystemTemplate;
import com.melnoto.domain.DiskUsageByGroupTemplate;
import com.melnoto.domain.DiskUsageByHostTemplate;
import com.melnoto.spring.SpringApplicationContext;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.springframework.context.MessageSource;

/**
 * Renders a table of disk usage grouped by operating system.
*/
public class DiskUsageByOsTag extends TagSupport {
    
    /**
     * Must be set before doStartTag; it supplies the OS list and the map from OS name to per-OS
     * group.
     */
    private DiskUsageByGroupTemplate template;
    /**
     * Shared with addDiv. doStartTag fixes it at exactly one decimal place before any formatting,
     * so 2048 MB / 1024 prints as 2.0 in an English locale.
     */
    private NumberFormat df = NumberFormat.getInstance();
    /**
     * When false, the caption row above the table is omitted.
     */
    private boolean showTitle = true;
    /**
     * When false, popup rows show host and file-system names as plain text instead of links.
     */
    private boolean enableLinks = true;
    /**
     * Used as the outer table's cellpadding; the black outer background shows through it as a
     * border of that many pixels.
     */
    private int cellSpacing=1;
    
    public void setTemplate(DiskUsageByGroupTemplate template) {
        this.template = template;
    }

    public void setShowTitle(boolean showTitle){
    	this.showTitle = showTitle;
    }
    
    public void setEnableLinks(boolean enableLinks){
    	this.enableLinks = enableLinks;
    }
    
    public void setCellSpacing(int cellSpacing){
    	this.cellSpacing = cellSpacing;
    }
    
    public int doStartTag() throws JspTagException {
    	// Header and unit labels are resolved in the request's locale.
    	MessageSource messages = (MessageSource)SpringApplicationContext.getBean("messageSource");
        df.setMaximumFractionDigits(1);
        df.setMinimumFractionDigits(1);
        StringBuffer sb = new StringBuffer();
        StringBuffer sbdiv = new StringBuffer();
        sb.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"" + cellSpacing + "\" bgcolor=\"" + "#000000" + "\" hieght=\"100%\" width=\"100%\" summary=\"\">");	// outside box
        if(showTitle){
	        sb.append("<tr align=\"center\">\n");
	        sb.append("<td class=\"titlewhite\" nowrap>&nbsp;").append(messages.getMessage("tags.strgbyos", null, pageContext.getRequest().getLocale())).append("&nbsp;</td>\n");
	        sb.append("</tr>\n");
        }
        sb.append("<tr>\n<td bgcolor=\"#000000\">\n");	// inside box
        sb.append("<table border=\"0\" cellspacing=\"1\" cellpadding=\"3\" bgcolor=\"#E2E1D4\" width=\"100%\" summary=\"\">");
        // add header row
        sb.append("<tr>");
        sb.append("<td class=\"tabledataemph\" nowrap align=\"center\"> ").append(messages.getMessage("agent.setup.section.resource.info.os", null, pageContext.getRequest().getLocale())).append(" </td>");
        sb.append("<td class=\"tabledataemph\" nowrap align=\"center\"> ").append(messages.getMessage("user.console.devices", null, pageContext.getRequest().getLocale())).append(" </td>");
        sb.append("<td class=\"tabledataemph\" nowrap align=\"center\"> ").append(messages.getMessage("tags.filesys", null, pageContext.getRequest().getLocale())).append(". </td>");
        sb.append("<td class=\"tabledataemph\" nowrap align=\"center\"> ").append(messages.getMessage("esxhost.console.total", null, pageContext.getRequest().getLocale())).append(" </td>");
        sb.append("<td class=\"tabledataemph\" nowrap align=\"center\"> ").append(messages.getMessage("xiotech.console.used", null, pageContext.getRequest().getLocale())).append(" </td>");
        sb.append("</tr>");
        // generate each os row
        int totalHosts = 0;
        int totalFileSystems = 0;
        double totalUsed = 0;
        double total = 0;
        // Each name in osList must have an entry in hostsByOs, since the group is used without a
        // null check.
        TreeMap hostsByOs = template.getHostsByOs();
        List osList = template.getOsList();
        Iterator it = osList.iterator();
        while (it.hasNext()) {
            String os = (String) it.next();
            DiskUsageByGroupTemplate osGrp = (DiskUsageByGroupTemplate) hostsByOs.get(os);
            List hosts = osGrp.getHosts();
            // An OS with no hosts gets no row and adds nothing to the totals.
            if (hosts.size() > 0) {            
	            sb.append("<tr>");
	            sb.append("<td class=\"tabledata\" nowrap align=\"center\"> " + escapeHtml(os) + " </td>");
	            sb.append("<td class=\"tabledata\" nowrap align=\"center\"> " + hosts.size() + "</td>");
	            sb.append("<td class=\"tabledata\" nowrap align=\"center\"> ");
	            // popup link listing the file systems
	            String idx="host"+os;
	            addDiv(idx,sb, sbdiv, osGrp);
	            sb.append(" </td>");
	            double percentUsed = 0;
	            // A zero total shows 0.0 %; for example, 300 MB used of 1200 MB gives 25.0.
	            if (osGrp.getTotalMb() != 0) percentUsed = (osGrp.getUsedMb() / osGrp.getTotalMb()) * 100;
	            // Sizes are held in MB, and dividing by 1024 shows GB, so 1536 gives 1.5.
	            sb.append("<td class=\"tabledata\" nowrap align=\"right\"> " + df.format(osGrp.getTotalMb() / 1024) + " ").append(messages.getMessage("mainconsole.console.gb", null, pageContext.getRequest().getLocale())).append(" </td>");
	            sb.append("<td class=\"tabledata\" nowrap align=\"right\">");
	            sb.append("<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" summary=\"\">");
	            // The percentage and the context path are passed to HtmlBarGraph for the bar's
	            // markup.
	            sb.append("<tr><td class=\"tabledata\" nowrap align=\"left\"> " + HtmlBarGraph.generateBarGraph(percentUsed, "", "", null, "text", ((HttpServletRequest)pageContext.getRequest()).getContextPath()) + " </td>");
	            sb.append("<td class=\"tabledata\" nowrap align=\"right\">&nbsp;" + df.format(percentUsed) + " % </td>");
	            sb.append("</tr></table></td>");
	            sb.append("</tr>");
	            // Running totals include only the OSes that produced a row.
	            totalHosts += hosts.size();
	            totalFileSystems += osGrp.getNumFileSystems();
	            totalUsed += osGrp.getUsedMb();
	            total += osGrp.getTotalMb();
            }
        }
        // add total row
        if (osList.size() != 1) { // no total row when there is exactly one os
            // The check counts every OS in the list. Two OSes, one with no hosts, still get a
            // total row, and an empty list gives a total row of zeros.
            double totalPercent = 0;
            // The percentage comes from the summed MB, not an average of rows. 100 of 200 and 100
            // of 800 give 200 / 1000 = 20.0, not 31.25.
            if (total != 0) totalPercent = (totalUsed / total) * 100;
            sb.append("<tr>");
            sb.append("<td class=\"tabledataemph\" nowrap align=\"center\"> ").append(messages.getMessage("esxhost.console.total", null, pageContext.getRequest().getLocale())).append(": </td>");
            sb.append("<td class=\"tabledataemph\" nowrap align=\"center\"> " + totalHosts + " </td>");
            sb.append("<td class=\"tabledataemph\" nowrap align=\"center\"> " + totalFileSystems + " </td>");
            sb.append("<td class=\"tabledataemph\" nowrap align=\"right\"> " + df.format(total / 1024) + " ").append(messages.getMessage("mainconsole.console.gb", null, pageContext.getRequest().getLocale())).append(" </td>");
            sb.append("<td class=\"tabledataemph\" nowrap align=\"right\">");
            sb.append("<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" summary=\"\">");
            sb.append("<tr><td class=\"tabledataemph\" nowrap align=\"left\"> " + HtmlBarGraph.generateBarGraph(totalPercent, "", "", null, "text", ((HttpServletRequest)pageContext.getRequest()).getContextPath()) + " </td>");
            sb.append("<td class=\"tabledataemph\" nowrap align=\"right\">&nbsp;" + df.format(totalPercent) + " % </td>");
            sb.append("</tr></table></td>");
            sb.append("</tr>");
        }
        
        sb.append("</table></td></tr></table>");
        // The popup divs are kept out of the table and stored in page scope under divBuffer4, so
        // they can be output elsewhere on the page.
        pageContext.setAttribute("divBuffer4", sbdiv, PageContext.PAGE_SCOPE);
        
        try {
            JspWriter out = pageContext.getOut();
            out.write(sb.toString());
            // SKIP_BODY because the tag writes all of its output itself.
            return SKIP_BODY;
        } catch (IOException e) {
            throw new JspTagException("JspWriter not there: "+e);
        }
    }

    public int doEndTag() throws JspTagException {
      // EVAL_PAGE lets the rest of the page continue after the tag.
      return EVAL_PAGE;
    }
    
    /**
     * Appends to sb a link that shows the group's file-system count and calls newpop with the
     * name. Appends to sbdiv a hidden, absolutely positioned div listing every file system of
     * every host in the group with its size and used percentage.
     */
    private void addDiv(String name, StringBuffer sb, StringBuffer sbdiv, DiskUsageByGroupTemplate osGrp) {
    	// Looked up on each call, so once per OS row.
    	MessageSource messages = (MessageSource)SpringApplicationContext.getBean("messageSource");
    	
    	// The one escaped name serves as the link's id and name and as the base of the div id,
    	// keeping them matched.
    	String htmlName = escapeHtml(name);
    	// The JS escape comes first because the browser decodes the HTML attribute before running
    	// the script. O'Neil becomes O\'Neil, then O\&#39;Neil, and the script receives O\'Neil.
    	String link1 ="<a id=\"" + htmlName + "\" onClick=\"newpop('" + escapeHtml(escapeJs(name)) + "');return false;\" name=\"" + htmlName + "\" href=\"javascript:void(0)\">";
        String link2 = "</a>\n";
        sb.append(link1 + osGrp.getNumFileSystems() + link2);

        // div table
        sbdiv.append("<div id=\"" + htmlName + "div\" style=\"VISIBILITY: hidden; POSITION: absolute; BACKGROUND-COLOR: #cccccc\" align=\"left\">\n");
        sbdiv.append("<table border=\"0\" cellspacing=\"1\" cellpadding=\"0\" bgcolor=\"#6a7487\" align=\"left\" summary=\"\">\n");
        sbdiv.append("<tr>\n<td>");
        // String.valueOf turns a null group name into "null" before escaping.
        sbdiv.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"1\" summary=\"\"><tr><td class=\"titlewhitemed\">&nbsp;" + escapeHtml(String.valueOf(osGrp.getGroupName())) + " ").append(messages.getMessage("vmesxgroup.console.storage", null, pageContext.getRequest().getLocale())).append("</td></tr></table></td>\n</tr>");
        sbdiv.append("<tr>\n<td><table border=\"0\" cellspacing=\"1\" cellpadding=\"3\" bgcolor=\"#E2E1D4\" summary=\"\">\n");
        sbdiv.append("<tr align=\"center\">\n");
        sbdiv.append("<td class=\"tabledataemph\" nowrap align=\"center\">#</td>\n");
        sbdiv.append("<td class=\"tabledataemph\" nowrap>").append(messages.getMessage("table.header.host", null, pageContext.getRequest().getLocale())).append("</td>\n");
        sbdiv.append("<td class=\"tabledataemph\" nowrap>").append(messages.getMessage("tags.filesystem", null, pageContext.getRequest().getLocale())).append("</td>\n");
        sbdiv.append("<td class=\"tabledataemph\" nowrap align=\"center\">").append(messages.getMessage("db.console.total", null, pageContext.getRequest().getLocale())).append("</td>\n");
        sbdiv.append("<td class=\"tabledataemph\" nowrap align=\"center\">").append(messages.getMessage("smartfilersrm.netapp.usedmb", null, pageContext.getRequest().getLocale())).append(" %</td>\n</tr>\n");
        List hosts = osGrp.getHosts();
        Iterator it = hosts.iterator();
     
        DiskUsageByHostTemplate host=null;
        // Row numbers run from 1 across all hosts in the group, not per host.
        int count = 1;
        
        while (it.hasNext()) {
            host = (DiskUsageByHostTemplate) it.next();
            List fileSystems = host.getFileSystems();
            Iterator fsIter = fileSystems.iterator();
            while (fsIter.hasNext()) {
                DiskUsageByFileSystemTemplate fs = (DiskUsageByFileSystemTemplate) fsIter.next();
                sbdiv.append("<tr>\n<td class=\"tabledatanobg\" nowrap align=\"center\">\n" + count + "</td>\n");
                if (enableLinks) {
                    // The host link opens ConsoleHostFrameServlet for the device in the frame
                    // named text.
                    sbdiv.append("<td class=\"tabledata\" nowrap><a href=\"" + 
                            ((HttpServletRequest)pageContext.getRequest()).getContextPath()
                            + "/" + "ConsoleHostFrameServlet?DeviceId=" + host.getDeviceId() + 
                    		"\" target=\"text\"><b>\n" + escapeHtml(String.valueOf(host.getHostName())) + "</b></a></td>");
                    // The file-system id is URL-encoded for the query value, then HTML-escaped for
                    // the attribute. "/var log" becomes %2Fvar+log, which the HTML escape leaves
                    // unchanged.
                    sbdiv.append("<td class=\"tabledata\" nowrap><a href=\"" + 
                            ((HttpServletRequest)pageContext.getRequest()).getContextPath()
                            + "/" + "RunReportServlet?" + "runReportState" + 
                            "=" + 4 + 
                    		"&templateId=1" +
                            "&amp;value=" + escapeHtml(encodeParam(String.valueOf(fs.getFileSystemId()))) +  
                    		"&amp;DeviceId=" + escapeHtml(String.valueOf(host.getDeviceId())) +  
                    		"&amp;category=Storage" +
                    		"\" alt=\"\" target=\"text\"><b>\n" + escapeHtml(String.valueOf(fs.getFileSystemId())) + "</b></a></td>\n");
                } else {
                    sbdiv.append("<td class=\"tabledata\" nowrap>\n" + escapeHtml(String.valueOf(host.getHostName())) + "</td>");
                    sbdiv.append("<td class=\"tabledata\" nowrap>\n" + escapeHtml(String.valueOf(fs.getFileSystemId())) + "</td>\n");
                }
                sbdiv.append("<td class=\"tabledata\" nowrap align=\"right\">\n" + df.format(fs.getTotalMb()) + " ").append(messages.getMessage("backupmonitor.console.mb", null, pageContext.getRequest().getLocale())).append("</td>\n");
                double usedPercent = 0.0;
                // A zero-size file system shows 0.0 % instead of a non-numeric result from
                // dividing by zero.
                if (fs.getTotalMb() != 0) {
                    usedPercent = (fs.getUsedMb() / fs.getTotalMb()) * 100;
                }
                sbdiv.append("<td class=\"tabledata\" nowrap align=\"right\">\n" + df.format(usedPercent) + " %</td>\n</tr>\n");
                count++;
            }        
        }

        // Closes the nested tables and the div opened above.
        sbdiv.append("</table>\n</td>\n</tr>\n</table>\n</div>\n");
	
    }

    /**
     * Escapes the five characters that matter in text and quoted attributes. A null input becomes
     * "null", the same as String.valueOf. "&" is always escaped, so "&amp;" becomes "&amp;amp;"
     * and displays as typed.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return "null";
        }
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private static String escapeJs(String s) {
        if (s == null) {
            return "null";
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
                case '<': out.append("\\u003c"); break;
                case '>': out.append("\\u003e"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * URL-encodes a query value as UTF-8, with spaces as +. Every Java platform must support
     * UTF-8, so the fallback that returns s unchanged is not expected to run.
     */
    private static String encodeParam(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
    
}
