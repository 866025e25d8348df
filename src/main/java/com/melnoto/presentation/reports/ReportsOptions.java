/*
 * Gets the run-report options page ready and returns its URL. The report named by the "reportId"
 * parameter takes row count, data, format and time zone from the request. A table reference is
 * then built from the template, and the template's OS list decides the LUN-group flag. The hosts
 * for the report are fetched and handed to ReporterMetaData to load the quick options. Devices,
 * report, time zones and the flag are left as request attributes for RunReport.jsp.
 */
package com.melnoto.presentation.reports;

import com.melnoto.domain.Report;
import com.melnoto.domain.ReportTemplate;
import com.melnoto.domain.reporter.ReporterMetaData;
import com.melnoto.domain.reporter.ReporterUtils;
import com.melnoto.security.User;
import com.melnoto.servlets.AbstractProfilerServlet;
import com.melnoto.utils.TekUrl;
import com.melnoto.utils.TimeUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportsOptions {

	private static final Log LOG = LogFactory.getLog("profiler");
	
	public static String runReportRuntimeOptions(HttpServletRequest request,
			User user) throws SQLException, ServletException, IOException {

		// reportId must be present and numeric, or parseInt throws.
		Report report = ReporterUtils.getReport(Integer.parseInt(request
				.getParameter("reportId")));

		ReportTemplate reportTemplate = report.getTemplate();
		report
				.setNumRows(AbstractProfilerServlet.getIntParam(request
						.getParameter("reportRows"), report.getNumRows()));
		// Data and format fall back to an empty string, not to the report's current values, unlike
		// rows and time zone.
		report.setData(AbstractProfilerServlet.getStringParam(request
				.getParameter("data"), ""));
		report.setFormat(AbstractProfilerServlet.getStringParam(request
				.getParameter("format"), ""));

		String timeZoneId = AbstractProfilerServlet.getStringParam(request
				.getParameter("selectedTimeZone"), report.getTimeZone()
				.getTimeZone().getID());

		report.setTimeZone(TimeUtils.getTekTimeZone(timeZoneId));
		List timeZones = TimeUtils.getTimeZoneList();
		request.setAttribute("timeZoneList", timeZones);

		// Check for group name and host names from form and parse
		String selectedGroup = AbstractProfilerServlet.getStringParam(request
				.getParameter("selectedGroup"), "All Groups");

		String[] selectedHostNamesArray = AbstractProfilerServlet
				.getStringArrayParam(request.getParameterValues("selectedHosts"),
						new String[0]);
		// The array is copied into an ArrayList because a list from Arrays.asList has a fixed
		// size, and adding "-1" below would throw.
		List<String> selectedHostNames = new ArrayList<String>(Arrays.asList(selectedHostNamesArray));

		// set default selection for ListBox to ALL
		if (selectedHostNames.size() == 0)
			selectedHostNames.add("-1");

		// Grab the table
		String tableName = reportTemplate.getRawTableName();
		// "_current" is added only when the template has current data and the name does not
		// already end in "current". For example, "cpu_stats" becomes "cpu_stats_current".
		if (reportTemplate.hasCurrentData() && !tableName.endsWith("current"))
			tableName += "_current";

		// The template's join text, built with "0" and the current time, is appended after a
		// space. Later calls therefore get the table name plus the join text, not a bare name.
		tableName += " "
				+ reportTemplate.getJoinStatement("0", Long.toString(System
						.currentTimeMillis()));

		boolean lunGroupReport = false;
		// The search stops at the first OS entry equal to "Storage LUN Group". Each entry is
		// compared through its toString.
		for (Iterator osList = reportTemplate.getOsList().iterator(); osList
				.hasNext();) {
			String os = osList.next().toString();
			if (os.equals("Storage LUN Group")) {
				lunGroupReport = true;
				break;
			}
		}

		request.setAttribute("lunGroupReport", lunGroupReport);
		List userDevices = ReporterMetaData.getHostsForReport(reportTemplate, report,
				request, user, tableName, selectedGroup);

		request.setAttribute("devices", userDevices);
		request.setAttribute("report", report);

		// This call comes after getHostsForReport because it uses the device list that call
		// returns.
		ReporterMetaData.loadQuickReportOptions(reportTemplate, report, request,
				selectedHostNames, userDevices, tableName);

		TekUrl url = new TekUrl("/jsp/RunReport.jsp");
		url.addParam("selectedGroup", selectedGroup);

		return url.getUrl();
	}

}
