/*
 * Serves a replication status dashboard through a Spring multi-action controller. One handler
 * renders the dashboard page with a status legend and the groups and filers the session user may
 * see. Three handlers write JSON straight to the response and return null, so no view is rendered.
 * A missing groupId or deviceId parameter, or the literal "ALL", becomes -1 before it reaches the
 * managers. Every handler except getScheduleInfo and generateChart needs a session holding a User
 * under "sessionCurrentUser". generateChart builds a Report from a template and time period, picks
 * the summary or raw table, adds filters and returns a chart view.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.chart.ChartImage;
import com.melnoto.chart.ChartMetaData;
import com.melnoto.domain.Field;
import com.melnoto.domain.FilterTemplate;
import com.melnoto.domain.Report;
import com.melnoto.domain.ReportTemplate;
import com.melnoto.domain.ReportTemplateMetaData;
import com.melnoto.domain.reportScheduling.TimePeriodMetaData;
import com.melnoto.domain.reportScheduling.TimePeriodTemplate;
import com.melnoto.domain.reporter.display.html.LegendSection;
import com.melnoto.domain.reporter.display.html.LegendSectionItem;
import com.melnoto.profiler.domain.Device;
import com.melnoto.profiler.domain.SysDkValues;
import com.melnoto.profiler.managers.DeviceManager;
import com.melnoto.profiler.managers.GroupsManager;
import com.melnoto.profiler.managers.NetAppFilerManager;
import com.melnoto.security.User;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.PathUtils;
import com.melnoto.utils.ReplaceString;
import com.melnoto.utils.StringUtils;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.JSONStringer;
import net.sf.json.util.PropertyFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

/**
 * MultiActionController dispatches each request to one of the public (request, response) handler
 * methods below; the three manager fields are injected through the setters at the end of the
 * class.
 */
public class NetAppSnapDashBoardController extends MultiActionController implements ServerConstants {
	
	private static final Log LOG = LogFactory.getLog("profiler");
	
	/**
	 * Request parameter value meaning no group or device restriction; it leaves the id at -1.
	 */
	private final static String ALL = "ALL";
	
	private GroupsManager groupsManager;
	
	private DeviceManager deviceManager;
	
	/**
	 * Supplies replication status rows, their count and schedule details to the JSON handlers.
	 */
	private NetAppFilerManager netAppManager;
	
	private ModelAndView mav = null;
	
	/**
	 * Renders the full dashboard: the initial status list, the user's groups and filers for the
	 * filter drop-downs, and a legend of status icons.
	 */
	public ModelAndView viewSnapDashBoard(HttpServletRequest request,HttpServletResponse response)
	{

		HttpSession session = request.getSession(true);
		// Calling getUserId on a null user throws NullPointerException, so the session must
		// already hold the user.
		User currentUser = (User) session.getAttribute("sessionCurrentUser");
        String PERM_OS_ROLE = "osRoleGeneralNetappOrClone";
        List groupsForUser = groupsManager.getGrpsForUserWithRole(currentUser.getUserId(), PERM_OS_ROLE);
        // Group id -1 is the same value getFilersForGroup uses when groupId is "ALL" or absent.
        List filersForuser = deviceManager.getDevicesForUser(String.valueOf(currentUser.getUserId()),PERM_OS_ROLE,-1);
        List snapMirrorStatus = netAppManager.getSnapMirrorStatus();
        List legendList = new ArrayList();
    	MessageSourceAccessor messageSource = this.getMessageSourceAccessor();
        // Each item pairs an icon file name with a localized label;
        // MessageSourceAccessor.getMessage throws if a key is missing from the message bundle, so
        // every key here must exist.
        LegendSection section = new LegendSection("Status");
        
        section.addSectionItem(new LegendSectionItem("rt_normal_dot.gif",messageSource.getMessage("snapdashboard.netapp.status.idle")));
        section.addSectionItem(new LegendSectionItem("transferring.gif",messageSource.getMessage("snapdashboard.netapp.status.transferring")));
        section.addSectionItem(new LegendSectionItem("rt_warning_up.gif",messageSource.getMessage("snapdashboard.netapp.status.pending")));
        section.addSectionItem(new LegendSectionItem("aborting.png",messageSource.getMessage("snapdashboard.netapp.status.aborting")));
        section.addSectionItem(new LegendSectionItem("migrating.png",messageSource.getMessage("snapdashboard.netapp.status.migrating")));
        section.addSectionItem(new LegendSectionItem("quiescing.png",messageSource.getMessage("snapdashboard.netapp.status.quiescing")));
        section.addSectionItem(new LegendSectionItem("resyncing.png",messageSource.getMessage("snapdashboard.netapp.status.resyncing")));
        section.addSectionItem(new LegendSectionItem("waiting.png",messageSource.getMessage("snapdashboard.netapp.status.waiting")));
        section.addSectionItem(new LegendSectionItem("syncing.png",messageSource.getMessage("snapdashboard.netapp.status.syncing")));
        section.addSectionItem(new LegendSectionItem("insync.png",messageSource.getMessage("snapdashboard.netapp.status.insync")));
        section.addSectionItem(new LegendSectionItem("paused.png",messageSource.getMessage("snapdashboard.netapp.status.paused")));
        section.addSectionItem(new LegendSectionItem("idle_with_checkpoint.png",messageSource.getMessage("snapdashboard.netapp.status.idlewithcheckpoint")));
        section.addSectionItem(new LegendSectionItem("pending_with_checkpoint.png",messageSource.getMessage("snapdashboard.netapp.status.pendingwithcheckpoint")));
        section.addSectionItem(new LegendSectionItem("checking.png",messageSource.getMessage("snapdashboard.netapp.status.checking")));
        section.addSectionItem(new LegendSectionItem("fixing.png",messageSource.getMessage("snapdashboard.netapp.status.fixing")));
        section.addSectionItem(new LegendSectionItem("transferring_checking.gif",messageSource.getMessage("snapdashboard.netapp.status.transferringchecking")));
        section.addSectionItem(new LegendSectionItem("rt_error_dot.gif",messageSource.getMessage("snapdashboard.netapp.status.error")));
        section.addSectionItem(new LegendSectionItem("rt_warning_dot.gif",messageSource.getMessage("snapdashboard.netapp.status.laggreaterthanpreferred")));
        
        legendList.add(section);
        
        Map model = new HashMap();
        model.put("snapMirrorStatus",snapMirrorStatus);
        model.put("GroupsForUser",groupsForUser);
        model.put("FilersForUser",filersForuser);
        // The whole map becomes one model attribute named "SnapDashBoard", while legendList is
        // added beside it as its own top-level attribute.
        ModelAndView mav = new ModelAndView("SnapDashBoard","SnapDashBoard",model);
        
        mav.addObject("legendList",legendList);
		return mav;
		
	}
	
	/**
	 * Answers a group selection with the filers the user may see in that group, as JSON written
	 * directly to the response.
	 */
	public ModelAndView getFilersForGroup(HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession session = request.getSession(true);
		User currentUser = (User) session.getAttribute("sessionCurrentUser");
		int groupId = -1;
		String groupIdString = request.getParameter("groupId");
		List devicesForGroup = null;
		if (groupIdString != null && !ALL.equals(groupIdString)) {
			// A non-numeric groupId throws NumberFormatException here, outside the try block, so
			// it is not caught and logged below.
			groupId = Integer.parseInt(groupIdString);
		}
		devicesForGroup = deviceManager.getDevicesForUser(String
				.valueOf(currentUser.getUserId()), "osRoleGeneralNetappOrClone", groupId);
		JSONStringer jsonString = new JSONStringer();
		Writer writer = null;
		try {
			// Each row is read as an Object array whose slots 0 and 1 are the id and host name,
			// giving {"filers":[{"deviceId":..,"deviceHostname":..},...]}.
			if (devicesForGroup != null) {
				jsonString.object().key("filers");
				jsonString.array();
				Iterator filersIter = devicesForGroup.iterator();
				while (filersIter.hasNext()) {
					Object[] deviceDetails = (Object[]) filersIter.next();
					jsonString.object();
					jsonString.key("deviceId").value(deviceDetails[0]);
					jsonString.key("deviceHostname").value(deviceDetails[1]);
					jsonString.endObject();
				}
				jsonString.endArray();
				jsonString.endObject();
			}
			response.setContentType("text/txt");
			// Header names are case-insensitive, so this sets Cache-Control and asks the browser
			// not to reuse an earlier list.
			response.setHeader("cache-Control", "no-cache");
			writer = response.getWriter();
			writer.write(jsonString.toString());
			writer.close();
		} catch (JSONException e) {
			LOG.error("Exception occured while building JSON string "
					+ e.getMessage());
		} catch (Exception e) {
			LOG.error("Exception occured while building JSON string "
					+ e.getMessage());
		}
		// Null tells Spring the response is already written and no view should be resolved.
		return null;
	}
	
	/**
	 * Returns one sorted page of replication status rows plus the total row count, filtered by
	 * group, filer and status, as JSON.
	 */
	public ModelAndView getSnapMirrorStatusInfo(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HttpSession session = request.getSession(true);
		User currentUser = (User) session.getAttribute("sessionCurrentUser");
		final String PARAM_GROUP_ID = "groupId";
		final String PARAM_DEVICE_ID = "deviceId";
		final String PARAM_STATUS = "status";
		String startIndexString = null;
		String rowsPerPageString = null;
		String sortBy = null;
		int userId = currentUser.getUserId();
		int groupId = -1;
		String groupIdString = request.getParameter(PARAM_GROUP_ID);
		if (groupIdString != null && !ALL.equals(groupIdString)) {
			groupId = Integer.parseInt(groupIdString);
		}

		int filerId = -1;
		String filerIdString = request.getParameter(PARAM_DEVICE_ID);
		if (filerIdString != null && !ALL.equals(filerIdString)) {
			filerId = Integer.parseInt(filerIdString);
		}
		String status = request.getParameter(PARAM_STATUS);
		int startIndex = 0;

		startIndexString = request.getParameter("startIndex");
		if (startIndexString != null) {
			startIndex = Integer.parseInt(startIndexString);
		}

		// Page size defaults to 10 when the "results" parameter is absent.
		int rowsPerPage = 10;

		rowsPerPageString = request.getParameter("results");
		if (rowsPerPageString != null) {
			// Parses the same "results" parameter again; any non-numeric value throws
			// NumberFormatException out of the handler.
			rowsPerPage = Integer.parseInt(request.getParameter("results"));
		}
		sortBy = request.getParameter("sort");
		String sortOrder = request.getParameter("dir");
		// 1 means descending unless dir equals "asc" ignoring case; for example dir=ASC gives 0,
		// and a missing dir or "desc" gives 1.
		int ascOrDescFlag = 1;
		if ("asc".equalsIgnoreCase(sortOrder))
			ascOrDescFlag = 0;

		if (LOG.isInfoEnabled()) {
			LOG.info("GroupID " + groupId);
			LOG.info("DeviceId " + filerId);
			LOG.info("startIndex " + startIndex);
			LOG.info("rowsPerPage " + rowsPerPage);
			LOG.info("sortBy " + sortBy);
			LOG.info("dirParam " + sortOrder);
			LOG.info("sortDir " + ascOrDescFlag);
		}
		// The count uses the same user, group, filer and status filters but no paging, so it gives
		// the total across all pages.
		int recordsCount =  netAppManager.getSnapMirrorRecordsCount(userId, groupId, filerId, status);
		if(LOG.isInfoEnabled()){
			LOG.info("Snapmirror status recordsCount "+recordsCount);
		}
		// The paging window, sort column and direction are passed to the manager along with the
		// same filters as the count.
		List snapMirrorStausInfo = netAppManager.getSnapMirrorStatus(startIndex,
				rowsPerPage, sortBy, userId, groupId, filerId,
				ascOrDescFlag,status);
		if(LOG.isInfoEnabled()){
			LOG.info("Snapmirror Status Info "+snapMirrorStausInfo.toString());
		}
		Map model = new HashMap();
		// The JSON object carries three keys: totalRecords, resultsList and startIndex.
		model.put("totalRecords", new Integer(recordsCount));
		model.put("resultsList", snapMirrorStausInfo);
		model.put("startIndex", new Integer(startIndex));
		// Without this filter every bean property of Device and SysDkValues objects in the rows
		// would be serialized.
		JsonConfig jsonConfig = new JsonConfig();
		jsonConfig
				.setJsonPropertyFilter(new NetAppSnapDashBoardController.SnapMirrorPropertyFilter());
		JSONObject jsonObject = JSONObject.fromObject(model, jsonConfig);
		PrintWriter writer = response.getWriter();
		response.setContentType("text/txt");
		response.setHeader("cache-Control", "no-cache");
		writer.print(jsonObject.toString());
		writer.flush();
		return null;

	}
	
	/**
	 * Returns schedule details for one source/destination pair on a device as
	 * {"resultsList":[...]}.
	 */
	public ModelAndView getScheduleInfo(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		List scheduleInfo = null;
		String source = request.getParameter("source");
		String destination = request.getParameter("destination");
		// deviceId is required; if it is absent, Integer.parseInt(null) throws
		// NumberFormatException, which propagates from the handler.
		int deviceId = Integer.parseInt(request.getParameter("deviceId"));

		scheduleInfo = netAppManager.getSnapMirrorScheduleDetails(source,
				destination, deviceId);
		if (LOG.isInfoEnabled()) {
			LOG.info("source "+source);
			LOG.info("destination "+destination);
			LOG.info("deviceId "+deviceId);
			LOG.info("snapmirror scheduleInfo "+scheduleInfo);
		}
		Map model = new HashMap();
		model.put("resultsList", scheduleInfo);
		// No property filter is used here, so every readable property of the returned objects is
		// serialized.
		JSONObject jsonObject = JSONObject.fromObject(model);
		PrintWriter writer = response.getWriter();
		response.setContentType("text/txt");
		response.setHeader("cache-Control", "no-cache");
		writer.print(jsonObject.toString());
		writer.flush();
		return null;

	}
	
	/**
	 * In json-lib a PropertyFilter that returns true drops the property. A Device keeps only
	 * hasConsole, deviceId, hostOs and deviceHostName. A SysDkValues keeps only dkValue. Every
	 * other object keeps all of its properties. For example, any other property of a Device
	 * returns true and is left out.
	 */
	private class SnapMirrorPropertyFilter implements PropertyFilter {
		public boolean apply(Object source, String name, Object value) {
			boolean applyFilter = false;
	
			if (source instanceof Device) {
				if (name.equalsIgnoreCase("hasConsole")
						|| name.equalsIgnoreCase("deviceId") || name.equalsIgnoreCase("hostOs")
						|| name.equalsIgnoreCase("deviceHostName")) {
					applyFilter = false;
				} else {
					applyFilter = true;
				}
			} else if (source instanceof SysDkValues) {
				if (name.equalsIgnoreCase("dkValue")) {
					applyFilter = false;
				} else {
					applyFilter = true;
				}
			}
			

			// Only dropped properties are logged, and only at debug level.
			if (applyFilter && LOG.isDebugEnabled()) {
				LOG.debug("filtering property name = " + name);
			}
			return applyFilter;
		}
	}
	
	/**
	 * This method gives the trend chart for the selected device.
	 * 
	 * @return Returns the view SnapMirrorChart with the chart details
	 * @throws Exception
	 */
	public ModelAndView generateChart(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The two select indexes are not used to build the chart; they are echoed back in the
		// model so the page can restore its drop-down selections.
		String fieldToChartSelectIndex = request
				.getParameter("fieldToChartSelectIndex");
		String timeRangeSelectIndex = request
				.getParameter("timeRangeSelectIndex");
		String templateId = request.getParameter("templateId");
		// templateId and deviceId are required numeric parameters; a missing or non-numeric value
		// throws NumberFormatException.
		ReportTemplate template = ReportTemplateMetaData
				.getTemplate(Integer.parseInt(templateId));
		int deviceId = Integer.parseInt(request.getParameter("deviceId"));

		Report report = new Report(template);
		String title = template.getName();
		report.setReportName(title);
		request.getParameter("startTime");
		request.getParameter("endTime");
		String timeRangeIndex = request.getParameter("timeRangeIndex");
		String filter = request.getParameter("filter");

		// attributes set for graph generation
		if (timeRangeIndex == null)
			timeRangeIndex = template.getDefaultTimeRange() + "";

		if (LOG.isDebugEnabled()) {
			LOG.debug("fieldToChartSelectIndex " + fieldToChartSelectIndex);
			LOG.debug("timeRangeIndex " + timeRangeIndex);
			LOG.debug("deviceId " + deviceId);
			LOG.debug("filter " + filter);
		}
		// Append time period to the report
		TimePeriodTemplate timePeriod = TimePeriodMetaData
				.getTimePeriod(Integer.parseInt(timeRangeIndex));
		report.setStartTime(timePeriod.getStartTime());
		report.setEndTime(timePeriod.getEndTime());
		// Raw data may be shown when the template's data setting is 0 or 2.
		boolean showRaw = (template.getData() == 0
				|| template.getData() == 2 ? true : false);
		String resolution = TimePeriodMetaData.getSummaryUnit(timePeriod, null,
				showRaw);

		// Data setting 0 forces raw data. So does a summary unit of exactly "Raw". Either way
		// resolution becomes null, which selects the raw table below.
		if (template.getData() == 0
				|| resolution.equals("Raw")) {
			resolution = null;
		}

		// set data (for display in report)
		report.setData(resolution);

		// Pick the summary or raw table and append its join statement
		String table;
		// Because an exact "Raw" was already turned into null, only other units, or other case
		// variants of raw, reach the summary table.
		if (resolution != null
				&& !resolution.equalsIgnoreCase("Raw")) {
			table = template.getSummaryTableName();
		} else {
			table = template.getRawTableName();
		}

		// The join clause gets the report's start and end times as decimal strings, so the chosen
		// table is joined and limited to the selected period.
		table = table
				+ " "
				+ template.getJoinStatement(Long.toString(report
						.getStartTime()), Long.toString(report.getEndTime()));
		// Now add charting field and charting series if necessary
		String fieldToChart = request.getParameter("fieldToChart");
		if (LOG.isDebugEnabled()) {
			LOG.debug("fieldToChart " + fieldToChart);
		}
		// Without a fieldToChart parameter, the id of the template's default chart field is used.
		if (fieldToChart == null) {
			Field field = template.getDefaultFieldToChart();
			fieldToChart = String.valueOf(field.getFieldId());
		}

		// Set the filters
		List filters = new ArrayList();

		// The template's own filter, if not empty, is always the first filter.
		String fil = template.getFilter();
		if (fil != null && !fil.equals(""))
			filters.add(new FilterTemplate(fil));

		String value = request.getParameter("value");
		// A missing value or the placeholder "None Available" is treated as "All", which adds no
		// series filter.
		value = (value == null ? "All" : value);
		value = (value.equals("None Available") ? "All" : value);
		value = ReplaceString.replaceString(value);
		value = StringUtils.changeQuote(value);

		// Set series filter. If "All" selected then show all
		String chartingSeries = template.getConcatenatedChartingSeries(false);	
		if (!value.equalsIgnoreCase("All")) {	
			// A DeviceId series is qualified with the table alias "a".
			chartingSeries = (chartingSeries.equals("DeviceId") ? "a." + chartingSeries : chartingSeries);
			String and = "";
			// " AND " is added only when the template filter is already in the list. For example,
			// template filter x=1, series Host and value h1 give the filters "x=1" and "  AND
			// Host = 'h1'".
			if (filters != null && filters.size() > 0)
				and = " AND ";
			filters.add(new FilterTemplate(" " + and + " " + chartingSeries
					+ " = '" + value + "'"));

		}
		// The chart is written under the output path and returns its file name, path and size for
		// the view.
		ChartImage chartImage = ChartMetaData.generateChart(table, deviceId, fieldToChart, report
				.getTimeZone().getTimeZone(), filters, report, null, 
				PathUtils.getOutputPath() , request.getContextPath(), false, 0, 0);
		if(LOG.isDebugEnabled()){
			LOG.debug("chartImage "+chartImage.getImgName());
		}
		
		// Every selection used for the chart is returned in the model so the page can redraw with
		// the same choices.
		Map model = new HashMap();
		model.put("imageName", chartImage.getImgName());
		model.put("imagePath", chartImage.getPath());
		model.put("imageWidth", new Integer(chartImage.getWidth()));
		model.put("imageHeight", new Integer(chartImage.getHeight()));
		model.put("value", value); // value Selected
		model.put("deviceId", new Integer(deviceId)); // DeviceId Selected
		model.put("fieldToChart", fieldToChart); // fieldToChart selected
		model.put("timeRangeIndex", timeRangeIndex); // TimeParameter selected
		model.put("fieldToChartSelectIndex", fieldToChartSelectIndex);
		model.put("timeRangeSelectIndex", timeRangeSelectIndex);
		model.put("templateId", templateId);

		// The model is exposed to the SnapMirrorChart view as one attribute named "ChartDetails".
		ModelAndView mav = new ModelAndView("SnapMirrorChart", "ChartDetails", model);
		return mav;
	}
	
	public DeviceManager getDeviceManager() {
		return deviceManager;
	}
	
	/**
	 * Called during wiring; the handlers dereference deviceManager without a null check.
	 */
	public void setDeviceManager(DeviceManager deviceManager) {
		this.deviceManager = deviceManager;
	}
	
	public GroupsManager getGroupsManager() {
		return groupsManager;
	}
	
	/**
	 * Called during wiring; viewSnapDashBoard dereferences groupsManager without a null check.
	 */
	public void setGroupsManager(GroupsManager groupsManager) {
		this.groupsManager = groupsManager;
	}
	
	public NetAppFilerManager getNetAppManager() {
		return netAppManager;
	}
	
	/**
	 * Called during wiring; all status, count and schedule handlers depend on this manager.
	 */
	public void setNetAppManager(NetAppFilerManager netAppManager) {
		this.netAppManager = netAppManager;
	}

}
