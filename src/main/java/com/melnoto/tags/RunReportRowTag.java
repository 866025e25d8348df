/*
 * JSP tag that writes one table row holding a label and a multi-select list. The list's values
 * come from a request attribute stored under the tag's title, and entries found in selectedValues
 * are marked as selected. setTitle derives the plural used in the "All" option and in the empty
 * message, so it has to run before doStartTag. doStartTag rewrites title for the Exclude ExitCode
 * case and turns its spaces into underscores before using it as the select's name and id.
 */
package com.melnoto.tags;

import com.melnoto.domain.reporter.ReporterMetaData;
import com.melnoto.servlets.ServerConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class RunReportRowTag extends TagSupport
{

	private String title;
	private String titlePlural;
	private List selectedValues;

	/**
	 * "Status" stays as it is, "Severity" becomes "Severities" and "Device" becomes "Devices"; a
	 * null title fails on endsWith.
	 */
	public void setTitle(String title)
	{
		this.title = title;
		if (title.endsWith("s"))
			titlePlural = title;
		else if (title.endsWith("y"))
				titlePlural = title.substring(0, title.length() - 1) + "ies";
		else
			titlePlural = title + "s";

	}

	public String getTitle()
	{
		return title;
	}

	public void setSelectedValues(List selectedValues)
	{
		this.selectedValues = selectedValues;
	}

	public List getSelectedValues()
	{
		return this.selectedValues;
	}

	/** Start the tag */
	public int doStartTag() throws JspTagException
	{
		StringBuffer sb = new StringBuffer();

		// The label shows the title as given, before the rewrites below.
		sb.append("<tr><td align=\"right\" class=\"tabledataemph\" nowrap><b>" + title
				+ ":&nbsp;</b></td><td class=\"tabledata\">");

		// The match ignores case, but the plural is cut by length, so "Exclude ExitCodes" becomes
		// "ExitCodes".
		if (title.equalsIgnoreCase("Exclude ExitCode"))
		{
			title = "ExitCode";
			titlePlural = titlePlural.substring("Exclude ".length());


		}

		ServletRequest request = pageContext.getRequest();
		String onChange = "";

		// The attribute is read before spaces become underscores, so its name has to match the
		// title's spacing.
		List values = (List) request.getAttribute(title);

		if (selectedValues == null) selectedValues = new ArrayList();
		Iterator seliter = null;

		if ((values == null) || (values.size() == 0))
			sb.append("No " + titlePlural.replace('_', ' ') + " available.");
		else
		{

			title = title.replace(' ', '_');

			sb.append("<label for=\"rpt" + title + "\" style=\"display:none;\">"+title+"</label>");
			sb.append("<select name=\"" + title + "\" size=\"6\" multiple " + onChange
					+ " id=\"rpt" + title + "\">");

			Iterator iter = values.iterator();
			String selected;
			String currentValue;
			String currentText;

			// The first option carries the fixed value all_values and is never marked as selected.
			sb.append("<option value=\"" + "all_values" + "\">" +
					"All " + titlePlural.replace('_', ' ') + "</option>");
			while (iter.hasNext())
			{
				selected = "";
				currentValue = (String) iter.next();
				// Comparison uses the raw value, before cleanForXML, so the selected entries must
				// match the stored strings exactly.
				if (selectedValues.size() > 0)
				{
					seliter = selectedValues.iterator();
					while (seliter.hasNext())
					{
						if (currentValue.equals((String) seliter.next()))
						{
							selected = "selected";
							break;
						}
					}
				}

				currentValue = ReporterMetaData.cleanForXML(currentValue);

				currentText = currentValue;
				if (title.equals("Severity"))
				{
					// The value is a 1-based index into SEVS_LIST: "3" shows SEVS_LIST[2], and
					// text that is not a number throws NumberFormatException.
					currentText = ServerConstants.SEVS_LIST[Integer.parseInt(currentValue) - 1];
				}

				sb.append("<option value=\"" + currentValue + "\" " + selected + ">"
						+ currentText + "</option>");
			}

			sb.append("</select>");
		}

		sb.append("</td></tr>");

		try
		{
			JspWriter out = pageContext.getOut();
			out.write(sb.toString());
			return SKIP_BODY;
		}
		catch (IOException e)
		{
			throw new JspTagException("JspWriter not there: " + e);
		}
	}

	public int doEndTag() throws JspTagException
	{
		return EVAL_PAGE;
	}

}
