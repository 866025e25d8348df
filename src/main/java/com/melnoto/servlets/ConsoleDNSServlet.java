/*
 * Builds the DNS monitor console for one device and forwards it to ConsoleDNS.jsp. The page gets
 * the device's monitor template, plus a summary and an outage list for one chosen time period. It
 * also gets six summaries over preset periods, all stored as request attributes. The chosen period
 * comes from the timePeriodIndex parameter and defaults to index 43, which is also the first
 * period offered to the page.
 */
package com.melnoto.servlets;

import com.melnoto.domain.DNSMetaData;
import com.melnoto.domain.DNSMonitorTemplate;
import com.melnoto.domain.DNSSummaryTemplate;
import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.reportScheduling.TimePeriodMetaData;
import com.melnoto.domain.reportScheduling.TimePeriodTemplate;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet to handle DNS Console
 *
 */
public class ConsoleDNSServlet extends AbstractProfilerServlet implements
		ServerConstants {
	
	private static final Log LOG = LogFactory.getLog("profiler");   

	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException,
			SQLException, Exception {

		String deviceIdStr = request.getParameter("DeviceId");
		Device device = DeviceMetaData.getDevice(Integer.parseInt(deviceIdStr));
		request.setAttribute("device", device);
		
		// The single device is wrapped in a list because getDNSMonitorTemplates takes a list, and
		// the same list is exposed as the devices attribute.
		List devices = new ArrayList();
		devices.add(device);
		List templates = DNSMetaData.getDNSMonitorTemplates(devices);
		DNSMonitorTemplate monitorTemp = null;
		// Only the first template is used; a null or empty result leaves monitorTemp null for the
		// page.
		if ((templates != null) && (templates.size() > 0)) {
			monitorTemp = (DNSMonitorTemplate)templates.get(0);
		}
		
		request.setAttribute("monitorTemp", monitorTemp);
		
		request.setAttribute("devices", devices);
		
		// These are the periods offered to the page, in the order 43, 20, 41. The timePeriodIndex
		// parameter is not checked against this list.
		List timePeriods = new ArrayList();
		timePeriods.add(TimePeriodMetaData.getTimePeriod(43));
		timePeriods.add(TimePeriodMetaData.getTimePeriod(20));		
		timePeriods.add(TimePeriodMetaData.getTimePeriod(41));
		
		request.setAttribute("timePeriods", timePeriods);
		
		String timePeriodIndexStr = request.getParameter("timePeriodIndex");
		int timePeriodIndex = 43;
		// An absent or empty parameter keeps 43. Any other value is parsed as an int, so
		// non-numeric text throws NumberFormatException. For example, timePeriodIndex=20 makes the
		// summary and outages below use period 20.
		if ((timePeriodIndexStr != null) && (!timePeriodIndexStr.equals(""))) {
			timePeriodIndex = Integer.parseInt(timePeriodIndexStr);
		}
		TimePeriodTemplate timePeriodTemp = TimePeriodMetaData.getTimePeriod(timePeriodIndex);
		
		DNSSummaryTemplate summaryTemp = DNSMetaData.getDNSSummaryTemplate(device.getDeviceID(), timePeriodTemp);
		request.setAttribute("summaryTemp", summaryTemp);
		
		//-- Over All Summaries...
		List overallSummaries = new ArrayList();
		// overallSummaries always holds six entries, for period indexes 43, 20, 35, 41, 5 and 7 in
		// that order, whatever period was selected. The page can rely on these positions.
		TimePeriodTemplate tpLastHour = TimePeriodMetaData.getTimePeriod(43);
		DNSSummaryTemplate lastHr = DNSMetaData.getDNSSummaryTemplate(device.getDeviceID(), tpLastHour);
		overallSummaries.add(lastHr);
		
		TimePeriodTemplate tpToday = TimePeriodMetaData.getTimePeriod(20);
		DNSSummaryTemplate today = DNSMetaData.getDNSSummaryTemplate(device.getDeviceID(), tpToday);
		overallSummaries.add(today);
	
		TimePeriodTemplate tpThisWeek = TimePeriodMetaData.getTimePeriod(35);
		DNSSummaryTemplate thisWeek = DNSMetaData.getDNSSummaryTemplate(device.getDeviceID(), tpThisWeek);
		overallSummaries.add(thisWeek);
		
		TimePeriodTemplate tpThisMonth = TimePeriodMetaData.getTimePeriod(41);
		DNSSummaryTemplate thisMonth = DNSMetaData.getDNSSummaryTemplate(device.getDeviceID(), tpThisMonth);
		overallSummaries.add(thisMonth);
		
		TimePeriodTemplate tpLastSixMonths = TimePeriodMetaData.getTimePeriod(5);
		DNSSummaryTemplate lastSixMonths = DNSMetaData.getDNSSummaryTemplate(device.getDeviceID(), tpLastSixMonths);
		overallSummaries.add(lastSixMonths);
		
		TimePeriodTemplate tpThisYear = TimePeriodMetaData.getTimePeriod(7);
		DNSSummaryTemplate thisYear = DNSMetaData.getDNSSummaryTemplate(device.getDeviceID(), tpThisYear);
		overallSummaries.add(thisYear);
		
		request.setAttribute("overallSummaries", overallSummaries);
		
		List outages = DNSMetaData.getDNSOutages(device.getDeviceID(), timePeriodTemp);
		request.setAttribute("outages", outages);
		
		// The index is read back from the resolved template rather than the raw parameter, so the
		// page sees 43 when no index was given.
		String url = "/jsp/ConsoleDNS.jsp?timePeriodIndex=" + timePeriodTemp.getIndex();
		ServletContext context = getServletContext();
		RequestDispatcher rd = context.getRequestDispatcher(url);
		if (LOG.isDebugEnabled()) {
			LOG.debug("Forwarding to: " + url);
		}
		rd.forward(request, response);

	}

}
