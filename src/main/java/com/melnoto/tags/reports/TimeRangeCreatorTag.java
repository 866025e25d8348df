/*
 * Implements a JSP tag that writes a time-range select for a report template, resolving option
 * labels from the Spring "messageSource" bean in US English. Two specific template ids get the
 * forward-looking NEXT_SEQUENCE. Every other template gets LAST_SEQUENCE, with an optional CURRENT
 * option first. Each option's class carries its "start/end" milliseconds from TimeRangeType.
 */
package com.melnoto.tags.reports;

import com.melnoto.domain.ReportTemplate;
import com.melnoto.spring.SpringApplicationContext;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.ResourceBundleMessageSource;

public class TimeRangeCreatorTag extends TagSupport {

	private static final Log LOG = LogFactory.getLog("profiler");

	private ReportTemplate reportTemplate;
	private String timeRange;
	/**
	 * The bean is fetched when each tag instance is created, so the Spring context must already be
	 * up at that point.
	 */
	private ResourceBundleMessageSource messageSource = (ResourceBundleMessageSource) SpringApplicationContext
			.getBean("messageSource");
	/**
	 * The defaults give id="" and name="timeRange" unless the page sets these attributes.
	 */
	private String selectId = "";
	private String selectName = "timeRange";

	
	public String getSelectId() {
		return selectId;
	}

	public void setSelectId(String selectId) {
		this.selectId = selectId;
	}

	public String getSelectName() {
		return selectName;
	}

	public void setSelectName(String selectName) {
		this.selectName = selectName;
	}

	public ReportTemplate getReportTemplate() {
		return reportTemplate;
	}

	public void setReportTemplate(ReportTemplate reportTemplate) {
		this.reportTemplate = reportTemplate;
	}

	public String getTimeRange() {
		return timeRange;
	}

	public void setTimeRange(String timeRange) {
		this.timeRange = timeRange;
	}

	/**
	 * IO failures are logged and rethrown as JspException; EVAL_PAGE lets the rest of the page
	 * continue.
	 */
	@Override
	public int doEndTag() throws JspException {
		String selectElementHtml = generateTimeRangeSelectElementHtml();
		try {
			pageContext.getOut().write(selectElementHtml);
		} catch (IOException e) {
			LOG.error("TimeRangeCreatorTag :", e);
			throw new JspException(e);
		}
		return EVAL_PAGE;
	}

	/**
	 * Creates html, that represents select element with options, depending on
	 * {@code reportTemplate} type
	 * 
	 * @return select html element with options
	 */
	public String generateTimeRangeSelectElementHtml() {
		if (reportTemplate == null)
			throw new NullPointerException(
					"TimeRangeCreatorTag: reportTemplate is null");
		TimeRangeType[] typeSequence;
		StringBuilder options = new StringBuilder();
		String requestedTimeRange = timeRange;
		// Only these two template ids take the forward-looking list; with no requested value,
		// "next24hours" is preselected.
		if (reportTemplate.getTemplateId() == 1205487250
				|| reportTemplate.getTemplateId() == 1205490604) {
			// The default is written into the field for this call only; the requested value is
			// restored before returning.
			if (timeRange == null) {
				timeRange = TimeRangeType.NEXT_24_HOURS.getTimeRangeValue();
			}
			typeSequence = TimeRangeType.NEXT_SEQUENCE;
			createOptions(options, typeSequence);
		} else {
			// The CURRENT option comes first and is marked selected when timeRange names it.
			if (reportTemplate.hasCurrentData()) {
				String message = messageSource.getMessage(
						TimeRangeType.CURRENT.getMessage(), null, Locale.US);
				options.append(SelectElementTypeUtils.replaceArgumentsForOptionElement(
						TimeRangeType.CURRENT.getTimeRangeValue(),
						TimeRangeType.CURRENT.getTimeRangeValue().equals(timeRange) ? "selected" : "",
						message, TimeRangeType.CURRENT.getStartEndTime()));
			}
			// Defaulting happens after the CURRENT option is built, so a null timeRange selects
			// "24" (LAST_24_HOURS) and leaves CURRENT unselected.
			if (timeRange == null) {
				timeRange = TimeRangeType.LAST_24_HOURS.getTimeRangeValue();
			}
			typeSequence = TimeRangeType.LAST_SEQUENCE;
			createOptions(options, typeSequence);
		}
		// Restoring the field means a later call on the same instance starts again from the
		// requested value, not from the default.
		timeRange = requestedTimeRange;
		return SelectElementTypeUtils.replaceArgumentsForSelectElement(selectId, selectName, options.toString());
	}

	/**
	 * Creates html, that represents option elements, that consist of
	 * typeSequence
	 * 
	 * @param options
	 * @param typeSequence
	 *            option elements sequence
	 */
	private void createOptions(StringBuilder options, TimeRangeType[] typeSequence) {
		// Options follow the array order, and at most one of them matches timeRange, because the
		// value strings within each sequence differ.
		for (TimeRangeType type : typeSequence) {
			String selected = "";
			if (type.getTimeRangeValue().equals(timeRange)) {
				selected = "selected";
			}
			String message = messageSource.getMessage(type.getMessage(), null,
					Locale.US);
			options.append(SelectElementTypeUtils
					.replaceArgumentsForOptionElement(
							type.getTimeRangeValue(), selected, message, type.getStartEndTime()));
		}
	}
}
