/*
 * Turns the request parameters of a report page into a configured Report, runs it, and returns the
 * URL of the page that shows the result. runNewReportFromDevicePerformanceTab loads the template
 * and sets the device or group scope, the title and tab menu, and the time window. It then hands
 * off either to generateChartReport or to generateTableReport. The chart path bundles the chart
 * inputs into the session as JSON and returns /jsp/Report.jsp. The table path adds SQL filter
 * fragments to the Report and runs it, returning either /jsp/TabMenu.jsp or a file under /output/.
 * Request attributes are the main channel to the JSPs, and the filter helpers pass a connector
 * string ("", " AND " or " OR ") from one to the next, so the order of their calls matters.
 */
package com.melnoto.presentation.reports;

import com.melnoto.chart.GenerateChartParameters;
import com.melnoto.domain.BackupMetaData;
import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.Email;
import com.melnoto.domain.Field;
import com.melnoto.domain.FieldMetaData;
import com.melnoto.domain.FilterTemplate;
import com.melnoto.domain.Group;
import com.melnoto.domain.GroupMetaData;
import com.melnoto.domain.Report;
import com.melnoto.domain.ReportTemplate;
import com.melnoto.domain.ReportTemplateMetaData;
import com.melnoto.domain.ReportTemplates;
import com.melnoto.domain.ServerSetupMetaData;
import com.melnoto.domain.TopTenTemplate;
import com.melnoto.domain.module.AgentStatusMetaData;
import com.melnoto.domain.reportScheduling.TimePeriodMetaData;
import com.melnoto.domain.reportScheduling.TimePeriodTemplate;
import com.melnoto.domain.reporter.ReporterMetaData;
import com.melnoto.domain.reporter.ReporterUtils;
import com.melnoto.domain.reporter.display.html.HtmlLink;
import com.melnoto.domain.reporter.display.html.HtmlString;
import com.melnoto.domain.reporter.display.html.HtmlUtils;
import com.melnoto.domain.reporter.display.html.TabMenuMetaData;
import com.melnoto.profiler.web.support.JsonDepositoryUtils;
import com.melnoto.security.User;
import com.melnoto.servlets.AbstractProfilerServlet;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.AgentTypeConstants;
import com.melnoto.utils.ReplaceString;
import com.melnoto.utils.StringUtils;
import com.melnoto.utils.TekUrl;
import com.melnoto.utils.TimeUtils;
import com.melnoto.utils.TrendingUtils;
import com.melnoto.utils.webutils.RequestUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportsNew {
	
	/**
	 * Single logger shared by every static method here; debug messages are built only when debug
	 * is enabled, so their string concatenation costs nothing otherwise.
	 */
	private static final Log LOG = LogFactory.getLog("profiler");

	//------------------------------------------------------------------------------------------------------------------------------------------
	
    /**
	 * Updates and executes a report
	 * @param request
	 * @param runReportState
	 * @param session
	 * @param user
	 * @param chartTopXValue
	 * @param chartTopXString
	 * @return
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 * @throws Exception
	 */
	public static String runNewReportFromDevicePerformanceTab( HttpServletRequest request, int runReportState, HttpSession	session, User user, int chartTopXValue, String chartTopXString)
			throws ServletException, IOException, SQLException, Exception {

		// templateId is required: parseInt on the next statement throws NumberFormatException when
		// it is missing or not numeric, which ends the whole run before anything is stored on the
		// request.
		String templateIdStr = request.getParameter( "templateId");
		if ( LOG.isDebugEnabled() )
			LOG.debug(" TEMPLATE ID STR :" + templateIdStr );
		
		// The template is wrapped in the Report and, for Storage LUN Group runs, also modified in
		// place further down, so both changes act on the object getTemplate returns.
		ReportTemplate template = ReportTemplateMetaData.getTemplate( Integer.parseInt( templateIdStr ));
		String os = request.getParameter("os");
		
		String groupId = request.getParameter( "groupId");
		// For a Storage LUN Group run (os matched ignoring case) the group filter goes into the
		// template's join before the Report is built from it; groupId must then be numeric, or the
		// parseInt on the LUN group id throws.
		if ( groupId != null && "Storage LUN Group".equalsIgnoreCase( os ) ) {
			template.updateGroupFilterInJoinStatement( groupId );
		}
		Report report = new Report( template );
		
		if ( groupId != null && "Storage LUN Group".equalsIgnoreCase( os ) ) {
			report.setLunGroupId( Integer.parseInt( groupId ) );
		}
        
		// user must be non-null; its id scopes later device lookups for "all" and user-type
		// reports.
		report.setUserId( user.getUserId() );
		request.setAttribute( "report", report );
		request.setAttribute( "template", template );
		
		// The tab menu is shown unless the request says otherwise; this local flag, not the
		// Report's, is what managementReportsTitleAndTabMenu reads later.
		boolean showTabMenu = AbstractProfilerServlet.getBooleanParam( request.getParameter( "showTabMenu"), true) ;
    	report.setShowTabMenu( showTabMenu );
    	report.setReportName( AbstractProfilerServlet.getStringParam( request.getParameter( "reportName"), template.getName()) );
		// Row limit: a template row count under 250 wins; otherwise the server setting
		// stMaxReportRows is used. Example: a template with 100 rows gives 100, one with 500 gives
		// the server value.
		int serverSetupNumRows = (Integer) new ServerSetupMetaData().getServerSetupParameterValue("stMaxReportRows");
		if(template.getNumRows() < 250)
			serverSetupNumRows = template.getNumRows();
		report.setNumRows( serverSetupNumRows );
		
		// Field selection is replaced only when fieldIds is sent; without it the Report keeps the
		// fields it got from the template.
		if ( request.getParameter( "fieldIds") != null ){
			addSelectedFields(report, request, template);
		}

		// "all" (the default) and "none" both mean no single device; any other value must parse as
		// an integer device id in the else branch below.
		String devId = AbstractProfilerServlet.getStringParam( request.getParameter( "DeviceId"), "all" );
		report.setStorageGroupId( AbstractProfilerServlet.getIntParam( request.getParameter( "storageGroupId"), 0 ) );

		// get the os
		if ( os != null && !os.equals("null") && !os.equals("") )	{
			report.setOs(os);
		} else if ( template.getOsList() != null && template.getOsList().size() == 1 ) {
			report.setOs( (String) ( template.getOsList() ).get( 0 ) );
		}
		// deviceId stays 0 for "all", "none" and group runs; code below and in the chart path uses
		// deviceId > 0 to detect a single-device run.
		int deviceId =0;
		
		Device dev = null;
		Group group = null;
		
		
		if ( devId == null || devId.equals("all") || devId.equals("none") ) {
			// A group run needs a numeric groupId. The generic group member list is skipped for
			// Storage LUN Group, so that os gets devices only for template 1388474012 and an empty
			// list otherwise.
			if ( groupId != null)
			{
				group = GroupMetaData.loadGroup( Integer.parseInt( groupId ) );
				List devices = new ArrayList();
				if( !"Storage LUN Group".equalsIgnoreCase( os ) ) {
					devices = DeviceMetaData.getDevicesForGroup(  group.getGroupId());
				}
				// The two VMware group types replace the generic list with members filtered by a
				// role name, so only the role-matched devices reach the Report.
				if ( "VMware ESX Group".equalsIgnoreCase( os ) ) {
					devices = DeviceMetaData.getDevicesForGroup(  Integer.parseInt( groupId ), "osRoleGeneralVmwareESXGroups" );
				} else if ( "VMware VM Group".equalsIgnoreCase( os ) ) {
					devices = DeviceMetaData.getDevicesForGroup(  group.getGroupId(), "osRoleGeneralVmwareGroups" );
				} else if ( "Storage LUN Group".equalsIgnoreCase( os ) && template.getTemplateId() == 1388474012 ) {
					devices = DeviceMetaData.getDevicesForGroup(  group.getGroupId(), "osRoleGeneralStorageLunGroup" );
				}
				report.setDevices( devices );
				request.setAttribute( "group", group );
				// Marks the run as group-scoped so addFilterForDifferentDeviceTypes filters on
				// report.getDevices() rather than on the user's devices.
				devId = "group";
			}
		} else {
			// Single-device run: the device's own os overrides any os chosen above, and the device
			// is stored both on the Report and as the request attribute "device".
			deviceId = Integer.parseInt( devId );
			report.setDeviceId( deviceId );
			
			dev = DeviceMetaData.getDevice( deviceId );
			request.setAttribute( "device", dev );
			List devices = new ArrayList();
			devices.add(dev);
			report.setDevices( devices );
			report.setOs ( dev.getOs() );
			
			// Backup-role devices other than the backup client agent get the backup server's time
			// zone on the Report.
			if (dev.isRole("osRoleGeneralBackup") && !( dev.getOs()).equals(AgentTypeConstants.BACKUP_CLIENT_AGENT ) ){
				report.setTimeZone( TimeUtils.getTekTimeZone( dev.getBackupServerTimeZoneId() ) );
			}
		}
		// dev drives filtering, while the tab menu and title may instead show a child device when
		// childDeviceId is positive.
		Device tabMenuDevice = dev;
		int childDeviceId = AbstractProfilerServlet.getIntParam( request.getParameter( "childDeviceId"), 0 );
		if ( childDeviceId > 0 )
			tabMenuDevice = DeviceMetaData.getDevice( childDeviceId );
		
		if ( LOG.isDebugEnabled() )
			LOG.debug( "dev = " + dev );

		// The email subject defaults to the report name; it goes to the request first and is read
		// back from there, so the Email and the attribute always hold the same text.
		Email email = new Email( request );
		String subject = request.getParameter( "emailSubject" );
		if ( subject == null )
			subject = report.getReportName();
		request.setAttribute( "emailSubject", subject );
		email.setSubject( ( String ) request.getAttribute( "emailSubject" ) );
		request.setAttribute( "email", email );
		LOG.debug( "OS Value while running it from enterprise report : " + os );
		// FA target dashboard reports run outside a "FAT-" console get an addToFS = 1 condition.
		// The fragment ends with " AND" and starts with " AND" only when filters already exist, so
		// the next fragment is joined onto it.
		if ( (ReporterMetaData.isFATargetDashBoardReport( report.getTemplateId() )) && 
				( os == null || (os != null && !os.startsWith("FAT-") )) ) {
			// Add filter for addToFS flag
			{
				String and = "";
				if ( report.getFilters().size() > 0 ) {
					and = " AND";
				}
				report.addFilter( new FilterTemplate( and + " addToFS = 1 AND") );
			}
		}
		
		// Must follow the email setup because the title-bar email link uses email.getSubject(); it
		// runs before the pop-up check, so a pop-up still gets menu attributes built with the
		// original flag.
		managementReportsTitleAndTabMenu( request, user, report, showTabMenu, os, deviceId, group, tabMenuDevice, email );
		
		String reportPopUp = AbstractProfilerServlet.getStringParam( request.getParameter( "reportPopUp"), "false");
		if ( reportPopUp.equalsIgnoreCase( "true") ) {
			report.setIsPopUp( true );
			report.setShowTabMenu( false );
		}
		// category is null when not sent; the null checks below and in both report paths rely on
		// that.
		report.setCategory( AbstractProfilerServlet.getStringParam( request.getParameter( "category"), null) );
		boolean includeHostName = AbstractProfilerServlet.getBooleanParam( request.getParameter("includeHostName"), false);
		
		// VFiler Files reports always show the host name, whatever includeHostName says.
		if ( report.getCategory() != null && report.getCategory().equals( "VFiler Files" ) )
			includeHostName = true;
		
		report.setShowHostName( includeHostName );
		// Can overwrite the os set above and, for group os names, the device id.
		addOsForManagementReports(report, os,groupId);

		// For templates 539 and 1168415921, refreshAgentStatus=true refreshes the agent status,
		// but only on a single-device run (deviceId > 0).
		if ((template.getTemplateId()==539) || (template.getTemplateId()==1168415921)) {
			// User wants a refreshed agent status for only one device.
			String refreshAgentStatus = request.getParameter( "refreshAgentStatus");
			if ((refreshAgentStatus != null) && (refreshAgentStatus.equals("true"))) {
				if (deviceId > 0) {
					AgentStatusMetaData.refreshAgentStatusNow(deviceId);
					report.setShowHostName(true);
				}
			}
		}		

		// A null index means addTimeRangeToReport keeps the template's default window.
		String timeRangeIndex = AbstractProfilerServlet.getStringParam( request.getParameter( "timeRangeIndex"), null);
		String filter = AbstractProfilerServlet.getStringParam(request.getParameter( "filter"), null);
		//This will ignore the DML statement found in the value holding the filter string.
		filter=ReplaceString.clearDMLStatementfromString(filter);

		// Sets the Report's start and end times; the LUN filter update, the startTime/endTime
		// attributes and both report paths read them, so this must come first.
		addTimeRangeToReport( template.getDefaultTimeRange(), report, request, deviceId, timeRangeIndex);
		
		// The LUN group's table-name filters need the group id and the time window, so this has to
		// follow addTimeRangeToReport.
		if ( groupId != null && "Storage LUN Group".equalsIgnoreCase( os ) ) {
			template.updateFiltersInTableName( groupId, String.valueOf(report.getStartTime() ), String.valueOf(report.getEndTime() ), null );
		}
		
		request.setAttribute( "startTime", ("" + report.getStartTime() ) );
		request.setAttribute( "endTime", ( "" + report.getEndTime() ) );
		
		
		// Chartable templates are drawn as a chart unless chart=false is sent; all other cases
		// produce the table.
		if (template.isChartable() && ((!"false".equals(request.getParameter("chart"))))) {
			return generateChartReport(request, user, chartTopXValue, chartTopXString, template, report, groupId, deviceId, dev, timeRangeIndex, filter);
	  	}else{			
	  		return generateTableReport(request, runReportState, session, user, template, report, devId,  os, deviceId, dev, filter);
		}
	}
	
	
	/**
	 * Copies the request os onto the Report for console-level runs. Management and Virtualization
	 * are stored in fixed case; any other os ending in "Group" except Storage LUN Group also
	 * stores the group id as the device id. Example: os "VMware VM Group", groupId "12" gives os
	 * kept and deviceId 12. groupId must be numeric in that case or parseInt throws.
	 */
	private static void addOsForManagementReports(Report report, String os, String groupId) {
		
		if(os != null && os.equalsIgnoreCase("Management")) {
			report.setOs("Management");
		}
		if(os != null && os.equalsIgnoreCase("Virtualization")) {
			report.setOs("Virtualization");
		}
		if ( os != null && os.equalsIgnoreCase( "Storage LUN Group" ) ) {
			report.setOs( os );
		}
		if ( os != null && !os.equalsIgnoreCase( "Storage LUN Group" ) && os.endsWith( "Group" ) ) {
			report.setOs( os );
			report.setDeviceId( Integer.parseInt( groupId ) );
		}
	}
	
	
	private static String generateTableReport(HttpServletRequest request, int runReportState, HttpSession session, User user, ReportTemplate template, Report report, String devId, String os, int deviceId, Device dev, String filter) throws ServletException,
	IOException, SQLException, Exception {
		
		// The Report is kept in the session under its own timestamp so that later requests for
		// this run can find it by that key.
		session.setAttribute( report.getReportTimeStamp(), report );
		// Frame mode 2 is the default; it is reset to 0 when noFrames applies, before
		// executeReport runs.
		report.setHTMLFrame( 2 );
		
		// Each helper takes the connector left by the one before and returns the connector the
		// next fragment must start with; "" means no fragment yet. Changing the order changes how
		// the WHERE text is joined.
		String and = addFilterForDifferentDeviceTypes(report, request, user, template, devId, deviceId, filter);
		and = specialCaseForBackupClientAndTicket11549( report, template, deviceId, dev, and);
		and = addFiltersForFileAnalysisTargets( report, request, os, and);
		// The user's own filter is appended last, after the device and target conditions.
		addFilterToReport(report, filter, and);
		
		//Add orderByField and orderDirection
		String orderByFieldId = AbstractProfilerServlet.getStringParam( request.getParameter( "orderByFieldId"), null );
		String orderDirection = AbstractProfilerServlet.getStringParam( request.getParameter( "orderDirection"), null );
		orderDirection = ReplaceString.replaceSpclSQLChars( orderDirection );
		// fieldIdFlag is true only when orderByFieldId parses as an int; a null or non-numeric
		// value (such as a column name) makes parseInt throw NumberFormatException, which sets it
		// to false.
		boolean fieldIdFlag;
		try{
			Integer.parseInt( orderByFieldId );
			fieldIdFlag = true;
		}catch(NumberFormatException nfe){
			fieldIdFlag = false;
		}
		ReportsCommon.addNewOrderBy( report, orderByFieldId, orderDirection, fieldIdFlag );
		String result;
		// Templates 508 to 512 and 695 are built by generateUsageHistoryReport, and the resulting
		// link is wrapped in TabMenu.jsp through the "link" attribute.
		if ( (template.getTemplateId() >= 508 && template.getTemplateId() <= 512 ) || template.getTemplateId() == 695 ){
			// Report is a special case report and hence is handled by ReporterMetaData
			session.setAttribute( report.getReportTimeStamp(), report );
			result = ReporterMetaData.generateUsageHistoryReport( report, orderByFieldId, orderDirection, runReportState, request.getContextPath());
			// need to go wrap with frames and then return
			TekUrl url = new TekUrl("/jsp/TabMenu.jsp");
			request.setAttribute( "link", result );
			return url.getUrl();
		} else {
			// Pop-ups always render without frames; the frame mode is cleared before executeReport
			// so the generated file is served straight from /output/.
			boolean noFrames = AbstractProfilerServlet.getBooleanParam( request.getParameter( "noFrames"), false);
			if ( report.getIsPopUp() )
				noFrames = true;
			
			if ( noFrames )
				report.setHTMLFrame( 0 );
			String reportFile = ReporterMetaData.executeReport( report, user, true, request.getContextPath() );
			
			if ( noFrames ) {
				TekUrl url = new TekUrl("/output/" + reportFile);
				return url.getUrl();
			}
			else {
				// The framed case returns TabMenu.jsp, which receives the generated file name as
				// "link" and the output charset.
				TekUrl url = new TekUrl("/jsp/TabMenu.jsp");
				request.setAttribute( "link", reportFile );
				request.setAttribute( "charEncoding" , ReporterMetaData.CHARSET );
				return url.getUrl();
			}
		}
	}

	
	/**
	 * Gets a chart field from a request parameter: absent gives defaultField (which may be null),
	 * present must be an integer field id. Example: fieldToChart=7 gives
	 * FieldMetaData.getField(templateId, 7).
	 */
	static Field getFieldToChartFromRequest( HttpServletRequest request, String fieldParameter, Field defaultField, int templateId ) {
		String fieldToChart = request.getParameter( fieldParameter );
		
		if ( fieldToChart == null ) {
			return defaultField;
		}
		
		return ( FieldMetaData.getField(templateId, Integer.parseInt( fieldToChart ) ) );
	}
	
	
	/**
	 * The incoming summaryUnit is replaced only when the Raw parameter equals the Raw unit name
	 * ignoring case, and then the request's own spelling is kept.
	 */
	private static String makeSummaryUnitBasedOnRequestForRawData(HttpServletRequest request, String summaryUnit) {
		String raw = request.getParameter("Raw");
		/* Raw is used only when the Raw checkbox is selected */
		if(raw != null && ServerConstants.SummaryUnits.Raw.name().equalsIgnoreCase(raw) ) {
			summaryUnit = raw;
		}
		return summaryUnit;
	}
	
	/**
	 * Template data codes 0 and 2 allow raw data; 1 and any other code do not. The Boolean
	 * constants unbox to plain booleans.
	 */
	private static  boolean isRawAvailable(int templateData) {
		boolean isRawAvailable = false;
		switch (templateData) {
		case 0:
			isRawAvailable = Boolean.TRUE;
			break;
		case 2:
			isRawAvailable = Boolean.TRUE;
			break;
		case 1:
		default:
			isRawAvailable = Boolean.FALSE;
			break;
		}
		return isRawAvailable;
	}
	
	/**
	 * Sets the "Raw" attribute for the checkbox: code 0 gives disabledByRaw, code 1 gives
	 * disabledBySummary, and code 2 or any other sets nothing; a null request is ignored.
	 */
	private static void defineRawCheckboxStyle(int templateData, HttpServletRequest request) {
		if (request != null) {
			switch (templateData) {
			case 0:
				/*If the available fields has both hourly summary data plus raw data,display disabled Raw checkbox*/
				request.setAttribute("Raw", "disabledByRaw");
				break;

			case 1:
				/*If the available fields has Hourly summary field, there is no sense on displaying the the Raw checkbox
				 i.e. hidden
				 */
				request.setAttribute("Raw", "disabledBySummary");
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Prepares a chart. It chooses the axes, data table, device list and series selection, then
	 * builds the SQL filter list for the chosen series. The chart inputs are stored in the session
	 * as JSON, and the page attributes and the Report.jsp URL are returned.
	 */
	private static String generateChartReport(HttpServletRequest request,User user, int chartTopXValue, String chartTopXString, ReportTemplate template, Report report, String groupId ,int deviceId, Device dev, String timeRangeIndex, String filter) throws Exception,
			ServletException, IOException {
		
		// A null left field only logs a warning here; its id and units are read later without
		// another check.
		Field leftFieldToChart = getFieldToChartFromRequest( request, "fieldToChart", template.getDefaultFieldToChart(),template.getTemplateId() );
		if(leftFieldToChart == null){
			LOG.warn("defaultFieldToChart for Template " + template.getTemplateId() +" is Null!!!");
		}

		// The second axis is optional and stays null unless secondFieldToChart is sent.
		Field rightFieldToChart  = getFieldToChartFromRequest( request, "secondFieldToChart", null,template.getTemplateId() );
		
		// Display top x series in chart or specified series/value
		String value = AbstractProfilerServlet.getStringParam( request.getParameter( "value"), "All");

		if (value.equals("None Available")) {
			value = "All";
		}
		// value is later placed inside a quoted SQL literal, so special characters and quotes are
		// transformed first.
		value = ReplaceString.replaceSpclSQLChars( value ) ;
		value = StringUtils.changeQuote( value );
		
		if( timeRangeIndex == null )
			timeRangeIndex = "" + template.getDefaultTimeRange();
		
		// The time period comes from the index plus the Report window already set by
		// addTimeRangeToReport.
		TimePeriodTemplate timePeriod = TimePeriodMetaData.getTimePeriod( Integer.parseInt( timeRangeIndex ), report.getStartTime(), report.getEndTime());
		
		// Get raw/hourly summary info for this graph
		String summaryUnit = ReportsCommon.makeSummaryUnit(template, timePeriod);
		int templateData = template.getData();
		// Period index 0 forces data code 0, which turns on raw availability and the disabledByRaw
		// style.
		if(timePeriod.getIndex() == 0){			
			templateData = 0;
		}
		/*Maintain sync between Raw checkbox style and availiable fields from template*/
		defineRawCheckboxStyle(templateData,  request);
		/*Check the availiable fields from template*/
		boolean isRawAvailable = isRawAvailable(templateData);
		// Only when raw is available may the request switch the unit to Raw.
		if(isRawAvailable){/*Raw & Hourly*/
			summaryUnit = makeSummaryUnitBasedOnRequestForRawData(request, summaryUnit);
		}
		request.setAttribute("summaryUnit", summaryUnit);
		/*Raw navigates to raw data table, otherwise summary data table*/
		report.setData(summaryUnit);
		String tableName = null;
		// A null or Raw unit reads the raw table, any other unit the summary table; the template
		// join for the Report window is appended. Example: "Hourly" gives the summary table name,
		// a space, then the join text.
		if ((summaryUnit==null) || (summaryUnit.equalsIgnoreCase(ServerConstants.SummaryUnits.Raw.name()))) {
			tableName = template.getRawTableName();
		} else {
			tableName = template.getSummaryTableName();
		}
		tableName += " " + template.getJoinStatement(Long.toString(report.getStartTime()), Long.toString(report.getEndTime()));
		
		// For Process Monitoring, "All" and "Top " become "first", which is resolved below to the
		// first series value so that one process is charted.
		if ((template.getName().equals("Process Monitoring")) && ((value.equals("All")) || (value.startsWith("Top ")))) {
			// Doing this preemptively so that leftAxis chart always returns correct value
			// @@@ NOTE: This could potentially go very wrong if templateSummaryTable is modified in case the series is something other than Process Name
			// However, hard to conceive of a scenario where anyone would want to list all the processes on separate lines
			value = "first";
		}
		// Add hostname
		boolean includeHostNameInChartingSeries = false;
		// The host name joins the series only on all-device runs (deviceId 0) of templates
		// 1196325866 and 1196325864.
		if ((deviceId == 0) && (template.getTemplateId()==1196325866 ||template.getTemplateId()==1196325864)) {
			includeHostNameInChartingSeries = true;
		}
        
		String chartingSeriesFields = template.getConcatenatedChartingSeries( includeHostNameInChartingSeries );
		List devicesTemp = new ArrayList();
		
		// Device type 4 and VFiler Files charts use the child devices of deviceId and always
		// include the host name in the series.
		if ((template.getDeviceType()==4) || ("VFiler Files".equals(report.getCategory()))) {
			devicesTemp = DeviceMetaData.getChildDevices(deviceId);
			
			chartingSeriesFields = template.getConcatenatedChartingSeries( true );
		} else {
			// The device list is chosen by os: Virtualization uses every VMware ESX device, the
			// group types use role-filtered group members, device type 5 uses the user's devices,
			// Windows Backup uses child devices, and a single device gives a list of one;
			// otherwise it stays empty.
			if ("Virtualization".equalsIgnoreCase( report.getOs() ) ) {
				List<String> list = new ArrayList();
				list.add( "VMware ESX" );
				devicesTemp = DeviceMetaData.getDevicesForOsList( list );
			} else if ( "VMware ESX Group".equalsIgnoreCase( report.getOs() ) ) {
				devicesTemp = DeviceMetaData.getDevicesForGroup( Integer.parseInt( groupId ), "osRoleGeneralVmwareESXGroups" );
			} else if ( "VMware VM Group".equalsIgnoreCase( report.getOs() ) ) {
				devicesTemp = DeviceMetaData.getDevicesForGroup( Integer.parseInt( groupId ), "osRoleGeneralVmwareGroups" );
			} else if ((template.getDeviceType()==5)) {
				devicesTemp = DeviceMetaData.getDevicesForUser( user.getUserId());
			} else if ( report.getOs().equalsIgnoreCase( "Windows" )   && (AbstractProfilerServlet.getStringParam( request.getParameter( "category"), "").equalsIgnoreCase( "Backup" )) ) {
				devicesTemp = DeviceMetaData.getChildDevices(deviceId);
			} else if ( deviceId > 0 ) {
				devicesTemp.add(DeviceMetaData.getDevice(deviceId));           	
			}
		}
		
		if (chartingSeriesFields.equals("DeviceId")) {
			chartingSeriesFields = "a." + chartingSeriesFields; // Because DeviceId is in from 2 tables in join
		}
		
		// The template filter is the base condition; for template 320 in VFiler Files it is
		// replaced by a HostOS condition.
		String fil = template.getFilter();
		if (template.getTemplateId()==320 &&  report.getCategory()!=null && report.getCategory().equals("VFiler Files") ) {
			fil = "HostOS = 'VFiler'";
		}
		// group filter for LUN Performance and comparison reports
		String groupIdFilter = null;
		// Templates 1198217166 to 1198217169 without a device may take groupFilter; the number
		// after "groupid=" (8 characters) is parsed after trimming. Example: "groupid=42" gives
		// group 42, whose role-filtered members replace the device list and are ANDed onto the
		// filter.
		if ( template.getTemplateId() >= 1198217166 && template.getTemplateId() <= 1198217169 && deviceId <= 0 ) {
			groupIdFilter = request.getParameter("groupFilter");
			if(groupIdFilter != null && groupIdFilter.contains("groupid=")){
				int groupid = Integer.parseInt(groupIdFilter.substring( groupIdFilter.indexOf("groupid=")+8).trim() );
				devicesTemp = DeviceMetaData.getDevicesForGroup( groupid, "osRoleGeneralVmwareGroups" );
				fil += " and "+ ReporterUtils.getDeviceFilter( devicesTemp, "b.deviceid" );
			}
		}
		// The series values found for the devices, data table, window and filter drive the series
		// selection below and are sent to the page.
		List values = ReporterUtils.getValues(devicesTemp, chartingSeriesFields, tableName, report.getStartTime(), report.getEndTime(), fil, report);
		request.setAttribute("values", values);
		request.setAttribute("seriesField", chartingSeriesFields);
		int pageNum = AbstractProfilerServlet.getIntParam( request.getParameter( "pageNum"), 1);
		// The LUN comparison and per-VM/per-LUN templates have no top-N or paging; "All" is
		// narrowed to the first series when any exist.
		if(ReportTemplates.isLunPerformanceComparison(report.getTemplateId()) || ReportTemplates.isLunMetricsPerVm(report.getTemplateId()) || ReportTemplates.isVmDiskMetricsPerLun( report.getTemplateId() ) ) {
			if (values.size()>0 && value.equalsIgnoreCase("All")) {
				value = (String)values.get(0);
			}
		} else {
			// More series than chartTopXValue turns "All" into a top-N page. Example:
			// chartTopXValue 10 with 25 values gives "Top " plus chartTopXString.
			if (values.size()>chartTopXValue && value.equalsIgnoreCase("All")) {
				value = "Top " + chartTopXString;
			}		
			if (value.equals("first") && values.size()>0 ) {
				value = ReplaceString.replaceString((String)values.get(0));
			}
			if (value.equalsIgnoreCase("All") && (values.size() == 1)) {
				// If there is only one series, don't show whole list, because its always gonna be same size message
				value = ReplaceString.replaceString((String)values.get(0));
			}
			if ((value == null) || (value.equals(""))) {
				value = "N/A";
			}
			// Paging buttons send "Previous ..." or "Next ..."; both go back to the top-N view and
			// move pageNum. Example: page 3 with "Next 10" gives page 4.
			if (value.startsWith("Previous ")) {
				value = "Top " + chartTopXString;
				pageNum--;
			} else if (value.startsWith("Next ")) {
				value = "Top " + chartTopXString;
				pageNum++;
			}
		}
		// The chart builds its own filter list; the Report's filters are not used here.
		List<FilterTemplate> filters = new ArrayList<FilterTemplate>();
		if ((fil != null) && (!fil.equals(""))) {
			filters.add(new FilterTemplate(fil));
		}
		// When every series fits on one page, value goes back to "All", but the top-N OR group is
		// still built from getTopTen, which uses the time period's window.
		if (value.startsWith("Top ")) {
			if (values.size() <= chartTopXValue) {
				value = "All";
			}
			List topTen = ReporterMetaData.getTopTen(template, leftFieldToChart.getFieldId(), 0, chartingSeriesFields, summaryUnit, devicesTemp, tableName, null, timePeriod.getStartTime(), timePeriod.getEndTime(), chartTopXValue, pageNum, false, filters);
			Iterator topIter = topTen.iterator();
			int count = 0;
			String and = "";
			if(filters.size() > 0)
				and = " AND ";
			// Builds one parenthesised OR group. Example: series A and B give "(s = 'A'", " or s =
			// 'B'", then ") ", prefixed with " AND " when the list already held the template
			// filter.
			while (topIter.hasNext()) {
				TopTenTemplate currentTemplate = (TopTenTemplate)topIter.next();

				if ( count == 0 )	{
					filters.add(new FilterTemplate(and 																+ " ("
								+ chartingSeriesFields + " = '"
								+ ReplaceString.replaceSpclSQLChars(currentTemplate.getSeries())
								+ "'"));
					and = " AND ";
				}
				else {
					filters.add(new FilterTemplate(" or "
								+ chartingSeriesFields + " = '"
								+ ReplaceString.replaceSpclSQLChars(currentTemplate.getSeries())
								+ "'"));
					and = " AND ";
				}
				if ( !topIter.hasNext() ) {
					filters.add(new FilterTemplate(") "));
					and = " AND ";
				}
				count ++; 
			}
			if ((topTen == null) || (topTen.size() == 0)) {
				filters.add(new FilterTemplate( " " + and + "" + template.getDeviceString() + " = -1 "));// returns no report
			}
		} else if (!value.equalsIgnoreCase("All")) {
			String loopFilter = chartingSeriesFields;
			if (chartingSeriesFields.equals("DeviceId")) {
				chartingSeriesFields = "a." + chartingSeriesFields; // Because DeviceId is in from 2 tables in join
				loopFilter = chartingSeriesFields;
			}
			else if (chartingSeriesFields.equals("substring(xioPdName,3,1) bus")) { // we don't need the alias   
				loopFilter = "substring(xioPdName,3,1)";
			}
			String and = "";
			if (filters != null && filters.size() > 0)
				and = " AND ";
			filters.add(new FilterTemplate(" " + and + " " + loopFilter + " = '" + value + "'"));
		}

		// The user's filter is appended, with " AND " only when other conditions exist; the
		// literal text "null" is ignored.
		if ((filter != null) && (!filter.equals("null")) && (!filter.equals(""))) {
			if(filters.size() == 0){
				filters.add(new FilterTemplate(filter));
			}
			else{
				filters.add(new FilterTemplate(" AND " + filter));
			}
		}
		// Needed for Cascade Right Click in Backup console
		if ((template.getTemplateId()==170) && (dev != null) && ( !dev.isRole("osRoleGeneralBackupServers") )){
			if(filters.size() == 0){
				filters.add(new FilterTemplate( " clientDevId = "+ deviceId));
			}
			else{
				filters.add(new FilterTemplate(  "AND clientDevId = " + deviceId));
			}
			deviceId=-deviceId;
		}	

		// A separate copy, so the chart can get device id 0 below without changing deviceId.
		int deviceIdForChart = deviceId;
		
		// Device type 4 and VFiler Files charts use device 0 and instead filter on the child
		// devices through the "b." column prefix.
		if ((template.getDeviceType()==4) || (report.getCategory()!=null && report.getCategory().equals("VFiler Files"))) {
			deviceIdForChart = 0;
			String and = "";
			if (filters != null && filters.size() > 0)
				and = " AND ";
			filters.add(new FilterTemplate(and + "b." + ReporterUtils.getDeviceFilter(DeviceMetaData.getChildDevices(deviceId))));
		}
	    				
		boolean showCi = false;
		// Confidence intervals are shown only for the exact text "true".
		if (request.getParameter("showCi")!=null && request.getParameter("showCi").equals("true")) {
			showCi = true;
		}
		//taking the max number of points from database
		int limitOfPoints = (Integer) new ServerSetupMetaData().getServerSetupParameterValue("stMaxChartPoints");
		
		// storing all the data that required generating chart by analytics server into separate class 
		Map<String,String> linksToDeviceConsolesMap = (Map<String, String>) RequestUtils.getSessionAttribute( request, "linksToDeviceConsoles" );

		// Everything the chart renderer needs is bundled here; storeJson keeps it in the session,
		// and the returned value lets the page fetch it as jsonIdSessionAttr.
		GenerateChartParameters generateChartParameters = new GenerateChartParameters(tableName, deviceIdForChart, leftFieldToChart, rightFieldToChart, filters, report, showCi, limitOfPoints, linksToDeviceConsolesMap);		
		
		request.setAttribute("jsonIdSessionAttr" , JsonDepositoryUtils.storeJson(request.getSession(), generateChartParameters));
		
		// The header describes the left field, and the right field's header is appended after " -
		// " when present.
		String headerText = ReportsCommon.composeHeaderText( deviceId, report, leftFieldToChart );
		request.setAttribute("chartLeftAxis", leftFieldToChart.getUnits());
		if ( rightFieldToChart != null )
		{
			request.setAttribute("chartRightAxis", rightFieldToChart.getUnits());
			headerText += " - " + ReportsCommon.composeHeaderText( deviceId, report, rightFieldToChart );
		}

		// Group runs of the two LUN Performance reports add the series name between \' marks,
		// followed by the data unit when one is set.
		if ( groupId != null ) {
			String data = "";
			if ( report.getData() != null )
				data = " - " + report.getData();
			if ( ( "LUN Performance" ).equals( report.getReportName()) || ( "LUN Performance Comparison" ).equals( report.getReportName()) ) {
				headerText += " for \\\'" + value + "\\\'" + data ;
			}
		}
		request.setAttribute("chartTitle", headerText);

		// Needed for Cascade Right Click in Backup console
		if ((template.getTemplateId()==170) && (dev != null) && ( !dev.isRole("osRoleGeneralBackupServers") )){
			deviceId = -deviceId;
		}

		// A trend forecast is prepared only for a single named series of a forecastable field, and
		// not for tables whose names start with leg, netapp_tree_quotas or db_.
		if (!value.equalsIgnoreCase("All") && !value.startsWith("Top ") ) {
			Field f = FieldMetaData.getField(report.getTemplateId(), leftFieldToChart.getFieldId() );
			if (f.isForecastable()) {
				if (!tableName.startsWith("leg") &&
					!tableName.startsWith("netapp_tree_quotas") &&
					!tableName.startsWith("db_") ) {
					// Needed primarily for right-click capacity forecast from Table report
					// Get a forecast going for the data
					String[] trendingDates = TrendingUtils.getTrendingDates(deviceId, value, false);
					request.setAttribute("trendingDates", trendingDates);
					
				}
							
			}
		}				
		// Only fields that are both selected and chartable are offered as axis choices.
		List chartableFields = new ArrayList();
		for (Iterator iter = template.getAvailableFields().iterator(); iter.hasNext();) {
			Field field = (Field)iter.next();
			if (field.isSelected() && field.isChartable()) {
				chartableFields.add(field);
			}
		}
		request.setAttribute("chartableFields", chartableFields);
		List<String> timeRanges = new ArrayList<String>();
		for (int i = 0; i < ServerConstants.RANGES.length; i ++) {// Improve this to only show ranges of right length
			timeRanges.add(ServerConstants.RANGES[i]);
		}
		request.setAttribute("timeRanges", timeRanges);
	 
		// The template's allowed time range indexes go to the page alongside the full range list.
		int[] timeRangeIndexes = template.getTimeRangeIndexes();
		request.setAttribute("timeRangeIndexes", timeRangeIndexes);
		String actualName = chartingSeriesFields;
		if (actualName.startsWith("CONCAT")  && !actualName.equals("CONCAT(sms_src, ' - ',sms_dst)")){
			actualName = chartingSeriesFields.substring(chartingSeriesFields.lastIndexOf(',') + 1, chartingSeriesFields.lastIndexOf(')'));
		} else if(actualName.equals("a.DeviceId")) {
			actualName = "DeviceHostName";  
		}
		// The series label comes from the template, except for the xio VDisk concatenation, which
		// gets a fixed label.
		String displayName = template.getChartingSeriesDisplayName(includeHostNameInChartingSeries);
		if (chartingSeriesFields.equals("CONCAT(xioVdHabGroup, ' - ',xioVdId)")) {
			displayName = "Cluster - VDisk ID";
		}
		request.setAttribute("chartingSeriesFields", displayName);
		request.setAttribute("device", DeviceMetaData.getDevice(deviceId));
		TekUrl url = new TekUrl("/jsp/Report.jsp");
		url.addParam("showCi", showCi);
		url.addParam("pageNum", pageNum);
		// os is kept on the URL for Management, Virtualization and group consoles so that reloads
		// stay in the same console.
		if(report.getOs() != null && (report.getOs().equalsIgnoreCase("Management") || report.getOs().equalsIgnoreCase("Virtualization") || report.getOs().endsWith( "Group" ) ) ) {
			url.addParam("os",report.getOs());
		}
		
		if(groupIdFilter != null){
			url.addParam("groupFilter", groupIdFilter);
		}
		return url.getUrl();
	}
	
	
	/**
	 * Sets the title, title-bar links and tab menu, but only when showTabMenu is true. With no
	 * device and no group it uses an os-level menu; with a group it uses a group console;
	 * otherwise it builds a file-analysis target console or a device console.
	 */
	private static void managementReportsTitleAndTabMenu( HttpServletRequest request, User user, Report report, boolean showTabMenu, String os, int deviceId, Group group, Device tabMenuDevice, Email email ) {
		
		
		// NumberUtils.toInt gives 0 for a missing or unparseable selectedTabLink.
		Integer selectedOrderOfTabMenuLink = NumberUtils.toInt( request.getParameter( "selectedTabLink" ) );
        if ( tabMenuDevice == null && group == null && showTabMenu ) {
        	if ( "Management".equalsIgnoreCase(os) ) {
        		request.setAttribute( "pageTitle", new HtmlString("Management Reports for " + user.getUserName()) );
        	} else if ( "Virtualization".equalsIgnoreCase(os) ) {
        		request.setAttribute( "pageTitle", new HtmlString("Virtualization Dashboard") );
        	} 
        	
        	String requestUrl = (String)request.getAttribute( "requestUrl" );
        	List<HtmlLink> titleBarLinks = new ArrayList<HtmlLink>();
        	titleBarLinks.add( HtmlUtils.getPrinterLink( request.getContextPath() ) );
        	titleBarLinks.add( HtmlUtils.getEmailLink( request.getContextPath(), requestUrl, email.getSubject() ) );        	
        	request.setAttribute( "titleBarLinks", titleBarLinks );
        	request.setAttribute( "tabMenu", TabMenuMetaData.getTabMenu( request.getContextPath(), request.getParameter( "os" ), request.getParameter( "category" ), user,selectedOrderOfTabMenuLink  ) );        	
        } else if (group != null && showTabMenu ) {
        	request.setAttribute( "pageTitle", new HtmlString(group.getGroupName()  + " Console ") );
        	String requestUrl = (String)request.getAttribute( "requestUrl" );
        	List<HtmlLink> titleBarLinks = new ArrayList<HtmlLink>();
        	titleBarLinks.add( HtmlUtils.getPrinterLink( request.getContextPath() ) );
        	titleBarLinks.add( HtmlUtils.getEmailLink( request.getContextPath(), requestUrl, email.getSubject() ) );        	
        	request.setAttribute( "titleBarLinks", titleBarLinks );
        	// Group os values ending in "Group" get their own menu; other group runs use the "Host
        	// Group" menu.
        	if(os.endsWith( "Group" )) {
        		request.setAttribute( "tabMenu", TabMenuMetaData.getTabMenuForGroup( request.getContextPath(), os, request.getParameter( "category" ), user, group,selectedOrderOfTabMenuLink  ) );        		
        	} else {
        		request.setAttribute( "tabMenu", TabMenuMetaData.getTabMenuForGroup( request.getContextPath(), "Host Group", request.getParameter( "category" ), user, group,selectedOrderOfTabMenuLink  ) );        		
        	}
        } else if ( showTabMenu ) {
        	// need to find out if FA target
        	if ( os != null && os.startsWith("FAT-") ) {
        		LOG.info( "RunReportServlet : FA target console " );
        		String targetName = AbstractProfilerServlet.getStringParam( request.getParameter( "targetName"), "" );
    			int targetType = AbstractProfilerServlet.getIntParam( request.getParameter( "targetType"), 100 );
    			Email mail = new Email( request );
    			mail.setSubject( report.getReportName() + " report for " + targetName );
    			request.setAttribute( "email", mail );
    			
    			String requestUrl = (String)request.getAttribute( "requestUrl" );
            	List<HtmlLink> titleBarLinks = new ArrayList<HtmlLink>();
            	titleBarLinks.add( HtmlUtils.getPrinterLink( request.getContextPath() ) );
            	titleBarLinks.add( HtmlUtils.getEmailLink( request.getContextPath(), requestUrl, mail.getSubject() ) );
            	
            	request.setAttribute( "titleBarLinks", titleBarLinks );
    			
    			// The base path is the target name unless the type is nonzero and a DK file system
    			// id is found, in which case it is looked up from that id.
    			String basePath = targetName;	// default case - for NFS/CIFS
    			if ( targetType != 0 ) { // Local
    				// get the DKFileSystemId based on target name. Needed to get the base path...
    				String dkFileSystemId = ReporterMetaData.findDKFileSystemIdForTarget( targetName);
    				if ( !dkFileSystemId.equals("") )
    					basePath = ReporterMetaData.findBasePathForTarget( dkFileSystemId, targetType );
    			}
        		// The target name and base path are HTML-escaped before going into the title
        		// markup.
        		Device device = DeviceMetaData.getDevice( deviceId );
        		
    			request.setAttribute( "pageTitle", 
    					new HtmlString( StringEscapeUtils.escapeHtml( targetName ) + " (" + StringEscapeUtils.escapeHtml( basePath ) + ") <br/><span class=\"titlepagelitexsm\">Device : " + device.getHostName() + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;OS: " + device.getOs() + "</span>" )
    					);
    			request.setAttribute( "tabMenu", TabMenuMetaData.getTabMenuForFileAnalysisTarget( request.getContextPath(), os, request.getParameter( "category" ), user, targetName, targetType, deviceId,selectedOrderOfTabMenuLink ) );
        	} else {
        		// normal host/vm console
        		request.setAttribute( "pageTitle", HtmlUtils.getTitleForDevice( request.getContextPath(), tabMenuDevice ) );
        		request.setAttribute( "titleBarLinks", HtmlUtils.getTitleBarLinksForDevice( request, tabMenuDevice, user, email ) );
        		request.setAttribute( "titleIcon", HtmlUtils.getTitleIconForDevice( request.getContextPath(), tabMenuDevice, request.getLocale() ) );
        		request.setAttribute( "tabMenu", TabMenuMetaData.getTabMenuForDevice(request.getContextPath(), AbstractProfilerServlet.getStringParam( request.getParameter( "category"), null), tabMenuDevice, user,selectedOrderOfTabMenuLink ) );
        	}
            
        }
	}
	
	// helper methods refactored out of the runReport method
	
	/**
	 * @param report
	 * @param filter
	 * @param and
	 */
	private static void addFilterToReport(Report report, String filter,  String and) {
		// Appends the user's filter after the connector. For template 1170761123 a filter that
		// mentions rootDirName goes in unchanged; any other goes through
		// ReplaceString.replaceString. A null filter adds nothing.
		if (filter != null) {
			if ( report.getTemplateId() == 1170761123 && filter.indexOf( "rootDirName" ) != -1 ) {
				// Special case: filter is added unchanged
				report.addFilter(new FilterTemplate(and + " " + filter ));
				and = " AND ";
			} else {
				report.addFilter(new FilterTemplate(and + " " + ReplaceString.replaceString(filter) ));
				and = " AND ";
			}
		}
	}
	
	/**
	 * @param report
	 * @param template
	 * @param deviceId
	 * @param dev
	 * @param and
	 */
	private static String specialCaseForBackupClientAndTicket11549(Report report, ReportTemplate template , int deviceId,Device dev, String and) {
		
		// Adds the device condition. Template 170 on a non-backup-server device filters on
		// clientDevId. Otherwise, a positive deviceId filters the template's device column, except
		// for VFiler Files on template 1253248719. Example: id 42 and column DeviceId give
		// "DeviceId = 42 ". It returns " AND " after adding a fragment, else the incoming
		// connector.
		if ((template.getTemplateId()==170) && (dev != null) && ( !dev.isRole("osRoleGeneralBackupServers") )){
			report.addFilter(new FilterTemplate(" clientDevId = " + deviceId + " "));
			and = " AND ";
		} else if ( deviceId > 0 && (report.getCategory() == null || !(report.getCategory().equals("VFiler Files") && report.getTemplateId() == 1253248719)) ) {
			report.addFilter(new FilterTemplate(and + template.getDeviceString() + " = " + deviceId + " "));
			and = " AND ";
		} 
		return and;
	}

	/**
	 * @param report
	 * @param request
	 * @param user
	 * @param template
	 * @param devId
	 * @param deviceId
	 * @param filter
	 * @return
	 */
	private static String addFilterForDifferentDeviceTypes(Report report, HttpServletRequest request, User user, ReportTemplate template, String devId, int deviceId, String filter) {
		// Adds the device scope and returns the connector for the next fragment. For types other
		// than 4 outside VFiler Files: type 6 filters only for a specific devId; "all" on types
		// other than 5 uses the user's devices unless the filter already mentions DeviceId;
		// "group" uses the Report's devices. For type 4 or VFiler Files, a specific device filters
		// on vFilerId or on all its child devices.
		String and = ""; 
		if ( (template.getDeviceType()!=4) && (report.getCategory() == null || !report.getCategory().equals( "VFiler Files" ) ) ) {
			if ( template.getDeviceType()==6 ) {
				// need to add filter only on VM level hence addition
				if ( !devId.equals("all") ) {
					report.addFilter(new FilterTemplate(" " + template.getDeviceString() + " = " + devId + " "));
					and = " AND ";
				}
			} else if ((devId.equals("all")) && (template.getDeviceType() != 5)) {
				// Some of the reports correlate event to specific group of devices those won't have to add device ids.
				if (filter == null || !filter.contains("DeviceId")) {
					report.addFilter(new FilterTemplate(ReporterUtils.getDeviceFilter(DeviceMetaData.getDevicesForUser( user.getUserId() ), template.getDeviceString() ) ));
					and = " AND ";
				}
			} else if (devId.equals("group")) {
				// Report on entire group at once

				report.addFilter(new FilterTemplate(ReporterUtils.getDeviceFilter( report.getDevices(), template.getDeviceString() ) ));
				and = " AND ";

			}
		} else {
			if ( !devId.equals("all") ) {
				String vFilerId = request.getParameter( "vFilerId" );
				if ( vFilerId != null && !vFilerId.equals("null") && !vFilerId.equals("") ) {
					// vFilerId must be an integer after trimming, or parseInt throws.
					report.addFilter(new FilterTemplate("" + template.getDeviceString() + " = " + Integer.parseInt( vFilerId.trim() ) + " "));
					and = " AND ";
				} else {
					List vFilers = DeviceMetaData.getChildDevices( deviceId );
					report.addFilter(new FilterTemplate(ReporterUtils.getDeviceFilter( vFilers, template.getDeviceString() )));
					// After the child device list the connector is " OR ", so the next fragment is
					// joined with OR.
					and = " OR ";
				}
			}
		}
		return and;
	}
	
	/**
	 * Turns the comma-separated fieldIds into selected fields in request order. Every token must
	 * be an integer, and ids the template lacks are skipped. A field is added once for each
	 * matching available field, so a repeated id adds it twice. The reportName parameter overrides
	 * the name and is also used as the description, which may be null.
	 */
	private static void addSelectedFields(Report report,
			HttpServletRequest request, ReportTemplate template) {
		
		String fieldIds = request.getParameter( "fieldIds" );
		if ( LOG.isDebugEnabled() )
			LOG.debug( "fieldId have been passed in the request: " + fieldIds  );
		StringTokenizer st = new StringTokenizer( fieldIds, ",");
		List<Field> selectedFields = new ArrayList<Field>();
		while ( st.hasMoreTokens() ) {
			int field = Integer.parseInt( st.nextToken() );
			List availableFields = template.getAvailableFields();
			for ( int i=0; i<template.getAvailableFields().size(); i++	)
				if (  field == ((Field)availableFields.get(i)).getFieldId() )
					selectedFields.add(template.getAvailableField( field ) );
		}
		report.setSelectedFields( selectedFields );
		report.setReportName( AbstractProfilerServlet.getStringParam( request.getParameter( "reportName"), report.getReportName() ) );
		report.setDescription( request.getParameter( "reportName") );
	}
	
	/**
	 * Computes the Report window. A template default index above -1 gives a window ending now,
	 * using TIME_RANGE_VALUES as a millisecond span. A request index replaces it with the time
	 * period's bounds. Index "78" (custom) then takes numeric startTime/endTime parameters. With
	 * no default and no index, both stay 0.
	 */
	private static void addTimeRangeToReport(int defaultTimeRangeFromReport, Report report, HttpServletRequest request,int deviceId, String timeRangeIndex) { 
		
		String startTimeStr = request.getParameter( "startTime" );
		String endTimeStr = request.getParameter( "endTime" );
		long endTime = 0, startTime = 0 ;
		
		// Need cycleTime on url for initial back/forward.
		if (request.getParameter( "cycleTime" ) != null) {
			// A backup cycle start is looked up for the device, and the custom bounds become that
			// start and one day later (86400000 ms); they take effect only when the index is "78".
			long cycleTime = Long.parseLong( request.getParameter( "cycleTime" ) );
			long startLng = BackupMetaData.getCycleStartTime( cycleTime, deviceId );	
		
			startTimeStr = "" + startLng;
			endTimeStr = "" + (startLng + 86400000L);
		}
				
		if(defaultTimeRangeFromReport > -1){
			endTime = System.currentTimeMillis();
			startTime = endTime - Long.parseLong(ServerConstants.TIME_RANGE_VALUES[defaultTimeRangeFromReport]);
		}
		if (timeRangeIndex != null) {
			int timePeriodIndex = Integer.parseInt(timeRangeIndex);
			report.setTimePeriodIndex( timePeriodIndex );
			TimePeriodTemplate timePeriodTemplate = TimePeriodMetaData.getTimePeriod( timePeriodIndex, startTime, endTime );
			startTime = timePeriodTemplate.getStartTime();
			endTime = timePeriodTemplate.getEndTime();
		}
		if ("78".equals(timeRangeIndex)) { /* This is for custom range*/
			 // Each custom bound is replaced only when its parameter is numeric; a null parameter
			 // keeps the computed value. Example: startTime=1000, endTime=5000 gives 1000 to 5000.
			 if(org.apache.commons.lang.StringUtils.isNumeric(startTimeStr)){
				 startTime = Long.parseLong(startTimeStr);
			 }
			 if(org.apache.commons.lang.StringUtils.isNumeric(endTimeStr)){
				 endTime = Long.parseLong(endTimeStr);
			 }
		}		
		report.setStartTime( startTime );
		report.setEndTime( endTime );		
	}
	
	/**
	 * @param report
	 * @param request
	 * @param os
	 * @param and
	 */
	private static String addFiltersForFileAnalysisTargets(Report report,
			HttpServletRequest request, String os, String and ) {
		// need to add FS filter
		if ( os != null && os.startsWith( "FAT-" ) ) {
			// Only "FAT-" consoles get target filters, and each target type filters only its own
			// template ids. String values are transformed with replaceSpclSQLChars and quoted; the
			// looked-up dkFileSystemId goes in unquoted and is skipped when the lookup returns "".
			// The last connector used is returned.
			String targetName = AbstractProfilerServlet.getStringParam( request.getParameter( "targetName"), "" );
			if ( os != null && "FAT-Local FS".equalsIgnoreCase( os ) ) {
				if ( report.getTemplateId() == 1164218617 ) {
					report.addFilter(new FilterTemplate(and + " SecondaryVolumeId = '" + ReplaceString.replaceSpclSQLChars(targetName) + "' "));
					and = " AND ";
				}
				if ( report.getTemplateId() == 334 || report.getTemplateId() == 333 ) {	
					 //need to perform a look up on filesystem_dk to get the dkFileSystemId related to this FileSystemId. used in other logs
					String dkFileSystemId = ReporterMetaData.findDKFileSystemIdForTarget( targetName);	// Local
					
					if ( !dkFileSystemId.equals("") ) {
						report.addFilter(new FilterTemplate( and + " dkFileSystemId = " + dkFileSystemId + " "));
						and = " AND ";
					}
				}
				if ( report.getTemplateId() == 136 || report.getTemplateId() == 318 ) {
					report.addFilter(new FilterTemplate( and + " FileSystemId = '" + ReplaceString.replaceSpclSQLChars(targetName) + "' "));				
					and = " AND ";
				}
				if (  report.getTemplateId() == 1173179364 ) {
					report.addFilter(new FilterTemplate( and + " rootDirName = '" + ReplaceString.replaceSpclSQLChars(targetName) + "' "));				
					and = " AND ";
				}
				
			} else if ( os != null && "FAT-Local Share".equalsIgnoreCase( os ) ) {
				if ( report.getTemplateId() == 1206341855 ) {
					report.addFilter(new FilterTemplate(and + " SecondaryVolumeId = '" + ReplaceString.replaceSpclSQLChars(targetName) + "' "));
					and = " AND ";
				}
				if ( report.getTemplateId() == 334 || report.getTemplateId() == 1212001052 ) {					
					 //need to perform a look up on filesystem_dk to get the dkFileSystemId related to this FileSystemId. used in other logs
					String dkFileSystemId = ReporterMetaData.findDKFileSystemIdForTarget( targetName);	// Local
					if ( !dkFileSystemId.equals("") ) {
						report.addFilter(new FilterTemplate( and + " dkFileSystemId = " + dkFileSystemId + " "));
						and = " AND ";
					}
				}			
				if ( report.getTemplateId() == 1206341853 || report.getTemplateId() == 1212001054 ) {
					report.addFilter(new FilterTemplate( and + " FileSystemId = '" + ReplaceString.replaceSpclSQLChars(targetName) + "' "));				
					and = " AND ";
				}
			} else if ( os != null && "FAT-Remote Share".equalsIgnoreCase( os ) ) {
				if ( report.getTemplateId() == 1253248719 ) {
					report.addFilter(new FilterTemplate(and + " SecondaryVolumeId = '" + ReplaceString.replaceSpclSQLChars(targetName) + "' "));
					and = " AND ";
				}
				if ( report.getTemplateId() == 334 || report.getTemplateId() == 1257849884 ) {	
					 //need to perform a look up on filesystem_dk to get the dkFileSystemId related to this FileSystemId. used in other logs
					String dkFileSystemId = ReporterMetaData.findDKFileSystemIdForTarget( targetName);	// Local
					if ( !dkFileSystemId.equals("") ) {
						report.addFilter(new FilterTemplate( and + " dkFileSystemId = " + dkFileSystemId + " "));
						and = " AND ";
					}
				}
				if ( report.getTemplateId() == 490  || report.getTemplateId() == 491 ) {
					report.addFilter(new FilterTemplate( and + " FileSystemId = '" + ReplaceString.replaceSpclSQLChars(targetName) + "' "));				
					and = " AND ";
				}				
			}
		}
		return and;
	}
	
  
}
