/*
 * Builds a Host Events table that groups event templates by operating system, with one row per OS
 * showing its event count, and writes it to the JSP output. For each OS it also builds a hidden
 * div that lists that OS's events by severity. These divs collect in a second buffer, stored as
 * the page attribute "divBuffer3". Each count is a link that calls newpop with the OS name, and
 * each div id is the OS name plus "div". doStartTag sorts the list and walks it once to find where
 * each group ends, calling addDiv for every finished group; the two escape helpers handle every
 * value placed into HTML or script text.
 */
package com.melnoto.tags;

import com.melnoto.domain.EventTemplate;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.TimeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.springframework.context.MessageSource;

public class EventsByOsTag extends TagSupport
{

	/**
	 * Set by the tag attribute and sorted in place, so the caller's list order changes.
	 */
	private List events;

	private int count1 = 1;

	public void setEvents(List events)
	{
		this.events = events;
	}

	public int doStartTag() throws JspTagException
	{
		// First need to sort Events List
		Collections.sort(events, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				// order by OS
				EventTemplate templateA = (EventTemplate) a;
				EventTemplate templateB = (EventTemplate) b;
				String osA = templateA.getOs();
				String osB = templateB.getOs();
				// Case-sensitive lexical order puts events of the same OS next to each other,
				// which the grouping loop depends on; a null OS throws here.
				return osA.compareTo(osB);
			}
		});

		StringBuffer sb = new StringBuffer();
		StringBuffer sb1 = new StringBuffer();

		sb.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"1\" bgcolor=\"#000000\"  width=\"100%\" summary=\"\">");
		sb.append("<tr align=\"center\">\n");
		sb.append("<td class=\"titlewhite\" nowrap>&nbsp;Host Events&nbsp;</td>\n");
		sb.append("</tr>\n<tr>\n<td bgcolor=\"#000000\">\n");
		sb
				.append("<table border=\"0\" cellspacing=\"1\" cellpadding=\"3\" bgcolor=\"#E2E1D4\" width=\"100%\" summary=\"\">");
		sb.append("<tr>");
		sb.append("<td class=\"tabledataemph\" nowrap align=\"center\"> Host </td>");
		sb.append("<td class=\"tabledataemph\" nowrap align=\"center\"> Events </td>");
		sb.append("</tr>");

		// now write the results
		if (events.size() == 0)
		{
			sb.append("<tr>");
			sb.append("<td class=\"tabledata\" nowrap align=\"center\"> n/a </td>");
			sb.append("<td class=\"tabledata\" nowrap align=\"center\"> 0 </td>");
			sb.append("</tr>");
		}

		int counter = 0;
		// A closing entry after the last event makes the loop write the last OS's row.
		List rows = new ArrayList(events);
		// Only the copy gets this entry, so events stays unchanged. The entry starts a group of
		// its own that no row is ever written for.
		rows.add(new EventTemplate(null, null, null, 0, 0, 0, 0, "", 0));
		Iterator it = rows.iterator();
		// "-1" marks that no group has started yet, so the first event only opens a group.
		String curOs = "-1";
		int c = 1;
		EventTemplate temp;
		List templates = new ArrayList();

		// go through loop creating row for each group
		if (events.size() == 1)
		{
			// A single event gets its row and div written directly with a count of 1, outside the
			// grouping loop.
			EventTemplate et = (EventTemplate) events.get(0);
			counter = 1;
			String os = et.getOs();
			// An empty OS name is shown, linked and used in the div id as "Undefined".
			if (os.equals(""))
			{
				os = "Undefined";
			}
			sb.append("<tr>");
			sb.append("<td class=\"tabledata\" nowrap align=\"center\"> " + escapeHtml(os) + " </td>");

			String link1 = "";
			String link2 = "";

			// The OS is JS-escaped first and HTML-escaped second, because the browser decodes the
			// attribute's entities before running the onClick script.
			link1 = "<a id=\"" + escapeHtml(os) + "\" onClick=\"newpop('" + escapeHtml(escapeJs(os)) + "');return false;\" name=\"" + escapeHtml(os) + "\" href=\"javascript:void(0)\">";
			link2 = "</a>";

			sb.append("<td class=\"tabledata\" nowrap align=\"center\"> " + link1 + counter + link2 + " </td>");
			sb.append("</tr>");
			templates.add(et);
			addDiv(sb1, templates, os);
		}
		else
		{

			while (it.hasNext())
			{
				temp = (EventTemplate) it.next();
				// The it.hasNext() test sends the closing entry to the else branch even when its
				// OS matches, so the last group is always flushed. Trace: Linux, Linux, Windows
				// writes a Linux row of 2 when Windows arrives, and a Windows row of 1 when the
				// closing entry arrives.
				if (temp.getOs().equals(curOs) && it.hasNext())
				{
					counter++;
					templates.add(temp);
				}
				else if (temp.getOs().equals(curOs) && it.hasNext())
				{
					// do nothing
				}
				else
				{
					// if not first time we need to write row results and
					// restart row creation
					if (curOs.equals("-1") == false)
					{
						String os = curOs;
						if (os.equals(""))
						{
							os = "Undefined";
						}
						sb.append("<tr>");
						sb.append("<td class=\"tabledata\" nowrap align=\"center\"> " + escapeHtml(os) + " </td>");

						String link1 = "";
						String link2 = "";

						if (counter > 0)
						{
							link1 = "<a id=\"" + escapeHtml(os) + "\" onClick=\"newpop('" + escapeHtml(escapeJs(os)) + "');return false;\" name=\"" + escapeHtml(os) + "\" href=\"javascript:void(0)\">";
							link2 = "</a>";
						}

						sb.append("<td class=\"tabledata\" nowrap align=\"center\"> " + link1 + counter + link2 + " </td>");

						sb.append("</tr>");

						// The div takes the group's events before templates is replaced with a new
						// list for the next OS.
						addDiv(sb1, templates, os);
						templates = new ArrayList();
					}
					// now this is the new event (of the next os)
					curOs = temp.getOs();
					counter = 1;
					templates.add(temp);
				}
			}
		}

		sb.append("</table></td></tr></table>");

		// Only the table is written to the output here; the divs stay in this attribute for the
		// page to use.
		pageContext.setAttribute("divBuffer3", sb1, PageContext.PAGE_SCOPE);

		try
		{
			JspWriter out = pageContext.getOut();
			out.write(sb.toString());
		}
		catch (IOException e)
		{
			throw new JspTagException("JspWriter not there: " + e);
		}

		return SKIP_BODY;
	}

	public int doEndTag() throws JspTagException
	{
		return EVAL_PAGE;
	}

	/**
	 * Appends one hidden, absolutely positioned div, with the escaped name plus "div" as its id,
	 * that holds a numbered table of the given events. Headers are looked up through the Spring
	 * "messageSource" bean for the request locale, and templates is sorted in place.
	 */
	private void addDiv(StringBuffer sb1, List templates, String name)
	{
		MessageSource messages = (MessageSource) SpringApplicationContext.getBean("messageSource");

		String hostName = messages.getMessage("groups.console.hostName", null, pageContext.getRequest().getLocale());
		String desc = messages.getMessage("console.events.table.description", null, pageContext.getRequest().getLocale());
		String ackstr = messages.getMessage("table.header.status", null, pageContext.getRequest().getLocale());
		String lasttime = messages.getMessage("table.header.lastTimeStamp", null, pageContext.getRequest().getLocale());
		String occurrences = messages.getMessage("console.events.table.occurrences", null, pageContext.getRequest().getLocale());

		sb1.append("<div id=\"" + escapeHtml(name) + "div\" style=\"VISIBILITY: hidden; POSITION: absolute; BACKGROUND-COLOR: #cccccc\">");
		sb1
				.append("<table border=\"0\" cellspacing=\"1\" cellpadding=\"0\" bgcolor=\"#000000\" summary=\"\">");
		sb1
				.append("<tr><td><table border=\"0\" cellspacing=\"1\" cellpadding=\"3\" bgcolor=\"#E2E1D4\" summary=\"\">");
		sb1.append("<tr align=\"center\">");
		sb1.append("<td class=\"tabledataemph\" nowrap align=\"center\">#</td>");
		sb1.append("<th scope=\"col\" class=\"tabledataemph\" nowrap align=\"center\">" + hostName + "</th>");
		sb1.append("<th scope=\"col\" class=\"tabledataemph\" nowrap>" + desc + "</th>");
		sb1.append("<th scope=\"col\" class=\"tabledataemph\" nowrap align=\"center\">" + ackstr + "</th>");
		sb1.append("<th scope=\"col\" class=\"tabledataemph\" nowrap align=\"center\">" + lasttime + "</th>");
		sb1.append("<th scope=\"col\" class=\"tabledataemph\" nowrap align=\"center\">" + occurrences + "</th>");
		sb1.append("</tr>");

		// Severity rank is Critical, Error, Warning, Information, Debug, then anything else.
		// Within one severity, a smaller timeSinceLast comes first.
		Collections.sort(templates, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				EventTemplate templateA = (EventTemplate) a;
				EventTemplate templateB = (EventTemplate) b;
				// first sort by severity
				if (templateA.getSeverity().equals(templateB.getSeverity()))
				{
					if (templateA.getTimeSinceLast() < templateB.getTimeSinceLast())
						return -1;
					else if (templateA.getTimeSinceLast() > templateB.getTimeSinceLast())
						return 1;
					else
						return 0;
				}
				else if (templateA.getSeverity().equals("Critical"))
					return -1;
				else if (templateB.getSeverity().equals("Critical"))
					return 1;
				else if (templateA.getSeverity().equals("Error"))
					return -1;
				else if (templateB.getSeverity().equals("Error"))
					return 1;
				else if (templateA.getSeverity().equals("Warning"))
					return -1;
				else if (templateB.getSeverity().equals("Warning"))
					return 1;
				else if (templateA.getSeverity().equals("Information"))
					return -1;
				else if (templateB.getSeverity().equals("Information"))
					return 1;
				else if (templateA.getSeverity().equals("Debug"))
					return -1;
				else
					return 1;
			}
		});

		Iterator it = templates.iterator();
		int count = 1;
		while (it.hasNext())
		{
			EventTemplate et = (EventTemplate) it.next();
			sb1.append("<tr>");
			// Numbering restarts at 1 in each div, and the escaped severity string becomes the
			// cell's CSS class.
			sb1.append("<td class=\"" + escapeHtml(et.getSeverity()) + "\" nowrap align=\"center\">" + count + "</td>");
			sb1.append("<td class=\"tabledata\" nowrap><a href=\"EventMonitor.do?actionName=main&deviceId=" + escapeHtml(et.getDeviceId()) + "\">"
					+ escapeHtml(et.getHostName()) + "</a></td>");
			sb1.append("<td class=\"tabledata\" nowrap>");
			// The description is HTML-escaped because document.write output is parsed as markup,
			// then JS-escaped for the quoted string literal. After the HTML step no raw < remains,
			// so the text cannot close the script element. trimString receives 25 as its second
			// argument.
			sb1.append("<script>" + "document.write( trimString(\"" + escapeJs(escapeHtml(et.getBriefDesc())) + "\", " + 25 + ") )" + "</script>");
			sb1.append("</td>");
			int ack = et.getAck();
			String img = "icon_x.gif";
			// An ack value of 1 shows the check image; any other value shows the x icon.
			if (ack == 1)
				img = "check.png";
			sb1.append("<td class=\"tabledata\" nowrap align=\"center\">"
					+ "<img src=\"" + ((HttpServletRequest) pageContext.getRequest()).getContextPath() + "/images/" + img + "\" width=\"17\" height=\"16\">"
					+ "</td>");
			sb1.append("<td class=\"tabledata\" nowrap align=\"center\">" + TimeUtils.getTimeString(et.getTimeSinceLast()) + "</td>");
			// The span is timeSinceFirst minus timeSinceLast, e.g. 3600 and 600 pass 3000 to
			// TimeUtils.getTimeString.
			sb1.append("<td class=\"tabledata\" nowrap align=\"center\">" + et.getOccurences() + " over "
					+ TimeUtils.getTimeString(et.getTimeSinceFirst() - et.getTimeSinceLast()) + "</td>");
			sb1.append("</tr>");
			count++;
			count1++;
		}

		sb1.append("</table></td></tr></table></div>");
	}

	/**
	 * String.valueOf turns null into the text "null". The five characters that can end an
	 * attribute or start markup become entities, e.g. a<b becomes a&lt;b.
	 */
	private static String escapeHtml(Object value)
	{
		String s = String.valueOf(value);
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char ch = s.charAt(i);
			switch (ch)
			{
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(ch);
			}
		}
		return out.toString();
	}

	private static String escapeJs(String s)
	{
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char ch = s.charAt(i);
			switch (ch)
			{
				case '\\': out.append("\\\\"); break;
				case '"': out.append("\\\""); break;
				case '\'': out.append("\\'"); break;
				case '\n': out.append("\\n"); break;
				case '\r': out.append("\\r"); break;
				case '<': out.append("\\u003C"); break;
				case '>': out.append("\\u003E"); break;
				case '&': out.append("\\u0026"); break;
				default: out.append(ch);
			}
		}
		return out.toString();
	}
}
