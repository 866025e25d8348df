/*
 * Implements a JSP tag that writes a select element for one date or time part of a report range.
 * The element's name is looked up among the enum's lowercase names, the lookup picks the option
 * labels and values from ServerConstants, and the option equal to measurementValue is marked
 * selected. The HTML comes from the templates in SelectElementTypeUtils and is written at the end
 * tag.
 */
package com.melnoto.tags.reports;

import com.melnoto.servlets.ServerConstants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SelectElementCreatorTag extends TagSupport {
	private static final Log LOG = LogFactory.getLog("profiler");
	/**
	 * These are the keys of the two-entry map that pairs the label array with the value array.
	 */
	private static final String MEASUREMENT_NAME = "mName";
	private static final String MEASUREMENT_VALUE = "mValue";
	private String selectElementName;
	private String measurementValue;

	public String getMeasurementValue() {
		return measurementValue;
	}

	public void setMeasurementValue(String measurementValue) {
		this.measurementValue = measurementValue;
	}

	public String getSelectElementName() {
		return selectElementName;
	}

	public void setSelectElementName(String selectElementName) {
		this.selectElementName = selectElementName;
	}

	/**
	 * IO failures are logged and rethrown as JspException; EVAL_PAGE lets the rest of the page
	 * continue.
	 */
	@Override
	public int doEndTag() throws JspException {
		String selectElementHtml = generateSelectElement();
		try {
			pageContext.getOut().write(selectElementHtml);
		} catch (IOException e) {
			LOG.error("SelectElementCreatorTag :", e);
			throw new JspException(e);
		}
		return EVAL_PAGE;
	}

	/**
	 * Generate select element and it's options
	 * 
	 * @return formed html <select> element as String
	 * @throws NullPointerException
	 *             if {@code selectElementName} is null or is empty
	 * @throws NullPointerException
	 *             if {@code namesOfMeasurements} is null
	 */
	public String generateSelectElement() {
		if (StringUtils.isEmpty(selectElementName))
			throw new NullPointerException(
					"SelectElementCreatorTag: selectElementName property is null or empty!");
		SelectElementCreatorType selectType = SelectElementCreatorType
				.getInstanceByName(selectElementName);
		// An unknown name such as "startweek" makes getInstanceByName return null, so
		// defineTypeOfMeasurement also returns null and the exception below is thrown.
		Map<String, String[]> measurements = defineTypeOfMeasurement(selectType);
		if (measurements == null)
			throw new NullPointerException(
					"SelectElementCreatorTag: namesOfMeasurements is defined incorrectly!");
		StringBuilder options = new StringBuilder();
		String[] measurementValues = measurements.get(MEASUREMENT_VALUE);
		String[] measurementNames = measurements.get(MEASUREMENT_NAME);
		// The loop length comes from the value array, so the label array must be at least as long,
		// or the index access fails.
		for (int i = 0; i < measurementValues.length; i++) {
			String name = measurementNames[i];
			String value = measurementValues[i];
			String selected = "";
			if (value.equals(measurementValue)) {
				selected = "selected";
			}
			options.append(SelectElementTypeUtils
					.replaceArgumentsForOptionElement(value, selected, name));
		}

		// The same string is used as both id and name, and the two-argument overload leaves
		// onchange empty.
		return SelectElementTypeUtils.replaceArgumentsForSelectElement(
				selectElementName, selectElementName, options.toString());
	}

	/**
	 * Only months use separate arrays for labels and values; for "endmonth", labels come from
	 * MONTHS and values from MONTH_VALUES, while every other part uses one array for both.
	 */
	private Map<String, String[]> defineTypeOfMeasurement(
			SelectElementCreatorType selectType) {
		if (selectType != null) {
			switch (selectType) {
			case START_YEAR:
			case END_YEAR:
				return createMeasurementMap(ServerConstants.YEARS,
						ServerConstants.YEARS);
			case START_MONTH:
			case END_MONTH:
				return createMeasurementMap(ServerConstants.MONTHS,
						ServerConstants.MONTH_VALUES);
			case START_DATE:
			case END_DATE:
				return createMeasurementMap(ServerConstants.DAYS,
						ServerConstants.DAYS);
			case START_HOUR:
			case END_HOUR:
				return createMeasurementMap(ServerConstants.HOURS,
						ServerConstants.HOURS);
			case START_MINUTE:
			case END_MINUTE:
				return createMeasurementMap(ServerConstants.MINUTES,
						ServerConstants.MINUTES);

			default:
				break;
			}
		}
		return null;
	}

	private Map<String, String[]> createMeasurementMap(
			String[] measurementNames, String[] measurementsValues) {
		Map<String, String[]> nameValueMap = new HashMap<String, String[]>(2);
		nameValueMap.put(MEASUREMENT_NAME, measurementNames);
		nameValueMap.put(MEASUREMENT_VALUE, measurementsValues);
		return nameValueMap;
	}
}
