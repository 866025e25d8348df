/*
 * Serves the health status pages of a multi-action Spring controller. showHealthStatusOverview
 * collects database, agent, job, device count and service memory data from
 * HealthStatusOverviewManager into one view, adding print and email links, a collector disk
 * forecast and license-dependent report filters. getDatabaseDetails and showFullProcessList each
 * render a single list. getRequestParams rebuilds the current query string for the email link, and
 * the manager, injected through its setter, supplies every list shown.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.domain.AgentMetrics;
import com.melnoto.domain.DatabaseConfig;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.Email;
import com.melnoto.domain.ServiceConfig;
import com.melnoto.domain.reporter.display.html.HtmlString;
import com.melnoto.domain.reporter.display.html.HtmlUtils;
import com.melnoto.profiler.managers.HealthStatusOverviewManager;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.StringUtils;
import com.melnoto.utils.license.LicenseUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

/**
 * Controller for HealthStatusOverview report 
 * 
 */
public class HealthStatusOverviewController extends MultiActionController implements ServerConstants {
	private static final Log LOG = LogFactory.getLog("profiler");

	private ModelAndView mav = null;
	
	//HealthStatusOverviewManager dependency for calling service methods
	private HealthStatusOverviewManager healthStatusOverviewManager;

	/**
	 * showHealthStatusOverview method : gathers the data for the health status overview page
	 */
	public ModelAndView showHealthStatusOverview(HttpServletRequest request, HttpServletResponse response) {
		LOG.info("Inside HealthStatusOverviewController.showHealthStatusOverview method");
		// Each manager query runs on every request, before any request parameter is examined.
		DatabaseConfig databaseConfig = healthStatusOverviewManager.getDatabaseConfigDetails();
		List<String> crashedTables = healthStatusOverviewManager.getListOfCrashedTables();
		List<AgentMetrics> nativeAgentRtStats = healthStatusOverviewManager.getLatestRtStatForNativeAgent();
		List nativeAgentCoreStats = healthStatusOverviewManager.getLatestCoreMetricsForNativeAgent();
		int countOfAgentsInCollectionList = healthStatusOverviewManager.getCountOfAgentsInCollectionList();
		List lastTenCompletedJobs = healthStatusOverviewManager.getLastTenCompletedJobs();
		List lastTenFailedJobs = healthStatusOverviewManager.getLastTenFailedJobs();
		List<ServiceConfig> servicesConfig = healthStatusOverviewManager.readMemorySettingsFromServiceConfig();
		
		//Setting Emailing subject 
		Email email = new Email(request);
		email.setSubject("Storage Manager Health Status");

		// The email link carries this page's own URL with its parameters, minus captureFile; each
		// & in it becomes %26 before normalizeString and before it is passed to getEmailLink.
		String requestUrl = request.getRequestURL().toString();
		requestUrl += getRequestParams(request);
		requestUrl = StringUtils.replaceStringIgnoreCase(requestUrl, "&", "%26");
		requestUrl = StringUtils.normalizeString(requestUrl);

		//Setting UI Data
		List titleBarLinks = new ArrayList();
		titleBarLinks.add(HtmlUtils.getPrinterLink(request.getContextPath()));
		titleBarLinks.add(HtmlUtils.getEmailLink(request.getContextPath(), requestUrl, email.getSubject()));
		request.setAttribute("titleBarLinks", titleBarLinks);
		request.setAttribute("pageTitle", new HtmlString("Storage Manager Health Status"));

		// When captureFile is exactly true, an emailSubject parameter, if sent, overwrites the
		// request attribute of that name, and the email subject is then read from that attribute,
		// which may already have been set elsewhere in the request.
		String captureFile = request.getParameter("captureFile");
		boolean capture = false;
		
		if (captureFile != null && captureFile.equals("true")) {
			String subject = request.getParameter("emailSubject");
			if (subject != null) {
				request.setAttribute("emailSubject", subject);
			}
			email.setSubject((String) request.getAttribute("emailSubject"));
			capture = true;
		}
		
		// Keeps the disk forecast of the proxy agent entry whose device id is the collector's,
		// unless it is one of the three fixed texts; with several matches the last wins, and with
		// none the value stays empty.
		int collectorDeviceId = DeviceMetaData.getCollectorDeviceId();
		LOG.info("Collector Device Id: " + collectorDeviceId);
		List<AgentMetrics> listOfProxyAgentMetrics = healthStatusOverviewManager.getLatestRtStatForProxyAgents(collectorDeviceId);
		String collectorDriveForcast = "";
		for(AgentMetrics agentMetric : listOfProxyAgentMetrics)
		{
			if(agentMetric.getDeviceId() == collectorDeviceId //this is the collector drive
					&& (!agentMetric.getDiskForecast().equals("+2 Years") && !agentMetric.getDiskForecast().equals("Usage is decreasing.") && !agentMetric.getDiskForecast().equals("Not enough data.")))
			{
				collectorDriveForcast = agentMetric.getDiskForecast();
			}
		}
		Map<String, int[]> devicesCount = healthStatusOverviewManager.getDevicesWithStatusByCategoryCount();
		String virtualizationFilter = "";
		String virtFilterForDevicesReport = "";
		// Without a virtualization license both filters exclude host OSes mapped to the
		// osRoleGettingStartedVm role; they differ only in the table alias, b or a, used by the
		// target report. With a license both stay empty.
		if(!LicenseUtils.getInstance().isVirtualizationLicensePresent()){
			virtualizationFilter = "&filter=b.HostOS not in (select sotr.os from sys_os_to_roles sotr, sys_os_roles sor where sotr.roleId=sor.roleId and sor.roleName='osRoleGettingStartedVm')";
			virtFilterForDevicesReport = "&filter=a.HostOS not in (select sotr.os from sys_os_to_roles sotr, sys_os_roles sor where sotr.roleId=sor.roleId and sor.roleName='osRoleGettingStartedVm')";
		}
		// The first two color codes become the critical and error values below, so the list must
		// hold at least two entries.
		List<Integer> listOfColorCodes = healthStatusOverviewManager.getServerSetupPercentUsageColorCoding();
		
		ModelAndView mav = new ModelAndView("HealthStatusOverview");
		mav.addObject("email", email);
		mav.addObject("captureFile", captureFile);
		mav.addObject("databaseConfig", databaseConfig);
		mav.addObject("crashedTables", crashedTables);
		mav.addObject("nativeAgentRtStats", nativeAgentRtStats);
		mav.addObject("nativeAgentCoreStats", nativeAgentCoreStats);
		mav.addObject("proxyAgentRtStats", listOfProxyAgentMetrics);
		mav.addObject("lastTenCompletedJobs", lastTenCompletedJobs);
		mav.addObject("lastTenFailedJobs", lastTenFailedJobs);
		mav.addObject("devicesCount", devicesCount);
		mav.addObject("countOfAgentsInCollectionList", countOfAgentsInCollectionList);
		mav.addObject("servicesConfig", servicesConfig);
		mav.addObject("deviceId", DeviceMetaData.getCollectorDeviceId());
		mav.addObject("virtualizationFilter", virtualizationFilter);
		mav.addObject("virtFilterForDevicesReport", virtFilterForDevicesReport);
		mav.addObject("servers", "Servers");
		mav.addObject("collectorDriveForecast", collectorDriveForcast);
		mav.addObject("hundredPercentConstant", "100% already reached");
		mav.addObject("critical", listOfColorCodes.get(0));
		mav.addObject("error", listOfColorCodes.get(1));
		LOG.info("After finishing gathering data in HealthStatusOverviewController.showHealthStatusOverview method");
		return mav;
	}
	
	/*
	 * This method sets and returns a new ModelAndView for the database details of the storage manager
	 */
	public ModelAndView getDatabaseDetails(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		List<String> crashedTables = healthStatusOverviewManager.getListOfCrashedTables();
		
		ModelAndView mav = new ModelAndView("CrashedTablesList");
		mav.addObject("crashedTables", crashedTables);
		return mav;
		
	}
	
	/*
	 * This method sets and returns a new ModelAndView for the full process list of the storage manager
	 */
	public ModelAndView showFullProcessList(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		List<Map<String, Object>> processList = healthStatusOverviewManager.getFullProcessList();
		ModelAndView mav = new ModelAndView("ShowFullProcessList");
		mav.addObject("processList", processList);
		return mav;
	}
	
	/**
	 * Rebuilds the query string from every parameter except captureFile, putting ? before the
	 * first included one and & before the rest; index counts only included parameters. E.g.
	 * captureFile=true, a=1, b=2 gives ?a=1&b=2, and no parameters give an empty string. Only the
	 * first value of a repeated parameter is used, and each value passes through encodeURL.
	 */
	public String getRequestParams(HttpServletRequest request) {

		String requestUrl = "";
		Enumeration paramNames = request.getParameterNames();
		int index = 0;
		String paramName = "";
		String questionMark = "?";

		while (paramNames.hasMoreElements()) {
			paramName = (String) paramNames.nextElement();
			if (index > 0) {
				questionMark = "&";
			}
			if (!paramName.equals("captureFile")) {
				requestUrl += (questionMark + paramName + "=" + StringUtils.encodeURL(request.getParameter(paramName)));
				index++;
			}
		}

		return requestUrl;
	}

	public HealthStatusOverviewManager getHealthStatusOverviewManager() {
		return healthStatusOverviewManager;
	}

	public void setHealthStatusOverviewManager(HealthStatusOverviewManager healthStatusOverviewManager) {
		this.healthStatusOverviewManager = healthStatusOverviewManager;
	}
}
