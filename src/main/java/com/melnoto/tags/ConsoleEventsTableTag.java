/*
 * Renders an event summary for one or more devices as an HTML table from a JSP tag, with one row
 * per severity (critical, error, warning, info, debug) showing total, acknowledged, average age
 * and average count. doStartTag works out whether the request's user is an admin and fetches the
 * summary. It then builds the markup in one buffer and, when asked, renders a pie chart to a file
 * whose name matches the img URL it wrote. Each severity's event list goes into a hidden div,
 * which is written inline and also collected in a second buffer stored in page scope. The setters
 * configure a run; doEndTag clears the device list afterwards.
 */
package com.melnoto.tags;

import com.melnoto.chart.ChartMetaData;
import com.melnoto.chart.jfree.JfreeChartConstants;
import com.melnoto.chart.jfree.JfreeChartInterface;
import com.melnoto.domain.Device;
import com.melnoto.domain.EventSummaryMetaData;
import com.melnoto.domain.EventSummaryTemplate;
import com.melnoto.domain.EventTemplate;
import com.melnoto.domain.ServerSetupMetaData;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.security.User;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.PathUtils;
import com.melnoto.utils.TimeUtils;

import java.awt.Color;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import org.jfree.util.Rotation;
import org.springframework.context.MessageSource;

public class ConsoleEventsTableTag extends TagSupport 
{

	private static final long serialVersionUID = 1L;
	
	/**
	 * When left null, doStartTag builds a one-element list from deviceId. doEndTag sets it back to
	 * null after each use.
	 */
	private List devices;
	private int deviceId;
	private int count1 = 1;
	private boolean showPieChart = false;
	private boolean showTitle = true;
	int cellSpacing = 1;
	/**
	 * Caps the rows listed in each severity's popup div; -1 means no cap, and 50 is also
	 * preselected in the limit dropdown.
	 */
	int limit = 50;
	boolean showLimitSelect = false;
	boolean showClearEventsLink = false;
	private String width = "";

	NumberFormat nf = NumberFormat.getInstance();

	public void setDevices(List devices) {
		this.devices = devices;
	}
	
	public void setShowPieChart( boolean showPieChart ) {
		this.showPieChart = showPieChart;	
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * String form of the tag attribute; a non-numeric value makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public void setDeviceId(String deviceIdStr) {
		this.deviceId = Integer.parseInt(deviceIdStr);
	}
	
	/**
	 * Any negative value is stored as -1, the value the listing loop in addDiv and the "all"
	 * dropdown option both treat as unlimited, so -5 becomes -1.
	 */
	public void setLimit( int limit ) {
		if( limit < 0 ) {
			limit = -1;
		}
		this.limit = limit;
	}

	/**
	 * Same normalisation as the int setter, after parsing; a non-numeric string throws
	 * NumberFormatException.
	 */
	public void setLimit( String limitStr ) {
		int lmt = Integer.parseInt(limitStr);
		if( lmt < 0 ) {
			lmt = -1;
		}
		this.limit = lmt;
	}

	public void setShowLimitSelect( boolean showLimitSelect ) {
		this.showLimitSelect = showLimitSelect;	
	}

	public void setShowClearEventsLink( boolean showClearEventsLink ) {
		this.showClearEventsLink = showClearEventsLink;	
	}
	

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	public void setCellSpacing(int cellSpacing) {
		this.cellSpacing = cellSpacing;
	}

	public void setWidth(String width) {
		this.width = width;
	}
	
	/**
	 * Returns SKIP_BODY on both paths, so any body of the tag is never evaluated. Output is
	 * written only when a summary is found.
	 */
	public int doStartTag()  throws JspTagException {

		//get the message source bean from spring
		MessageSource messages = (MessageSource) SpringApplicationContext.getBean("messageSource");
		
		EventSummaryTemplate eventSummaryTemplate = null;

		if( devices == null ) {
			devices = new ArrayList();
			devices.add(new Device(deviceId));
		}
		ServletRequest request = pageContext.getRequest();

		boolean isUserAdmin = false;

		try {
			
			// A missing userId parameter makes parseInt throw. So do a null user, a missing
			// session, or no sessionCurrentUser attribute. The catch turns every such case into a
			// non-admin view. Admin needs an isAdmin value of 1 or 7 and a userId equal to the
			// session user's id.
			int userId = Integer.parseInt(request.getParameter("userId"));
			User user = SecurityMetaData.getUser( userId );
			// the user the page names must be the one logged in
			if ((( user.getIsAdmin() == Integer.parseInt("1") ) || (user.getIsAdmin() == Integer.parseInt("7")))
					&& userId == ((User) pageContext.getSession().getAttribute("sessionCurrentUser")).getUserId())
				isUserAdmin = true;
		} catch (Exception e ) {
			isUserAdmin = false;
		}
		
		// A null summary ends the tag here with no output, and divBuffer2 is then not set in page
		// scope.
		eventSummaryTemplate = EventSummaryMetaData.getEventSummary(devices, true, limit, isUserAdmin);
		if( eventSummaryTemplate == null ) {
			return TagSupport.SKIP_BODY;
		}

		StringBuffer sb = new StringBuffer(); //table buffer
		StringBuffer sb1 = new StringBuffer(); //divbuffer
		// Five rows, one column: indexes 0 to 4 hold the critical, error, warning, info and debug
		// totals in the order the pie colours are listed.
		double[][] yData = new double[5][1];

		String widthAttr;
		// A literal "null" string is treated like an absent value, so the table gets no width
		// attribute instead of width="null".
		if( width == null || width.equals("") || width.equalsIgnoreCase("null") ) {
			widthAttr = "";
		} else {
			widthAttr = "width=\"" + width + "\"";
		}

		// Outer table; the title row, if any, comes first, then one content row holding the
		// optional chart cell and the summary cell.
		sb.append("<table class=\"titlewhite\" border=\"0\" cellspacing=\""+cellSpacing+"\" cellpadding=\"1\"  "+widthAttr+" summary=\"\">");

		if( showTitle ) {
			sb.append("<tr>\n");

			String pieString = "";
			// With the chart shown, the content row has two cells, so the title cell gets colspan
			// 2 to span both.
			if( showLimitSelect ) {
				if( showPieChart ) pieString = " align=\"left\" colspan=\"2\"";
				sb.append("<td class=\"titlewhitemed\" nowrap=\"nowrap\"" +pieString+">\n");
				sb.append("<table cellspacing=\"0\" cellpadding=\"0\" border=\"0\" width=\"100%\" summary=\"").append(messages.getMessage("console.events.table.summary", null, pageContext.getRequest().getLocale())).append("\">\n");
				sb.append("<tr>\n");
				sb.append("<td class=\"titlewhite\" nowrap=\"nowrap\" align=\"left\">&nbsp;").append(messages.getMessage("console.events.table.summary", null, pageContext.getRequest().getLocale())).append("&nbsp;</td>\n");
				sb.append("<td class=\"tabledata\" align=\"right\">\n");
				sb.append("<table cellspacing=\"0\" cellpadding=\"0\" border=\"0\" width=\"100%\"><tr><td class=\"titlewhite\" align=\"right\" summary=\"\">\n");
				sb.append("  <font size=\"-1\"><label for=\"eventLimit\">").append(messages.getMessage("console.events.table.limit", null, pageContext.getRequest().getLocale())).append("</label>:<select class=\"tabledata\" name=\"eventLimit\" id=\"eventLimit\">\n");
				// Only limits of 10, 25, 50, 100 and -1 get a selected option; any other value
				// leaves none marked.
				String selected = "";
				if (limit == 10) selected = "selected";
				sb.append("<option value=\"10\" "+selected+">").append(messages.getMessage("bexdrivesummary.report.10", null, pageContext.getRequest().getLocale())).append("</option>\n");
				selected = "";
				if (limit == 25) selected = "selected";
				sb.append("<option value=\"25\" "+selected+">").append(messages.getMessage("tags.select.25", null, pageContext.getRequest().getLocale())).append("</option>\n");
				selected = "";
				if (limit == 50) selected = "selected";
				sb.append("<option value=\"50\" "+selected+">").append(messages.getMessage("bexdrivesummary.report.50", null, pageContext.getRequest().getLocale())).append("</option>\n");
				selected = "";
				if (limit == 100) selected = "selected";
				sb.append("<option value=\"100\" "+selected+">").append(messages.getMessage("bexdrivesummary.report.100", null, pageContext.getRequest().getLocale())).append("</option>\n");
				selected = "";
				if (limit == -1) selected = "selected";
				sb.append("<option value=\"-1\" "+selected+">").append(messages.getMessage("smartfilersrm.netapp.filter.all", null, pageContext.getRequest().getLocale())).append("</option>\n");
				sb.append("</select></font>");
				sb.append("&nbsp;");

				// The clear link and the refresh button below call clearEvents() and
				// resetEventLimit(), so the page must define those script functions.
				if( showClearEventsLink ) {
					sb.append("&nbsp;&nbsp;<font size=\"-3\"><a href=\"javascript: clearEvents();\" class=\"light\">").append(messages.getMessage("console.events.table.clear", null, pageContext.getRequest().getLocale())).append("</a></font>&nbsp;");

				}
				sb.append("</td>\n");
				sb.append("<td align=\"left\" valign=\"middle\" width=\"0\" nowrap=\"nowrap\" class=\"titlewhite\">\n");
				sb.append("<a class=\"buttonDark\" href=\"#\" onclick=\"resetEventLimit();\"><span id=\"selectSize\">").append(messages.getMessage("button.refresh", null, pageContext.getRequest().getLocale())).append("</span></a>");
				sb.append("</td></tr></table></td>\n");
				sb.append("</tr>\n");
				sb.append("</table>\n");
				sb.append("</td>\n");
			} else {
				if( showPieChart ) pieString = " align=\"left\" colspan=\"2\"";
				sb.append("<td class=\"titlewhite\" nowrap=\"nowrap\"" +pieString+ " valign=\"middle\">&nbsp;").append(messages.getMessage("console.events.table.summary", null, pageContext.getRequest().getLocale())).append("&nbsp;</td>\n");
			}
			sb.append("</tr>\n");
		}	
		sb.append("<tr valign=\"middle\">\n"); //start content line
		// The same value names the file the chart is rendered to and appears in the img URL built
		// from it, which is why it is read once and reused.
		long now = ChartMetaData.nextChartTime();
		// URL under the context path's output folder, ending in the configured image format
		// suffix.
		String imgName =((HttpServletRequest) pageContext.getRequest()).getContextPath()+"/output/"+now+ServerSetupMetaData.getSSPValue("stChartImageFormat");

		String linkA = "<a href=\""+((HttpServletRequest) pageContext.getRequest()).getContextPath()+"/"+"EventMonitor.do?actionName=main"+"\">";
		String linkB = "</a>";
		String title = " title=\""+messages.getMessage("console.events.table.chart.title", null, pageContext.getRequest().getLocale())+"\"";

		// With a zero total, a fixed placeholder image is shown with no link to the event monitor
		// and no title. The chart block further down still renders when showPieChart is set.
		if( eventSummaryTemplate == null || eventSummaryTemplate.getSum() == 0 ) {
			imgName = ((HttpServletRequest) pageContext.getRequest()).getContextPath()+"/images/pie_no_data.png";
			linkA = "";
			linkB = "";
			title = "";
		}

		// Chart cell, fixed at 160 by 100 to match the size the chart is rendered at.
		if( showPieChart ) {

			sb.append("<td class=\"tabledata\" width=\"160\" height=\"100%\" align=\"center\">\n");
			sb.append("<table width=\"100%\" height=\"100%\" cellpadding=\"0\" cellspacing=\"1\" summary=\"\">\n");
			sb.append("<tr valign=\"middle\">"); //start content line
			sb.append("<td align=\"center\" height=\"100%\" class=\"tabledata\">\n");
			sb.append("<table width=\"100%\" height=\"100%\" cellpadding=\"0\" cellspacing=\"0\" summary=\"\">\n");
			sb.append("<tr>\n");
			sb.append("<td align=\"center\" valign=\"middle\">\n");

			sb.append(linkA);
			sb.append("<img src=\""+imgName+"\" width=\"160\" height=\"100\" border=\"0\"" +title+ " alt=\"\" title=\" Event Summary\">\n"); //chart cell
			sb.append(linkB);

			sb.append("</td>\n");
			sb.append("</tr>\n");
			sb.append("</table>");
			sb.append("</td>\n");

			sb.append("</tr>\n");
			sb.append("</table>\n");
			sb.append("</td>\n");
		}

		// Summary table: a header row, then five severity rows built by one repeated pattern.
		sb.append("<td class=\"tabledataemph\">\n");
		sb.append("<table border=\"0\" cellspacing=\"1\" cellpadding=\"3\"width=\"100%\" summary=\"\">");
//			start table 1 row 1

		sb.append("<tr align=\"center\"><th scope=\"col\" nowrap=\"nowrap\" class=\"tabledataemph\">").append(messages.getMessage("console.events.table.severity", null, pageContext.getRequest().getLocale())).append("</th>");
		sb.append("<th scope=\"col\" nowrap=\"nowrap\" class=\"tabledataemph\">").append(messages.getMessage("console.events.table.total", null, pageContext.getRequest().getLocale())).append("</th>");
		sb.append("<th scope=\"col\" nowrap=\"nowrap\" class=\"tabledataemph\">").append(messages.getMessage("console.events.table.ack", null, pageContext.getRequest().getLocale())).append("</th>");
		sb.append("<th scope=\"col\" nowrap=\"nowrap\" class=\"tabledataemph\">").append(messages.getMessage("console.events.table.age", null, pageContext.getRequest().getLocale())).append("</th>");
		sb.append("<th scope=\"col\" nowrap=\"nowrap\" class=\"tabledataemph\">").append(messages.getMessage("console.events.table.count", null, pageContext.getRequest().getLocale())).append("</th>");

		sb.append("</tr>");
//			end row 1

//			start row 2
		sb.append("<tr align=\"center\">");
		sb.append("<th scope=\"row\" nowrap=\"nowrap\" class=\"critical\" align=\"left\">").append(messages.getMessage("console.events.table.severity.critical", null, pageContext.getRequest().getLocale())).append("</th>");

		sb.append("<td nowrap=\"nowrap\" class=\"tabledata\" align=\"center\">");
		// A nonzero total becomes an anchor with id e1, and addDiv is called with the same name,
		// so its div gets id e1div. A total of 0 is shown as plain text but its div is still
		// built.
		String link1 = "";
		String link2 = "";
		if( eventSummaryTemplate.getCritical() > 0) {
			link1 = "<a id=\"e1\" onClick=\"newpop('e1');return false;\" name=\"e1\" href=\"javascript:void(0)\">";
			link2 = "</a>";
		}
		// Counts go through nf, a default-locale NumberFormat, so grouping follows the server's
		// locale, not the request's.
		sb.append(link1+nf.format(eventSummaryTemplate.getCritical())+link2);
		yData[0][0] = (double) eventSummaryTemplate.getCritical();
		addDiv( sb, sb1, eventSummaryTemplate.getCriticalEvents(), "e1", "critical", limit, messages );
		sb.append("</td>");
		sb.append("<td nowrap=\"nowrap\" class=\"tabledata\" align=\"center\">" +nf.format(eventSummaryTemplate.getCriticalAck())+ "</td>");
		sb.append("<td nowrap=\"nowrap\" class=\"tabledata\" align=\"center\">" +TimeUtils.getTimeString(eventSummaryTemplate.getCriticalAvgAge())+ "</td>");
		sb.append("<td nowrap=\"nowrap\" class=\"tabledata\" align=\"center\">" +nf.format(eventSummaryTemplate.getCriticalAvgCount())+ "</td>");
		sb.append("</tr>");
//			end row 2

//			start row 3
		sb.append("<tr align=\"left\"><th scope=\"row\" nowrap=\"nowrap\" class=\"error\">").append(messages.getMessage("console.events.table.severity.error", null, pageContext.getRequest().getLocale())).append("</th>");
		sb.append("<td nowrap=\"nowrap\" class=\"tabledata\" align=\"center\">");
		// Same pattern as the critical row, with id e2, yData index 1 and the error style on the
		// popup's number column.
		link1 = "";
		link2 = "";
		if( eventSummaryTemplate.getError() > 0) {
			link1 = "<a id=\"e2\" onClick=\"newpop('e2');return false;\" name=\"e2\" href=\"javascript:void(0)\">";
			link2 = "</a>";
		}
		yData[1][0] = (double) eventSummaryTemplate.getError();
		sb.append(link1+ nf.format(eventSummaryTemplate.getError())+link2);
		addDiv( sb, sb1, eventSummaryTemplate.getErrorEvents(), "e2", "error", limit, messages );
		sb.append("</td>");
		sb.append("<td nowrap=\"nowrap\" class=\"tabledata\" align=\"center\">" +nf.format(eventSummaryTemplate.getErrorAck())+ "</td>");
		sb.append("<td nowrap=\"nowrap\" class=\"tabledata\" align=\"center\">" +TimeUtils.getTimeString(eventSummaryTemplate.getErrorAvgAge())+ "</td>");
		sb.append("<td nowrap=\"nowrap\" class=\"tabledata\" align=\"center\">" +nf.format(eventSummaryTemplate.getErrorAvgCount())+"</td>");
		sb.append("</tr>");
//			end row 3

//			start row 4
		sb.append("<tr align=\"center\">");
		sb.append("<th scope=\"row\" nowrap=\"nowrap\" class=\"warning\" align=\"left\">").append(messages.getMessage("console.events.table.severity.warning", null, pageContext.getRequest().getLocale())).append("</th>");
		sb.append("<td nowrap=\"nowrap\" class=\"tabledata\" align=\"center\">");
		// Warning row: id e3, yData index 2.
		link1 = "";
		link2 = "";
		if( eventSummaryTemplate.getWarning() > 0) {
			link1 = "<a id=\"e3\" onClick=\"newpop('e3');return false;\" name=\"e3\" href=\"javascript:void(0)\">";
			link2 = "</a>";
		}
		yData[2][0] = (double) eventSummaryTemplate.getWarning();
		sb.append(link1+nf.format(eventSummaryTemplate.getWarning())+link2);
		addDiv( sb, sb1, eventSummaryTemplate.getWarningEvents(), "e3", "warning", limit, messages );
		sb.append("</td>");
		sb.append("<td nowrap=\"nowrap\" class=\"tabledata\" align=\"center\">" +nf.format(eventSummaryTemplate.getWarningAck())+ "</td>");
		sb.append("<td nowrap=\"nowrap\" class=\"tabledata\" align=\"center\">" +TimeUtils.getTimeString(eventSummaryTemplate.getWarningAvgAge())+"</td>");
		sb.append("<td nowrap=\"nowrap\" class=\"tabledata\" align=\"center\">" +nf.format(eventSummaryTemplate.getWarningAvgCount())+ "</td>");
		sb.append("</tr>");
//			end row 4

//			start row 5
		sb.append("<tr align=\"left\"><th scope=\"row\" nowrap=\"nowrap\" class=\"information\">").append(messages.getMessage("console.events.table.severity.info", null, pageContext.getRequest().getLocale())).append("</th>");
		sb.append("<td nowrap=\"nowrap\" class=\"tabledata\" align=\"center\">");
		// Info row: id e4, yData index 3, popup style information.
		link1 = "";
		link2 = "";
		if( eventSummaryTemplate.getInfo() > 0) {
			link1 = "<a id=\"e4\" onClick=\"newpop('e4');return false;\" name=\"e4\" href=\"javascript:void(0)\">";
			link2 = "</a>";
		}
		yData[3][0] = (double) eventSummaryTemplate.getInfo();
		sb.append(link1+nf.format(eventSummaryTemplate.getInfo())+link2);
		addDiv( sb, sb1, eventSummaryTemplate.getInfoEvents(), "e4", "information", limit, messages );
		sb.append("</td>");
		sb.append("<td nowrap=\"nowrap\" class=\"tabledata\" align=\"center\">" +nf.format(eventSummaryTemplate.getInfoAck())+ "</td>");
		sb.append("<td nowrap=\"nowrap\" class=\"tabledata\" align=\"center\">" +TimeUtils.getTimeString(eventSummaryTemplate.getInfoAvgAge())+"</td>");
		sb.append("<td nowrap=\"nowrap\" class=\"tabledata\" align=\"center\">" +nf.format(eventSummaryTemplate.getInfoAvgCount())+"</td>");
		sb.append("</tr>");
//			end row 5

//			start row 6
		sb.append("<tr align=\"left\"><th scope=\"row\" nowrap=\"nowrap\" class=\"debug\">").append(messages.getMessage("console.events.table.severity.debug", null, pageContext.getRequest().getLocale())).append("</th>");
		sb.append("<td nowrap=\"nowrap\" class=\"tabledata\" align=\"center\">");
		// Debug row: id e5, yData index 4.
		link1 = "";
		link2 = "";
		if( eventSummaryTemplate.getDebug() > 0) {
			link1 = "<a id=\"e5\" onClick=\"newpop('e5');return false;\" name=\"e5\" href=\"javascript:void(0)\">";
			link2 = "</a>";
		}
		yData[4][0] = (double) eventSummaryTemplate.getDebug();
		sb.append(link1+nf.format(eventSummaryTemplate.getDebug())+link2);
		addDiv( sb, sb1, eventSummaryTemplate.getDebugEvents(), "e5", "debug", limit, messages );
		sb.append("</td>");
		sb.append("<td nowrap=\"nowrap\" class=\"tabledata\" align=\"center\">" +nf.format(eventSummaryTemplate.getDebugAck())+ "</td>");
		sb.append("<td nowrap=\"nowrap\" class=\"tabledata\" align=\"center\">" +TimeUtils.getTimeString(eventSummaryTemplate.getDebugAvgAge())+ "</td>");
		sb.append("<td nowrap=\"nowrap\" class=\"tabledata\" align=\"center\">" +nf.format(eventSummaryTemplate.getDebugAvgCount())+"</td>");
		sb.append("</tr>");
//			end row 6
		sb.append("</table>"); //table 1
		sb.append("</td></tr></table>");

		// By now sb1 holds all five divs in severity order, so the page can read them under
		// divBuffer2 as well as from their inline copies.
		pageContext.setAttribute( "divBuffer2", sb1, PageContext.PAGE_SCOPE);

		if( showPieChart ) {

			// Colours match yData order; the fifth slice, debug, takes the colour at index 9.
			Color[] colors = {ServerConstants.COLORS[0],
					ServerConstants.COLORS[1],
					ServerConstants.COLORS[2],
					ServerConstants.COLORS[3],
					ServerConstants.COLORS[9]};

			String[] sectionLabels = new String[yData.length];

			// The 5×1 array goes through convertYdata to get the one-dimensional array that
			// setDataSource takes.
			double[] yData1 = JfreeChartConstants.convertYdata(yData);
			// The file name is built from the same now as imgName, so the img tag already in sb
			// points at the file rendered here.
			JfreeChartInterface pieChart = ChartMetaData.getJFreeChart(4, now+".png", PathUtils.getOutputPath() );

			pieChart.includeLegend(false);
			pieChart.setDataSource( yData1, sectionLabels );
			pieChart.setPieDirection(Rotation.ANTICLOCKWISE);
			pieChart.setPieStartAngle(45);
			pieChart.setPieLinkLabelsVisible(false);
			pieChart.setPieSectionColors(colors);
			pieChart.setChartSize(160,100);
			pieChart.setInsets(-5,-40,-5,-40);
			pieChart.setInteriorGap(.1d);
			pieChart.renderChart();

		}

		// The whole table is written in one call only after the chart file exists. A writer
		// IOException is rethrown as JspTagException.
		try {
			JspWriter out = pageContext.getOut();
			out.write(sb.toString());
		} catch (IOException e) {
			throw new JspTagException("JspWriter not there: " + e);
		}

		return TagSupport.SKIP_BODY;
	}

	/**
	 * Without this reset, the next use of this handler instance with no devices attribute would
	 * reuse the previous list instead of building one from deviceId.
	 */
	public int doEndTag() throws JspTagException 
	{
		//clear the device list for the next use of the tag
		devices = null;
		return Tag.EVAL_PAGE;
	}
	
	/**
	 * Builds one severity's hidden div and appends it to sb1. It then copies just that new part
	 * into sb, so the div appears both in the count cell and in the shared buffer.
	 */
	private void addDiv( StringBuffer sb, StringBuffer sb1, List templates, String name, String style, int limit, MessageSource messages ) {

		// Start offset of this call's div in sb1, used at the end so earlier severities' divs are
		// not copied into sb again.
		int divStart = sb1.length();
		sb1.append("<div id=\""+name+"div\" style=\"VISIBILITY: hidden; POSITION: absolute;\">");
		sb1.append("<table class=\"titlewhite\" border=\"0\" cellspacing=\"1\" cellpadding=\"0\" summary=\"\">");
		sb1.append("<tr><td><table class=\"tabledataemph\" border=\"0\" cellspacing=\"1\" cellpadding=\"3\" summary=\"\">");


//			start table 2 title
		sb1.append("<tr align=\"center\">");
		sb1.append("<td class=\"tabledataemph\" nowrap=\"nowrap\" align=\"center\">#</td>");
		sb1.append("<th scope=\"col\" class=\"tabledataemph\" nowrap=\"nowrap\" align=\"center\">").append(messages.getMessage("console.events.table.resourcename", null, pageContext.getRequest().getLocale())).append("</th>");
		sb1.append("<th scope=\"col\" class=\"tabledataemph\" nowrap=\"nowrap\">").append(messages.getMessage("console.events.table.description", null, pageContext.getRequest().getLocale())).append("</th>");
		sb1.append("<th scope=\"col\" class=\"tabledataemph\" nowrap=\"nowrap\" align=\"center\">").append(messages.getMessage("console.events.table.ack", null, pageContext.getRequest().getLocale())).append("</th>");
		sb1.append("<th scope=\"col\" class=\"tabledataemph\" nowrap=\"nowrap\" align=\"center\">").append(messages.getMessage("console.events.table.timesince", null, pageContext.getRequest().getLocale())).append("</th>");
		sb1.append("<th scope=\"col\" class=\"tabledataemph\" nowrap=\"nowrap\" align=\"center\">").append(messages.getMessage("console.events.table.occurrences", null, pageContext.getRequest().getLocale())).append("</th>");


		sb1.append("</tr>");
//			end title

		Iterator it = templates.iterator();
		EventTemplate et;
		// One-based row number shown in the # column; it also drives the limit check.
		int count = 1;

//			start table 2 data
		while( it.hasNext() && (count <=limit || limit == -1 )) {
			// Loop trace with limit 10 and 25 events: rows 1 to 10 are written, count reaches 11,
			// the note row is added and the loop stops. With limit 0 no rows are written; with -1
			// every event is listed with no note.
			et = (EventTemplate) it.next();
			sb1.append("<tr>");
			sb1.append("<td class=\""+ style +"\" nowrap=\"nowrap\" align=\"center\">" + count + "</td>");
			sb1.append("<td class=\"tabledata\" nowrap=\"nowrap\"><a href=\""+((HttpServletRequest) pageContext.getRequest()).getContextPath()+"/"+"EventMonitor.do?actionName=main"+"&deviceId="+et.getDeviceId()+"\">" +escapeHtml(et.getHostName())+ "</a></td>");
			sb1.append("<td class=\"tabledata\" nowrap=\"nowrap\">");

			// the description is written by document.write, so it is escaped for HTML and then for the JS string
			sb1.append("<script>document.write( trimString(\""+escapeJs(escapeHtml(et.getBriefDesc()))+"\", "+ 25 +") )</script>");
			sb1.append("</td>");

			int ack = et.getAck();

			String img = "icon_x.gif";
			// Only an ack value of exactly 1 shows the check image; any other value shows the
			// cross.
			if( ack == 1 ) {
				img = "check.png";
			}

			sb1.append("<td class=\"tabledata\" nowrap=\"nowrap\" align=\"center\"><img src=\""+((HttpServletRequest) pageContext.getRequest()).getContextPath()+"/images/"+img+"\" width=\"17\" height=\"16\" alt=\"\"></td>");
			sb1.append("<td class=\"tabledata\" nowrap=\"nowrap\" align=\"center\">" + TimeUtils.getTimeString(et.getTimeSinceLast()) + "</td>");
			// The span is time since first minus time since last, the gap between first and latest
			// occurrence; values 3600 and 600 give 3000 to getTimeString.
			sb1.append("<td class=\"tabledata\" nowrap=\"nowrap\" align=\"left\">&nbsp;" + nf.format(et.getOccurences()) + " over " + TimeUtils.getTimeString( et.getTimeSinceFirst() - et.getTimeSinceLast())+ "</td>");
			sb1.append("</tr>");
			count++;
			count1++;
			// Fires once, right after the row that pushes count past a non-negative limit. It
			// passes the limit as the message argument, so with limit 10 the note follows the
			// tenth row.
			if( count > limit && limit > -1 ) {
				sb1.append("<tr>");
				sb1.append("<td class=\""+ style +"\" colspan=\"6\" nowrap=\"nowrap\" align=\"left\">");
				sb1.append(messages.getMessage("console.events.table.limit.note", new Object[]{new Integer(limit)}, pageContext.getRequest().getLocale()));
				sb1.append("</td></tr>");
			}
		}
	

		sb1.append("</table></td></tr></table></div>");
		// Copies only the text appended since divStart, which is this severity's complete div.
		sb.append(sb1.substring(divStart));
	}

	/**
	 * String.valueOf turns a null into the text "null". Ampersands are replaced first so the
	 * entities added by later replacements are not escaped again.
	 */
	private static String escapeHtml( Object value ) {
		String s = String.valueOf(value);
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * Backslashes are doubled first so the backslashes added before quotes and line breaks are not
	 * doubled themselves; "a\"b" becomes a\\\"b.
	 */
	private static String escapeJs( String s ) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n");
	}

}
