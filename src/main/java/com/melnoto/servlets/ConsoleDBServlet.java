/*
 * Serves the database console in three views chosen by the state parameter. The first is a group
 * summary of database servers. The second is one host's page with performance charts, usage, its
 * database list and Oracle-only details. The third is the table list for one database on a host.
 * Each view loads its data through DatabaseMetaData and DeviceMetaData, stores it in request
 * attributes, and forwards to a JSP that reads those attribute names, so renaming an attribute
 * here means changing the matching page too.
 */
package com.melnoto.servlets;

import com.melnoto.chart.ChartMetaData;
import com.melnoto.domain.DatabaseAssetTemplate;
import com.melnoto.domain.DatabaseMetaData;
import com.melnoto.domain.DatabasePerformanceTemplate;
import com.melnoto.domain.DatabaseUsageTemplate;
import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.OracleSGAStatsTemplate;
import com.melnoto.domain.reportScheduling.TimePeriodMetaData;
import com.melnoto.domain.reportScheduling.TimePeriodTemplate;
import com.melnoto.domain.reporter.display.html.HtmlUtils;
import com.melnoto.utils.AgentTypeConstants;
import com.melnoto.utils.PathUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet to handle DB Console
 *
 */
public class ConsoleDBServlet extends AbstractProfilerServlet implements
		ServerConstants {
	
	private static final Log LOG = LogFactory.getLog("profiler");   

	public void handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException,
			SQLException, Exception {
		
		if (LOG.isDebugEnabled()) {
			LOG.debug("In ConsoleDBServlet...");
		}
		
		// GroupId is read only by the group view, and DeviceId only by the host and tables views.
		// Whichever id the chosen view needs is parsed with Integer.parseInt, which throws
		// NumberFormatException when the value is missing or not numeric.
		String groupIdStr = request.getParameter("GroupId");
		String deviceIdStr = request.getParameter("DeviceId");
		
		String state	= request.getParameter("state");
		
		if (LOG.isDebugEnabled()) {
			LOG.debug("state = " + state);
		}
		
		
		// A missing state falls into the group view, which makes it the default. Any state other
		// than group, host or tables matches no branch, and the method returns without forwarding.
		if ((state == null) || (state.equals("group"))) {
			// show the consoleDBGroup.jsp page;
			List devices = DeviceMetaData.getDevicesForGroup(Integer.parseInt(groupIdStr));
			// serverDbs holds the server summaries built from the group's device list and is read
			// by ConsoleDBGroup.jsp.
			List serverSummaries = DatabaseMetaData.getDatabaseServerSummaries(devices);
			request.setAttribute("serverDbs", serverSummaries);
			
			String url = "/jsp/ConsoleDBGroup.jsp";
			LOG.debug(url);
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			if (LOG.isDebugEnabled()) {
				LOG.debug("Forwarding to: " + url);
			}
			rd.forward(request, response);
		}
		else if ((state != null) && (state.equals("host"))) {
			// show the consoleDB.jsp page;
			Device device = DeviceMetaData.getDevice(Integer.parseInt(deviceIdStr));
			request.setAttribute("device", device);
			
			// Time period 1 bounds the performance query and all four charts, so every chart
			// covers the same window.
			TimePeriodTemplate timePeriod = TimePeriodMetaData.getTimePeriod(1);
			DatabasePerformanceTemplate perfTemp = DatabaseMetaData
					.getDatabasePerformance(device.getDeviceID(), timePeriod);
			
			// Each chart is rendered into the output path under a name made from a metric prefix
			// plus ChartMetaData.nextChartTime(). The returned string reaches the page as that
			// chart's image reference. Disk, CPU and hit ratio pass true as the third argument,
			// and memory passes false.
			String diskImage = ChartMetaData.generatePerformanceChart(perfTemp.getDiskValues(), perfTemp.getTimeValues(), 
					true, timePeriod.getStartTime(), timePeriod.getEndTime(), "disk_" + ChartMetaData.nextChartTime(), PathUtils.getOutputPath());
			
			String cpuImage = ChartMetaData.generatePerformanceChart(perfTemp.getCpuValues(), perfTemp.getTimeValues(), 
					true, timePeriod.getStartTime(), timePeriod.getEndTime(), "cpu_" + ChartMetaData.nextChartTime(), PathUtils.getOutputPath());
			
			String memoryImage = ChartMetaData.generatePerformanceChart(perfTemp.getMemValues(), perfTemp.getTimeValues(), 
					false, timePeriod.getStartTime(), timePeriod.getEndTime(), "memory_" + ChartMetaData.nextChartTime(), PathUtils.getOutputPath());
			
			String hitRatioImage = ChartMetaData.generatePerformanceChart(perfTemp.getHitRatioValues(), perfTemp.getTimeValues(), 
					true, timePeriod.getStartTime(), timePeriod.getEndTime(), "hitratio_" + ChartMetaData.nextChartTime(), PathUtils.getOutputPath());
			
			if (LOG.isDebugEnabled()) {
				LOG.debug("diskImage = " + diskImage);
				LOG.debug("cpuImage = " + cpuImage);
				LOG.debug("memoryImage = " + memoryImage);
				LOG.debug("hitRatioImage = " + hitRatioImage);
			}
			
			request.setAttribute("diskImage", diskImage);
			request.setAttribute("cpuImage", cpuImage);
			request.setAttribute("memoryImage", memoryImage);
			request.setAttribute("hitRatioImage", hitRatioImage);
			
			//--- Get the usageTemplate
			DatabaseUsageTemplate usageTemp = DatabaseMetaData
					.getDatabaseUsage(device.getDeviceID());
			request.setAttribute("usageTemp", usageTemp);		
			
			//--- Datbases for this Server...
			List databases = DatabaseMetaData.getDatabasesForServer(device.getDeviceID());
			request.setAttribute("databases", databases);			
			
			// Both start null and are filled only when the device OS equals the Oracle agent type.
			// They are set as attributes either way, so the page must handle null for non-Oracle
			// devices. The check calls equals on device.getOs(), so that value must not be null.
			OracleSGAStatsTemplate oracleSgaStatsTemplate = null;
			DatabaseAssetTemplate dbAssetTemplate = null;
			//Only for oracle.
			if (device.getOs().equals(AgentTypeConstants.ORACLEAGENT)) {
				oracleSgaStatsTemplate = DatabaseMetaData.getSGAStats(device.getDeviceID());
				dbAssetTemplate  = DatabaseMetaData.getDatabaseAssetInfo(device.getDeviceID());
			}
			
			request.setAttribute("oracleSgaStatsTemplate", oracleSgaStatsTemplate);	
			request.setAttribute("dbAssetTemplate", dbAssetTemplate);
			
			// The title icon is built from the context path, the device and the request locale.
			request.setAttribute("titleIcon", HtmlUtils.getTitleIconForDevice(request.getContextPath(), device, request.getLocale()));

			String url = "/jsp/ConsoleDB.jsp";
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			if (LOG.isDebugEnabled()) {
				LOG.debug("Forwarding to: " + url);
			}
			rd.forward(request, response);
		}
		else if ((state != null) && (state.equals("tables"))) {
			// show the consoleDBTables.jsp page;
			
			Device device = DeviceMetaData.getDevice(Integer.parseInt(deviceIdStr));
			request.setAttribute("device", device);

			// dbName is passed on as received, with no check for null or empty.
			String dbName = request.getParameter("dbName");
			if (LOG.isDebugEnabled()) {
				LOG.debug("getting tables for " + dbName);
			}
			List tables = DatabaseMetaData.getTablesForDB(device.getDeviceID(), dbName);
			request.setAttribute("tables", tables);
			
			String url = "/jsp/ConsoleDBTables.jsp";
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			if (LOG.isDebugEnabled()) {
				LOG.debug("Forwarding to: " + url);
			}
			rd.forward(request, response);
			

		}

	}

}
