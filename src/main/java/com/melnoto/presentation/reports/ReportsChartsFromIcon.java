package com.melnoto.presentation.reports;

import com.melnoto.security.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

/**
 * Charts the column of a report table whose chart icon was clicked.
 */
public class ReportsChartsFromIcon {

	/**
	 * Runs the report of the request as a new report charting the clicked column (request
	 * parameter fieldId) unless a fieldToChart is given.
	 * @return the URL of the page that shows the chart
	 */
	public static String runChartFromIconOnReportTableColumn(final HttpServletRequest request, HttpSession session, User user,
			int chartTopXValue, String chartTopXString) throws Exception {
		HttpServletRequest chartRequest = new HttpServletRequestWrapper(request) {
			public String getParameter(String name) {
				String value = super.getParameter(name);
				if (value == null && "fieldToChart".equals(name))
					return super.getParameter("fieldId");
				return value;
			}
		};
		return ReportsNew.runNewReportFromDevicePerformanceTab(chartRequest, 3, session, user, chartTopXValue, chartTopXString);
	}
}
