/*
 * Handles the report-scheduling pages, choosing one branch by the "scheduleState" request
 * parameter: listing, creating, editing, running and deleting schedules, attaching scheduled
 * reports to a schedule, and testing a publish path with a JSON reply. Most branches read form
 * parameters, load or save through the metadata classes, set request attributes and forward either
 * to a JSP or back to this servlet with a new scheduleState, so one user action can pass through
 * handleRequest two or three times. The create and edit scheduled-report branches repeat the same
 * device filtering: the user's devices are first narrowed to those the report's table holds, then
 * to the chosen group. The quick-report option values that page shows come back on save and are
 * read by getQuickReportOptionsMap. The private static helpers check the test path, collect
 * devices for file-system templates, and take chosen recipients out of the recipients a user can
 * still pick.
 */
package com.melnoto.servlets;

import com.melnoto.domain.BackupMetaData;
import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.Field;
import com.melnoto.domain.FieldMetaData;
import com.melnoto.domain.FileSystemMetaData;
import com.melnoto.domain.Group;
import com.melnoto.domain.GroupMetaData;
import com.melnoto.domain.NotificationsMetaData;
import com.melnoto.domain.Report;
import com.melnoto.domain.ReportTemplate;
import com.melnoto.domain.ReportTemplateMetaData;
import com.melnoto.domain.reportScheduling.ReportSchedule;
import com.melnoto.domain.reportScheduling.ReportScheduleExecutor;
import com.melnoto.domain.reportScheduling.ReportScheduleMetaData;
import com.melnoto.domain.reportScheduling.ReportScheduleRunnable;
import com.melnoto.domain.reportScheduling.ScheduledReport;
import com.melnoto.domain.reportScheduling.TimePeriodConstants;
import com.melnoto.domain.reportScheduling.TimePeriodMetaData;
import com.melnoto.domain.reporter.ReporterMetaData;
import com.melnoto.domain.reporter.ReporterUtils;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.security.User;
import com.melnoto.utils.AgentTypeConstants;
import com.melnoto.utils.DuplicateException;
import com.melnoto.utils.TekTimeZone;
import com.melnoto.utils.TimeUtils;
import com.melnoto.utils.os.OSUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ScheduleReportServlet extends AbstractProfilerServlet implements ServerConstants, TimePeriodConstants{

    /**
     * One shared logger under the "profiler" category, used by every request this servlet handles.
     */
    private static final Log LOG = LogFactory.getLog("profiler");

    /**
     * Runs at most one branch per request, and each branch that finishes either writes JSON or
     * forwards, then returns; a state that matches no branch returns with nothing written. The
     * session must hold a User under "sessionCurrentUser" and "scheduleState" must be present,
     * since both are dereferenced without a null check.
     */
    public void handleRequest(HttpServletRequest request, HttpServletResponse response)
                                throws ServletException, IOException, SQLException, Exception {
        
        
        HttpSession session = request.getSession();
        User user = (User) session.getAttribute("sessionCurrentUser");
        String reportliststate = request.getParameter("reportListState");
        
        String state = request.getParameter("scheduleState");
        // The Unix flag reaches the JSPs as the string "true" or "false".
        final boolean isOsUnix = OSUtils.isOSUnix();
        request.setAttribute("isOsUnix", String.valueOf(isOsUnix));
        // schedulePath records where the flow began: "schedulePathSchedule" for the schedule list,
        // "schedulePathReport" when it began from a report. The list and save branches use it to
        // pick where to go next.
        String schedulePath = request.getParameter("schedulePath");
        
        // a schedule id must name one of the user's own schedules; else the user's list is shown
        String scheduleIdParam = request.getParameter("scheduleId");
        // Only an all-digit id is looked up, so "42" loads schedule 42, while a missing, empty or
        // signed value gives null and skips the owner check. A digit string too long for an int
        // makes parseInt throw NumberFormatException.
        ReportSchedule namedSchedule = scheduleIdParam != null && scheduleIdParam.matches("\\d+") ? ReportScheduleMetaData.getSchedule(Integer.parseInt(scheduleIdParam)) : null;
        // On a mismatch both state and schedulePath are overwritten, so the request drops into the
        // listAllSchedules branch and shows ScheduleList.jsp, whatever was asked for.
        if (namedSchedule != null && namedSchedule.getUserId() != user.getUserId()) {
            LOG.error("Schedule " + scheduleIdParam + " is not one of the user's schedules");
            state = "listAllSchedules";
            schedulePath = "schedulePathSchedule";
        }

        // testPath writes a temporary file under the requested share and deletes it again, then
        // replies with JSON instead of forwarding.
        if (state.equals("testPath")){
        	LOG.debug("testing the path to publish the report");
        	String destIp = request.getParameter("destIp");
        	String cifsShare = request.getParameter("cifsShare");
        	String nfsShare = request.getParameter("nfsShare");
        	String p = request.getParameter("path");
        	
        	 BufferedWriter writer =null;
             File file = null;
            
            String path;
        	// A non-empty cifsShare wins over nfsShare. For example, destIp "host", cifsShare
        	// "docs" and path "reports" give \\host\docs\reports\.
        	if(cifsShare != null && !cifsShare.equalsIgnoreCase("")) { 
         	   path = "\\\\" + destIp + "\\" + cifsShare + "\\" + p + "\\";
            }
            else { 
         	   path = "\\\\" + destIp + "\\" + nfsShare + "\\" + p + "\\";
            }
        	
        	List errors = new ArrayList();
        	List messages = new ArrayList();
        	
        	
            try { 
            LOG.debug("writing text file to the test location: " + path);
            
            String fileName = path + "test.txt";
            
            // The share name follows the same CIFS-first rule as the path, so the base directory
            // and the test file sit on the same share.
            String shareName = (cifsShare != null && !cifsShare.equalsIgnoreCase("")) ? cifsShare : nfsShare;
            File shareDir = new File("\\\\" + destIp + "\\" + shareName + "\\");
            File testFile = new File(fileName);
            // Three checks run before any write: destIp may hold no slash or backslash, the share
            // may hold no ".." segment, and the canonical test file must lie under \\host\share\.
            // A path of "..\other" resolves outside the share, so the check fails and the
            // IOException's message ends up in the errors list.
            if (!isHostSegment(destIp) || hasParentSegment(shareName) || !isInside(shareDir, testFile)) {
                throw new IOException("Invalid path: " + path);
            }
            
            // create the file 
            
            file = File.createTempFile("test", ".txt", testFile.getParentFile());
            LOG.debug("file created " + fileName);
            // createTempFile already creates the file, so exists() is normally true and this
            // branch is normally skipped.
            if(!file.exists()) { 
                file.createNewFile();
            }
            // The file is opened in append mode. The writer is closed here on success and closed
            // again quietly in finally if the write failed.
            writer = new BufferedWriter(new FileWriter(file,true));
            writer.write("Test text.");
            writer.close();
            messages.add("Path is valid");
            }
            catch (Exception e) {
                LOG.error("Exception acknowledging events",e);
                errors.add(e.getLocalizedMessage());
            }
            finally { 
            //remove the file
            if (file != null) {
                // The test file is removed in finally, whether or not the write succeeded. file
                // stays null when the failure came before creation.
                file.delete();
            }
            IOUtils.closeQuietly(writer);
            }
            // The reply has the form {"errors":[...],"messages":[...]}. On success messages holds
            // "Path is valid" and errors is empty; on failure errors holds the exception's
            // message.
            Map map = new HashMap(); 
            map.put("errors",errors);
            map.put("messages",messages);
            JSONObject jsonObject = JSONObject.fromObject(map);
            PrintWriter wr = response.getWriter();
            response.setContentType("text/txt");
            wr.print(jsonObject.toString()); 
            wr.flush();
              
           return;
       }
        if (state.equals("executionOrder")){
        	LOG.debug("Changing the execution order to publish the report");
        	// scheduledReportId and scheduleId must be numeric, or parseInt throws before anything
        	// changes. The order string is passed to getExecutionOrder as it came.
        	String scheduledReportId = request.getParameter("scheduledReportId");
        	String order = request.getParameter("order");
        	String scheduleId = request.getParameter("scheduleId");
        	
        	ReportScheduleMetaData.getExecutionOrder(Integer.parseInt(scheduledReportId),order,Integer.parseInt(scheduleId));
        	// Parameters in a forward URL's query string take precedence over the request's own,
        	// so this re-enters the servlet as editSchedule for the same schedule.
        	String url = "/ScheduleReportServlet?" + "scheduleState" + "=" + "editSchedule" + "&" + "scheduleId" + "=" + scheduleId + "&" + "schedulePath" + "=" + "schedulePathSchedule";
        	
        	
        	ServletContext context = getServletContext();
        	RequestDispatcher rd = context.getRequestDispatcher(url);
        	rd.forward(request, response);
        	return;
        	
        }
        if (state.equals("listAllSchedules") || state.equals("chooseScheduleForReport")) {
            // Both states load the user's schedules; they differ only in which page gets them.
            List schedules = ReportScheduleMetaData.getSchedulesForUser(user.getUserId());
            
            request.setAttribute("schedules", schedules);

            // Only listAllSchedules that began from the schedule list shows ScheduleList.jsp.
            // Every other case, including listAllSchedules with schedulePath "schedulePathReport",
            // shows the choose-schedule page. schedulePath must be present here, or equals throws.
            if(state.equals("listAllSchedules") && schedulePath.equals("schedulePathSchedule")) { 
            String url="/jsp/ScheduleList.jsp";
            
            
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            
            rd.forward(request, response);  
            return;
            }
            
            String reportId = request.getParameter("reportId");
            // reportId and reportListState are carried on so the choose-schedule page can return
            // to the report that started the flow.
            String url="/jsp/ScheduleChooseSchedule.jsp?reportId="+reportId + "&"+ "reportListState"+"="+reportliststate;   
            
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            
            rd.forward(request, response);  
            return;
            
        }else if (state.equals("editSchedule")) {

            // editSchedule needs a numeric scheduleId. When that id belongs to another user, the
            // owner check earlier has already sent the request to the list instead.
            String scheduleId = request.getParameter("scheduleId");

            ReportSchedule schedule = ReportScheduleMetaData.getSchedule(Integer.parseInt(scheduleId));
            List selRecipients = schedule.getRecipientsList();
            request.setAttribute("selectedRecipients", selRecipients);
            List availRecipients;
            // Admins, marked by getIsAdmin() == 1, can pick from every subscriber address; other
            // users only from the subscribers of their own groups.
            if (user.getIsAdmin() == 1) {
                availRecipients = NotificationsMetaData.getAllSubscriberEmailAddresses();
            } else {
                List groups = GroupMetaData.getGroupsForUser(user.getUserId());
                availRecipients = NotificationsMetaData.getSubscriberEmailAddressesForGroups(groups);
            }
            // A null from the metadata call becomes an empty list, so the removal loop and the JSP
            // always get a list.
            if (availRecipients == null) {
                availRecipients = new ArrayList();
            }
            //remove selected recipients from all recipients
            Iterator recIter = selRecipients.iterator();
            // Each selected recipient is taken out of the available list by exact, case-sensitive
            // match. For example, selected [alpha] and available [alpha, beta] leave [beta]. This
            // differs from updateAvailableRecipients, which trims and ignores case.
            while (recIter.hasNext()) {
                String curRecip = (String) recIter.next();
                Iterator availIter = availRecipients.iterator();
                while (availIter.hasNext()) {
                    String curAvail = (String) availIter.next();
                    if (curRecip.equals(curAvail)) {
                        availIter.remove();
                    }
                }
            }
            request.setAttribute("availableRecipients", availRecipients);
            request.setAttribute("schedule", schedule);

            String url = "/jsp/Schedule.jsp";
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);

            rd.forward(request, response);
            return;
        }else if (state.equals("runSchedule")) {

            String scheduleId = request.getParameter("scheduleId");

            // The schedule is flagged as a manual run and executeSchedule is called before the
            // forward, so the list page is shown only after that call returns.
            ReportSchedule schedule = ReportScheduleMetaData.getSchedule(Integer.parseInt(scheduleId));
            schedule.setManualRun(true);
            ReportScheduleExecutor executor = new ReportScheduleExecutor(schedule);
            executor.executeSchedule();
            // The re-entry sets listAllSchedules; the request's own schedulePath parameter then
            // decides which page is shown.
            String url = "/ScheduleReportServlet?scheduleState=listAllSchedules";
            
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);

            rd.forward(request, response);
            return;
        }else if (state.equals("createSchedule")) {

            // A new schedule starts with no selected recipients, so the whole available list is
            // offered.
            List selRecipients = new ArrayList();
            request.setAttribute("selectedRecipients", selRecipients);
            List availRecipients;
            if (user.getIsAdmin() == 1) {
                availRecipients = NotificationsMetaData.getAllSubscriberEmailAddresses();
            } else {
                List groups = GroupMetaData.getGroupsForUser(user.getUserId());
                availRecipients = NotificationsMetaData.getSubscriberEmailAddressesForGroups(groups);
            }
            if (availRecipients == null) {
                availRecipients = new ArrayList();
            }
            
            request.setAttribute("availableRecipients", availRecipients);

            // schedulePath travels to the form so the later save can return to where the flow
            // began.
            String url = "/jsp/Schedule.jsp?schedulePath="+schedulePath;
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);

            rd.forward(request, response);
            return;
        }else if (state.equals("createScheduledReport") || state.equals("refresh")) {
            // Both states need a numeric scheduleId; "refresh" re-enters the same page building
            // with new form values such as selectedGroup.
            int scheduleId = Integer.parseInt(request.getParameter("scheduleId"));
            ReportSchedule schedule = ReportScheduleMetaData.getSchedule(scheduleId);

            String reportId = request.getParameter("reportId");
            String scheduledReportIdStr = request.getParameter("scheduledReportId");
            int scheduledReportId = 0;
            // A missing id, "null", "" or "0" means a new scheduled report. Any other value loads
            // the stored one and switches state to editScheduledReport, which the JSP then
            // receives in its URL.
            if (scheduledReportIdStr == null || scheduledReportIdStr.equals("null") || scheduledReportIdStr.equals("") || scheduledReportIdStr.equals("0")) {
                state = "createScheduledReport";
            } else {
                scheduledReportId = Integer.parseInt(scheduledReportIdStr);
                ScheduledReport scheduledReport = ReportScheduleMetaData.getScheduledReport(scheduledReportId);
                request.setAttribute("scheduledReport", scheduledReport);
                state = "editScheduledReport";
            }

            Report report = ReporterUtils.getReport(Integer.parseInt(reportId));
            
            request.setAttribute("report", report);
            request.setAttribute("timeZoneList", TimeUtils.getTimeZoneList());

            // The time-zone dropdown preselects the report's own zone ID.
            request.setAttribute("timeZone", report.getTimeZone().getTimeZone().getID());
            ReportTemplate reportTemplate = report.getTemplate();
            
            
            List chartableFields = report.getChartableSelectedFields();
            // An entry with id 0 named "None" is appended so the chart choice can be left empty; a
            // posted 0 later matches it.
            chartableFields.add(new Field(0, "None"));
            //build available time period drop down
            List timePeriods = new ArrayList();

            //current data
            if(reportTemplate.hasCurrentData()) { 
            // When the template has current data, the period with index -2 is offered first.
            timePeriods.add(TimePeriodMetaData.getTimePeriod(-2));
            }
           
            
            int[] timePeriodIndexes = reportTemplate.getScheduleTimeRangeIndexes();
            if(timePeriodIndexes != null && timePeriodIndexes.length > 0){
            	for(int i=0;i<timePeriodIndexes.length;i++) {
            		// Each schedule time-range index of the template is resolved against the
            		// schedule's current run time, so the periods offered depend on the schedule.
            		timePeriods.add(TimePeriodMetaData.getTimePeriod(timePeriodIndexes[i],schedule.getCurrentRunTime()) );
            	}
            }
            
            request.setAttribute("timePeriods", timePeriods);

            String selectedGroup = request.getParameter("selectedGroup");
            if (selectedGroup == null) {
                // "All Groups" means no group filter in every device branch below.
                selectedGroup = "All Groups";
            }
            // A new scheduled report has no chosen hosts, so the JSP gets an empty host list.
            List hostNames = new ArrayList();

            request.setAttribute("hostNames", hostNames);

            String[] fieldsToChartStr = request.getParameterValues("fieldToChart");
            
            int[] fieldsToChart = null;
            if (fieldsToChartStr != null) {
                fieldsToChart = new int[fieldsToChartStr.length];
                for (int p = 0; p < fieldsToChartStr.length; p++) {
                    try {
                        int val = Integer.parseInt(fieldsToChartStr[p]);
                        
                        fieldsToChart[p] = val;
                    } catch (Exception e) {
                    	LOG.error(e.getMessage(),e);
                        fieldsToChart[p] = 0;
                    }
                }
            }

            String tableName = reportTemplate.getRawTableName();
            // The raw table is used when set, otherwise the summary table. With current data
            // "_current" is appended unless the name already ends in "current", so "t" becomes
            // "t_current". A join statement is then appended after a space.
            if (tableName == null || tableName.equals("")) {
                tableName = reportTemplate.getSummaryTableName();
            }
            if(reportTemplate.hasCurrentData() && !tableName.endsWith("current")) { 
            tableName = tableName + "_current";
            }
            String joinStatement = reportTemplate.getJoinStatement("0", Long.toString(System.currentTimeMillis()));
            if (joinStatement != null && !joinStatement.equals("")) {
                tableName += " " + joinStatement;
            }
        
            // How the device list is built depends on the template's device type. In the branches
            // that set no list, userDevices stays null.
            List userDevices = null;
            // Type 2 reads device ids from clientDevId, or from the join alias b.clientDevId when
            // the raw table is ent_bu_client_summary or the join names that column.
            if (reportTemplate.getDeviceType() == 2) {
                userDevices = DeviceMetaData.getDevicesForUser(user.getUserId());

                String clientStr = "clientDevId";
                if (reportTemplate.getRawTableName().equals("ent_bu_client_summary") || joinStatement.indexOf("b.clientDevId") > -1) {
                    clientStr = "b.clientDevId";
                }
                // getValues returns the ids as strings. Each is wrapped in a Device so retainAll,
                // which compares with Device.equals, can keep only the user's devices that the
                // report's table holds.
                List reportDevIds = ReporterUtils.getValues(userDevices, clientStr, tableName, 0, 0, null, report);
                List reportDevices = new ArrayList();
                Iterator reportDevIter = reportDevIds.iterator();
                while (reportDevIter.hasNext()) {
                    reportDevices.add(new Device(Integer.parseInt((String) reportDevIter.next())));
                }
                userDevices.retainAll(reportDevices);

                // Host names come from a backup client name array indexed by device id. An id past
                // the array's end, or any other failure, is ignored and that device keeps its host
                // name.
                String[] clientNames = BackupMetaData.getBackupClientNames();
                Iterator devIter = userDevices.iterator();
                while (devIter.hasNext()) {
                    Device dev = (Device) devIter.next();
                    try {
                        dev.setHostName(clientNames[dev.getDeviceID()]);
                        
                    } catch (Exception e) {
                    }
                }

                // The "selectedGroup" attribute carries the list of groups for the dropdown, while
                // the chosen name travels in the forward URL.
                List groups = GroupMetaData.getSubGroupsForUser(userDevices, user.getUserId());
                request.setAttribute("selectedGroup", groups);
                Iterator iter = null;

                // A named group is looked up by name and its sub-group devices kept. getGroup must
                // find the name, or getGroupId throws.
                if (selectedGroup != null && !selectedGroup.equals("") && !selectedGroup.equals("All Groups")) {
                    Group grp = GroupMetaData.getGroup(selectedGroup);
                    List groupDevices = DeviceMetaData.getDevicesforSubGroup(grp.getGroupId());
                    userDevices.retainAll(groupDevices);
                }
            } else if (reportTemplate.getDeviceType() == 4

            ) {
                userDevices = DeviceMetaData.getDevicesForUser(user.getUserId());

                // Type 4 reads ids from a.DeviceId, limited by the filter a.HostOs = 'VFiler'.
                List reportDevIds = ReporterUtils.getValues(userDevices, "a.DeviceId", tableName, 0, 0, "a.HostOs = 'VFiler'", report);
                List reportDevices = new ArrayList();
                Iterator reportDevIter = reportDevIds.iterator();
                while (reportDevIter.hasNext()) {
                    reportDevices.add(new Device(Integer.parseInt((String) reportDevIter.next())));
                }
                userDevices.retainAll(reportDevices);

                List groups = GroupMetaData.getGroupsForDevices(userDevices, user.getUserId(), reportTemplate.getOsList());
                request.setAttribute("selectedGroup", groups);
                Iterator iter = null;

                if (selectedGroup != null && !selectedGroup.equals("") && !selectedGroup.equals("All Groups")) {
                    // Group narrowing here matches by device id in a nested loop: each user device
                    // stays only if some group device has the same id.
                    List groupDevices = DeviceMetaData.getValidDevicesForGroup(selectedGroup, AgentTypeConstants.NETAPP_VFILER);

                    Iterator devIter = userDevices.iterator();
                    while (devIter.hasNext()) {
                        boolean keep = false;
                        Device dev = (Device) devIter.next();
                        iter = groupDevices.iterator();
                        while (iter.hasNext()) {
                            if (dev.getDeviceID() == ((Device) iter.next()).getDeviceID()) {
                                keep = true;
                            }
                        }
                        if (!keep) {
                            devIter.remove();
                        }

                    }
                }

            }else if(reportTemplate.getDeviceType() == 6) { 
                // Type 6 takes ids from the SanDeviceId column of filesystems_allocation with an
                // empty filter, and applies no group narrowing.
                userDevices = DeviceMetaData.getDevicesForUser(user.getUserId());
                List reportDevIds = ReporterUtils.getValues(userDevices, "SanDeviceId", "filesystems_allocation", 0, 0, "", report);
                List reportDevices = new ArrayList();
                Iterator reportDevIter = reportDevIds.iterator();
                while (reportDevIter.hasNext()) {
                    reportDevices.add(new Device(Integer.parseInt((String) reportDevIter.next())));
                }
                userDevices.retainAll(reportDevices);
                List groups = GroupMetaData.getGroupsForDevices(userDevices, user.getUserId(), reportTemplate.getOsList());
                request.setAttribute("selectedGroup", groups);
            }
            
            
            else if (reportTemplate.getDeviceType() == 5) {
                // Type 5 devices come from getFileSystemTemplateDevices, and the group dropdown
                // lists the user's file-system groups.
                userDevices = getFileSystemTemplateDevices(user, reportTemplate, tableName, report);

                List storageGroups = FileSystemMetaData.getFileSystemsGroupsForUser(user.getUserId());
                request.setAttribute("selectedGroup", storageGroups);
            }else if (reportTemplate.getDeviceType() == 0 || (reportTemplate.getTemplateId() == 1390460609 && "Storage LUN Group".equals(reportTemplate.getOsList().get(0))) ) {
            	
            	// This branch is reached for type 0, or for template 1390460609 when its first OS
            	// entry is "Storage LUN Group". In both cases getOsList() must have at least one
            	// entry. Only the LUN-group case fills the group dropdown, and no devices are
            	// listed.
            	if("Storage LUN Group".equals(reportTemplate.getOsList().get(0))){
            	//user defined luns
            	 List groups = GroupMetaData.getUserDefinedLunGroups(user.getUserId());
                 request.setAttribute("selectedGroup", groups);
            	}
            	  userDevices = new ArrayList();
            } else if (reportTemplate.getDeviceType() == 7) {
                //get all domain groups
                List groups = GroupMetaData.getDomainGroups();
                // Type 7 offers domain groups. userDevices stays null here, so the devices
                // attribute and the quick-report lookups receive null.
                request.setAttribute("selectedGroup", groups);
            } else {
                // Every other type reads ids from the template's own device column. The template
                // filter is applied only for template 265.
                userDevices = DeviceMetaData.getDevicesForUser(user.getUserId());

                String filter = null;
                if (reportTemplate.getTemplateId() == 265) {
                    filter = reportTemplate.getFilter();
                }
                List reportDevIds = ReporterUtils.getValues(userDevices, reportTemplate.getDeviceString(), tableName, 0, 0, filter, report);

                // A user device stays only if its id appears among the report's ids. The string
                // ids are parsed again for each device.
                Iterator devIter = userDevices.iterator();
                Iterator iter = null;

                while (devIter.hasNext()) {
                    boolean keep = false;
                    Device dev = (Device) devIter.next();
                    iter = reportDevIds.iterator();
                    while (iter.hasNext()) {
                        int devId = Integer.parseInt((String) iter.next());
                        if (dev.getDeviceID() == devId) {
                            keep = true;
                        }
                    }
                    if (!keep) {
                        devIter.remove();
                    }
                }

                List groups = GroupMetaData.getGroupsForDevices(userDevices, user.getUserId(), reportTemplate.getOsList());
                request.setAttribute("selectedGroup", groups);
                // After the group list is built from the surviving devices, a chosen group narrows
                // them further to devices valid for that group and the template's OS list.
                if (selectedGroup != null && !selectedGroup.equals("") && !selectedGroup.equals("All Groups")) {
                    List groupDevices = DeviceMetaData.getValidDevicesForGroup(selectedGroup, reportTemplate.getOsList());

                    devIter = userDevices.iterator();
                    while (devIter.hasNext()) {
                        boolean keep = false;
                        Device dev = (Device) devIter.next();
                        iter = groupDevices.iterator();
                        while (iter.hasNext()) {
                            if (dev.getDeviceID() == ((Device) iter.next()).getDeviceID()) {
                                keep = true;
                            }
                        }
                        if (!keep) {
                            devIter.remove();
                        }
                    }
                }
            }

            //set up quick report related stuff
            int[] quickReportOptions = reportTemplate.getQuickReportOptions();
            List quickReportOptionFields = new ArrayList();
            // Quick-report options are offered only when the template defines them and the report
            // id is not -5001. The hostRefreshAvailable flag tells the JSP which case applies.
            if (quickReportOptions != null && report.getReportId() != -5001) {
                request.setAttribute("hostRefreshAvailable", "true");
                if (quickReportOptions.length > 0) {

                    for (int i = 0; i < quickReportOptions.length; i++) {
                        // Fields are fetched in the template's option order, so index i of the
                        // titles and ids arrays matches option i.
                        quickReportOptionFields.add(FieldMetaData.getField(report.getTemplateId(), quickReportOptions[i]));
                        Field f = (Field) quickReportOptionFields.get(i);
                      
                    }
                }
                
                List devicesForOptions = new ArrayList();

                // Option values are computed over the same filtered device list the page shows.
                devicesForOptions = userDevices;
               
                
                String[] reportOptionTitles = new String[quickReportOptions.length];
                int[] optionFieldIds = new int[quickReportOptions.length];
                Iterator it = quickReportOptionFields.iterator();
                int index = 0;
                while (it.hasNext()) {
                    Field field = (Field) it.next();

                    List values = null;
                    // Data-key fields get their values from the data-key type across the
                    // template's tables. Other fields get them from their column in the report
                    // table, under the template filter.
                    if (field.isDataKey()) {

                        List tables = ReportTemplateMetaData.getTablesForTemplate(reportTemplate.getTemplateId());
                        int dkTypeId = field.getDataKeyTypeId();
                

                        values = ReporterUtils.getDkValues(dkTypeId, devicesForOptions, tables);
                    } else {
                        values = ReporterUtils.getValues(devicesForOptions, field.getActualName(), tableName, 0, 0, reportTemplate.getFilter(), report);
                    }
                    // The values go into an attribute named after the field's display name, and
                    // only when non-empty. The title and id are recorded either way.
                    if (values.size() > 0)
                        request.setAttribute(field.getDisplayName(), values);
                    reportOptionTitles[index] = field.getDisplayName();
                    optionFieldIds[index] = field.getFieldId();
                    index++;
                }
			
                request.setAttribute("optionTitles", reportOptionTitles);
                request.setAttribute("optionFieldIds", optionFieldIds);
            } else {
                request.setAttribute("hostRefreshAvailable", "false");
            }

            request.setAttribute("chartableFields", chartableFields);
            request.setAttribute("devices", userDevices);
            request.setAttribute("template", reportTemplate);
            request.setAttribute("report", report);
            request.setAttribute("schedule", schedule);

            // The JSP receives state, which is createScheduledReport or editScheduledReport, and
            // the group name as it came in.
            String url = "/jsp/ScheduledReport.jsp?scheduleState=" + state + "&" + "selectedGroup" + "=" + selectedGroup;
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);

            rd.forward(request, response);
            return;

        } else if (state.equals("saveSchedule") || state.equals("updateSchedule") || state.equals("editScheduledReport") || state.equals("deleteScheduledReport") || state.equals("chooseReportForSchedule")) {
            // saveSchedule has no id yet and keeps 0. The other four states need a numeric
            // scheduleId.
            int scheduleId = 0;
            if (!state.equals("saveSchedule")) {
                scheduleId = Integer.parseInt(request.getParameter("scheduleId"));
            }

            // frequency is posted only by the schedule form. The scheduled-report states skip the
            // save block and go straight to their own branch below.
            String frequency = request.getParameter("frequency");
            // By default all seven days are listed; only Weekly and Monthly replace this.
            String daysString = "1,2,3,4,5,6,7";
            
            ReportSchedule schedule = null;
            if (frequency != null) { //save or edit schedule
                if (frequency.equals("Weekly")) {
                    daysString = "";
                    // Weekly collects day1 to day7 in order, each followed by a comma. Posting
                    // day2="2" and day4="4" gives "2,4,"; posting no day gives "".
                    for (int i = 1; i <= 7; i++) {
                        String value = request.getParameter("day" + i);

                        if (value != null && !value.equals("null")) {
                            daysString += value + ",";
                        }
                    }
                } else if (frequency.equals("Monthly")) {
                    // Monthly stores the monthlyDay value as the day part.
                    daysString = request.getParameter("monthlyDay");
                }

                String hourToRun = request.getParameter("hourToRun");
                String minuteToRun = request.getParameter("minuteToRun");

                // All of it is packed into one string, for example Weekly with days 2 and 4 at
                // hour 9 minute 30 gives "Weekly-2,4,-9:30".
                frequency += "-" + daysString + "-" + hourToRun + ":" + minuteToRun;

                // Recipients are stored as one comma-joined string with a trailing comma, such as
                // "alpha,beta,". The list copy is kept to redisplay the form if the save hits a
                // duplicate.
                String[] recipientsArray = request.getParameterValues("selectedRecipients");
                String recipients = "";
                if (recipientsArray != null) {
                    for (int i = 0; i < recipientsArray.length; i++) {
                        recipients += recipientsArray[i] + ",";
                    }
                }
                
                List recipientsList = new ArrayList();
                if (recipientsArray != null) {
                    for (int i = 0; i < recipientsArray.length; i++) {
                        recipientsList.add(recipientsArray[i]);
                    }
                }
                String name = request.getParameter("name");
                // schedulePublish and scheduleEmail must be present: publish is compared without a
                // null check and email is parsed with parseInt.
                String publish = request.getParameter("schedulePublish");
                String email = request.getParameter("scheduleEmail");
                LOG.debug("publish = " +publish);
                int fkFarepositoryId = -1;
                boolean isCifs = true;
                String farep = null;
                boolean def = false;
                // Publish "1" reads allFAReps and "0" reads allFAReps2. The value "-1" keeps the
                // default location: repository -1, CIFS, publish unchanged. Any other value picks
                // a repository and changes publish to "4" or "5".
                if(publish.equalsIgnoreCase("1") || publish.equalsIgnoreCase("0")) {
                	if(publish.equalsIgnoreCase("1")){
                		if(request.getParameter("allFAReps").equalsIgnoreCase("-1")){
                			def=true;
                		}else {
                			farep = request.getParameter("allFAReps");
                			publish = "4";
                		}
                	} else {
                		if(request.getParameter("allFAReps2").equalsIgnoreCase("-1")){
                			 def=true;
                		}else {
                			farep = request.getParameter("allFAReps2");
                			publish = "5";
                		}
                	}
                	if(def) {
                		LOG.debug("publish to the default location on Storage Manager server");
                		 schedule = new ReportSchedule(scheduleId, user.getUserId(), name,0, frequency, recipients, Integer.parseInt(publish), Integer.parseInt(email),new ArrayList(),fkFarepositoryId,true);
                	}
                	if(!def) {
                	LOG.debug("select box value to publish to a different location: " +request.getParameter("allFAReps") + " and farep is: " + farep);
                	if(farep !=null) {
                		// value is a "|" separated list of repository id / share type pairs
                		StringTokenizer st = new StringTokenizer(farep,"|");
                    
                		// Tokens are read in pairs, repository id then share type, and reading
                		// stops at the first NFS pair. "12|NFS" gives id 12 and isCifs false. With
                		// several CIFS pairs the last id wins, and an odd token count makes
                		// nextToken throw NoSuchElementException.
                		while(st.hasMoreTokens()) {  
                	 
                	 
                		fkFarepositoryId = Integer.parseInt(st.nextToken());
                		LOG.debug("fkFarepositoryId: " + fkFarepositoryId);
                		String  cifs = st.nextToken(); 
                		if(cifs.trim().equalsIgnoreCase("NFS")) { 
                			isCifs=false;
                			break;
                		}
                		}
                	}
            		schedule = new ReportSchedule(scheduleId, user.getUserId(), name,0, frequency, recipients, Integer.parseInt(publish), Integer.parseInt(email),new ArrayList(),fkFarepositoryId,isCifs);
                	}
        
                } else {
                	// Any other publish value saves with no repository (-1) and CIFS set.
                	schedule = new ReportSchedule(scheduleId, user.getUserId(), name,0, frequency, recipients, Integer.parseInt(publish), Integer.parseInt(email),new ArrayList(),-1,true);
                }
                
                try {
                	// An existing id with any state but saveSchedule is updated; otherwise a new
                	// row is saved and its returned id replaces scheduleId for the redirect below.
                	if (!state.equals("saveSchedule") && scheduleId > 0) {
                        ReportScheduleMetaData.updateSchedule(schedule);
                    } else {
                        scheduleId = ReportScheduleMetaData.saveSchedule(schedule);
                    }
				} catch (DuplicateException e) {
					// On a duplicate, the form is redisplayed with what was entered: frequency,
					// email flag, publish choice, time and both recipient lists. The available
					// list is cleaned with updateAvailableRecipients.
					request.setAttribute("DuplicateException", e.getMessage());
					request.setAttribute("frequency", frequency);
					request.setAttribute("scheduleEmail", email);
					List availRecipients=new ArrayList();
					if (user.getIsAdmin() == 1) {
		                availRecipients = NotificationsMetaData.getAllSubscriberEmailAddresses();
		            } else {
		                List groups = GroupMetaData.getGroupsForUser(user.getUserId());
		                availRecipients = NotificationsMetaData.getSubscriberEmailAddressesForGroups(groups);
		            }
					request.setAttribute("availableRecipients", updateAvailableRecipients(availRecipients, recipientsList));
					request.setAttribute("selectedRecipients", recipientsList);
					String url = "";
					 // A positive id means an existing schedule was being edited, so the stored
					 // version is reloaded for the form.
					 if ( scheduleId > 0) {
						 request.setAttribute("schedule", ReportScheduleMetaData.getSchedule(scheduleId));
						 url = "/jsp/Schedule.jsp?scheduleState=editSchedule&schedulePath="+schedulePath;
		                } else {
		                	url = "/jsp/Schedule.jsp?scheduleState=createSchedule&schedulePath="+schedulePath;
		                }
					
					 request.setAttribute("schedulePublish", publish);
					 request.setAttribute("hourToRun",hourToRun);
					 request.setAttribute("minuteToRun",minuteToRun);
					
					ServletContext context = getServletContext();
					RequestDispatcher rd = context.getRequestDispatcher(url);
					rd.forward(request, response);
					return;
				}
                // After a successful save or update, run() is called directly on this thread
                // before the request continues.
                ReportScheduleRunnable run = new ReportScheduleRunnable();
        		run.run();
            } 
            
            
            String reportId = request.getParameter("reportId");

            String url = "/ScheduleReportServlet?scheduleState=listAllSchedules";
            // After a save or update the list is shown, unless the flow began from a report. In
            // that case it goes straight to createScheduledReport with the new scheduleId and the
            // reportId, so the report can be attached at once.
            if (state.equals("saveSchedule") || state.equals("updateSchedule")) {
            	if(schedulePath.equals("schedulePathReport")) {
                url = "/ScheduleReportServlet?scheduleState=createScheduledReport" + "&" + "scheduleId" + "=" + scheduleId + "&" + "reportId" + "=" + reportId;
            	}
            	 ServletContext context = getServletContext();
                 RequestDispatcher rd = context.getRequestDispatcher(url);
   
                 rd.forward(request, response);
                 return;
            } else if (state.equals("deleteScheduledReport")) {
                String scheduledReportIdStr = request.getParameter("scheduledReportId");
                int scheduledReportId = 0;
                // A missing scheduledReportId becomes 0 and is still passed to
                // deleteScheduledReport. Afterwards the schedule's edit page is shown again.
                if (scheduledReportIdStr != null && !scheduledReportIdStr.equals("null") && !scheduledReportIdStr.equals("")) {
                    scheduledReportId = Integer.parseInt(scheduledReportIdStr);
                }
                
                ReportScheduleMetaData.deleteScheduledReport(scheduledReportId);
                url ="/ScheduleReportServlet?scheduleState=editSchedule&scheduleId="+scheduleId;
                 ServletContext context = getServletContext();
                 RequestDispatcher rd = context.getRequestDispatcher(url);
            
                 rd.forward(request, response);
                 return;
            } else if (state.equals("chooseReportForSchedule")) {
                // This reads the same session user as user, above.
                User currentUser = (User) session.getAttribute("sessionCurrentUser");
                int currentUserId = currentUser.getUserId();
              //get OS List for filter
                List osList = DeviceMetaData.getOsListForUser(currentUserId,false);
                request.setAttribute("osList",osList);
                
                String quickReport = request.getParameter("quickReport");
                // quickReport defaults to "quickReports". A missing selectedOS defaults to
                // "Enterprise" for quick reports and "All" otherwise.
                if (quickReport == null || quickReport.equals("null") || quickReport.equals("")) {
                    quickReport = "quickReports";
                }
                
                String selectedOs = request.getParameter("selectedOS");
                if(selectedOs == null || selectedOs.equals("") || selectedOs.equals("null")) { 
                    if(quickReport.equals("quickReports")) { 
                        selectedOs = "Enterprise";
                    }
                    else { 
                        selectedOs = "All";
                    }
                }
                
                List reports;
                // Reports come from one of three sources: quick reports, the user's own reports,
                // or, for any other value, reports shared with the user's security groups, taking
                // root-admin status into account.
                if (quickReport.equals("quickReports")) {
                    reports = ReporterMetaData.getAllQuickReportDefinitions(selectedOs,currentUserId,false);
                } else if (quickReport.equals("myReports")) {
                    reports = ReporterMetaData.getAllUserReportDefinitions(currentUserId,selectedOs,false);
                } else {
                    List userGroups = SecurityMetaData.getGroups(currentUserId);
                    reports = ReporterMetaData.getAllSharedReports(currentUserId, userGroups, currentUser.isRootAdmin(),selectedOs,false);
                }
                
                request.setAttribute("reports", reports);
                // The JSP always gets quickReport "1", whichever source was used.
                request.setAttribute("quickReport", String.valueOf(1));
                request.setAttribute("selectedOS", selectedOs);
                
                url="/jsp/ScheduleChooseReport.jsp?scheduleId="+scheduleId;
                
                ServletContext context = getServletContext();
                RequestDispatcher rd = context.getRequestDispatcher(url);
                
                rd.forward(request, response);  
                return;
                
            } else if (state.equals("editScheduledReport")) {
                String scheduledReportIdStr = request.getParameter("scheduledReportId");
                String scheduleIdStr = request.getParameter("scheduleId");
                // Both scheduleId and scheduledReportId must be numeric. The loaded schedule
                // replaces the null set above.
                schedule = ReportScheduleMetaData.getSchedule(Integer.parseInt(scheduleIdStr));
                ScheduledReport scheduledReport = ReportScheduleMetaData.getScheduledReport(Integer.parseInt(scheduledReportIdStr));
                
                request.setAttribute("scheduledReport", scheduledReport);
                
               

                Report report = ReporterUtils.getReport(scheduledReport.getReportId());
                request.setAttribute("report", report);
                request.setAttribute("timeZoneList", TimeUtils.getTimeZoneList());

                // Unlike the create branch, the time zone comes from the stored scheduled report,
                // not from the report.
                request.setAttribute("timeZone", scheduledReport.getTimeZone().getTimeZone().getID());
                ReportTemplate reportTemplate = report.getTemplate();
                List chartableFields = report.getChartableSelectedFields();
               
                chartableFields.add(new Field(0, "None"));
                //build up av time periods
                List timePeriods = new ArrayList();

                if(reportTemplate.hasCurrentData()) { 
                timePeriods.add(TimePeriodMetaData.getTimePeriod(-2));
                }
               
                
                int[] timePeriodIndexes = reportTemplate.getScheduleTimeRangeIndexes();
                // An empty index array adds nothing, so only the current-data period, if any, is
                // offered.
                if(timePeriodIndexes != null){
                	for(int i=0;i<timePeriodIndexes.length;i++) {
                		timePeriods.add(TimePeriodMetaData.getTimePeriod(timePeriodIndexes[i],schedule.getCurrentRunTime()) );
                	}
                }
                
               
                
                request.setAttribute("timePeriods", timePeriods);
              
                String selectedGroup = scheduledReport.getSelectedGroup();

                // A stored group of "-1" or empty means All Groups. Except for type 7, the stored
                // value is a group id and is turned back into a name, falling back to All Groups
                // when the group no longer exists. Type 7 stores the name itself, matching how the
                // save branch writes it.
                if (selectedGroup == null || selectedGroup.equals("") || selectedGroup.equals("-1")) {
                    selectedGroup = "All Groups";
                } else if(report.getTemplate().getDeviceType() != 7){                
                	  Group grp = GroupMetaData.loadGroup(Integer.parseInt(selectedGroup));
                	  if (grp != null) {
                		  selectedGroup = grp.getGroupName();
                	  }
                	  else {
                		  selectedGroup = "All Groups";
                	  }
                }
                // The stored hosts are passed to the page so they show as chosen.
                List hostNames = scheduledReport.getSelectedHosts();
                Iterator it = hostNames.iterator();
                
                request.setAttribute("hostNames", hostNames);

               
                String tableName = reportTemplate.getRawTableName();
                if(tableName == null || tableName.equals("")) { 
                	tableName = reportTemplate.getSummaryTableName();
                }
                String joinStatement = reportTemplate.getJoinStatement("0",Long.toString(System.currentTimeMillis()));
                if (joinStatement != null && !joinStatement.equals("")) {
                	tableName += " " + joinStatement;
                }
                List userDevices = null;
                // Device handling follows the create branch, but there is no type 6 branch and no
                // template-id test for LUN groups. Type 6 templates therefore fall into the final
                // else here.
                if (reportTemplate.getDeviceType() == 2) {
                    userDevices = DeviceMetaData.getDevicesForUser(user.getUserId());

                    String clientStr = "clientDevId";
                    if (reportTemplate.getRawTableName().equals("ent_bu_client_summary") || joinStatement.indexOf("b.clientDevId") > -1) {
                        clientStr = "b.clientDevId";
                    }
                    List reportDevIds = ReporterUtils.getValues(userDevices, clientStr, tableName, 0, 0, null, report);
                    List reportDevices = new ArrayList();
                    Iterator reportDevIter = reportDevIds.iterator();
                    while (reportDevIter.hasNext()) {
                        reportDevices.add(new Device(Integer.parseInt((String) reportDevIter.next())));
                    }
                    userDevices.retainAll(reportDevices);

                    String[] clientNames = BackupMetaData.getBackupClientNames();
                    Iterator devIter = userDevices.iterator();
                    while (devIter.hasNext()) {
                        Device dev = (Device) devIter.next();
                        try {
                            dev.setHostName(clientNames[dev.getDeviceID()]);
                        } catch (Exception e) {
                        }
                    }

                    List groups = GroupMetaData.getSubGroupsForUser(userDevices, user.getUserId());
                    request.setAttribute("selectedGroup", groups);
                    Iterator iter = null;

                    //remove devices that are not in selected group
                    if (selectedGroup != null && !selectedGroup.equals("") && !selectedGroup.equals("All Groups")) {
                        Group grp = GroupMetaData.getGroup(selectedGroup);
                        List groupDevices = DeviceMetaData.getDevicesforSubGroup(grp.getGroupId());
                        userDevices.retainAll(groupDevices);
                    }
                } else if (reportTemplate.getDeviceType()== 4) { 

                    userDevices = DeviceMetaData.getDevicesForUser(user.getUserId());

                    List reportDevIds = ReporterUtils.getValues(userDevices, "a.DeviceId", tableName, 0, 0, "a.HostOs = 'VFiler'", report);
                    List reportDevices = new ArrayList();
                    Iterator reportDevIter = reportDevIds.iterator();
                    while (reportDevIter.hasNext()) {
                        reportDevices.add(new Device(Integer.parseInt((String) reportDevIter.next())));
                    }
                    userDevices.retainAll(reportDevices);

                    List groups = GroupMetaData.getGroupsForDevices(userDevices, user.getUserId(), reportTemplate.getOsList());
                    request.setAttribute("selectedGroup", groups);

                    Iterator iter = null;

                    //remove devices that are not in selected group
                    if (selectedGroup != null && !selectedGroup.equals("") && !selectedGroup.equals("All Groups")) {
                        List groupDevices = DeviceMetaData.getValidDevicesForGroup(selectedGroup, AgentTypeConstants.NETAPP_VFILER);

                        Iterator devIter = userDevices.iterator();
                        while (devIter.hasNext()) {
                            boolean keep = false;
                            Device dev = (Device) devIter.next();
                            iter = groupDevices.iterator();
                            while (iter.hasNext()) {
                                if (dev.getDeviceID() == ((Device) iter.next()).getDeviceID()) {
                                    keep = true;
                                }
                            }
                            if (!keep) {
                                devIter.remove();
                            }
                        }
                    }
                }  else if (reportTemplate.getDeviceType() == 5) {
                    userDevices = getFileSystemTemplateDevices(user, reportTemplate, tableName, report);

                    List storageGroups = FileSystemMetaData.getFileSystemsGroupsForUser(user.getUserId());
                    request.setAttribute("selectedGroup", storageGroups);

                }
                else if (reportTemplate.getDeviceType() == 0)  {
                	if("Storage LUN Group".equals(reportTemplate.getOsList().get(0))){
                	  //user defined luns
					List groups = GroupMetaData.getUserDefinedLunGroups(user.getUserId());
					request.setAttribute("selectedGroup", groups);
                	}
                	  userDevices = new ArrayList();
				}else if(reportTemplate.getDeviceType() == 7){  
                	  List domainGroups = GroupMetaData.getDomainGroups();
                	  request.setAttribute("selectedGroup", domainGroups);
                	  // Here type 7 gets an empty device list instead of null.
                	  userDevices = new ArrayList();
                }	 	else {
                    userDevices = DeviceMetaData.getDevicesForUser(user.getUserId());

                    String filter = null;
                    if (reportTemplate.getTemplateId() == 265) {
                        filter = reportTemplate.getFilter();
                    }

                    List reportDevIds = ReporterUtils.getValues(userDevices, reportTemplate.getDeviceString(), tableName, 0, 0, filter, report);

                    Iterator devIter = userDevices.iterator();
                    Iterator iter = null;

                    while (devIter.hasNext()) {
                        boolean keep = false;
                        Device dev = (Device) devIter.next();
                        iter = reportDevIds.iterator();
                        while (iter.hasNext()) {
                            int devId = Integer.parseInt((String) iter.next());
                            if (dev.getDeviceID() == devId) {
                                keep = true;
                            }
                        }
                        if (!keep) {
                            devIter.remove();
                        }
                    }

                    List groups = GroupMetaData.getGroupsForDevices(userDevices, user.getUserId(), reportTemplate.getOsList());
                    request.setAttribute("selectedGroup", groups);

                    //remove devices that are not in selected group
                    if (selectedGroup != null && !selectedGroup.equals("") && !selectedGroup.equals("All Groups")) {
                        List groupDevices = DeviceMetaData.getValidDevicesForGroup(selectedGroup, reportTemplate.getOsList());

                        devIter = userDevices.iterator();
                        while (devIter.hasNext()) {
                            boolean keep = false;
                            Device dev = (Device) devIter.next();
                            iter = groupDevices.iterator();
                            while (iter.hasNext()) {
                                if (dev.getDeviceID() == ((Device) iter.next()).getDeviceID()) {
                                    keep = true;
                                }
                            }
                            if (!keep) {
                                devIter.remove();
                            }
                        }
                    }
                }

                //set up quick report related stuff
                int[] quickReportOptions = reportTemplate.getQuickReportOptions();
                List quickReportOptionFields = new ArrayList();
                // The same quick-report option setup as in the create branch, run over this
                // branch's filtered devices.
                if (quickReportOptions != null && report.getReportId() != -5001) {

                    request.setAttribute("hostRefreshAvailable", "true");
                    if (quickReportOptions.length > 0) {

                        for (int j = 0; j < quickReportOptions.length; j++) {
                            quickReportOptionFields.add(FieldMetaData.getField(report.getTemplateId(), quickReportOptions[j]));
                            Field f = (Field) quickReportOptionFields.get(j);
                            
                        }
                    }
                    
                    
                    List devicesForOptions = new ArrayList();
                   
                    
                     devicesForOptions = userDevices;
                    
                    String[] reportOptionTitles = new String[quickReportOptions.length];
                    int[] optionFieldIds = new int[quickReportOptions.length];
                    Iterator it1 = quickReportOptionFields.iterator();
                    int index = 0;
                    while (it1.hasNext()) {
                        Field field = (Field) it1.next();

                        List values = null;
                        if (field.isDataKey()) {

                            List tables = ReportTemplateMetaData.getTablesForTemplate(reportTemplate.getTemplateId());
                            int dkTypeId = field.getDataKeyTypeId();
                        

                            values = ReporterUtils.getDkValues(dkTypeId, devicesForOptions, tables);
                        } else {
                            values = ReporterUtils.getValues(devicesForOptions, field.getActualName(), tableName, 0, 0, reportTemplate.getFilter(), report);
                        }
                        if (values.size() > 0)
                            request.setAttribute(field.getDisplayName(), values);
                        reportOptionTitles[index] = field.getDisplayName();
                        optionFieldIds[index] = field.getFieldId();
                        index++;

                    }
                    request.setAttribute("optionTitles", reportOptionTitles);
                    request.setAttribute("optionFieldIds", optionFieldIds);
                } else {
                    request.setAttribute("hostRefreshAvailable", "false");
                }
                request.setAttribute("devices", userDevices);
                request.setAttribute("schedule", schedule);

                // Only the group name is passed in the URL; the JSP gets the scheduled report and
                // schedule through attributes.
                url = "/jsp/ScheduledReport.jsp?selectedGroup="+selectedGroup;
                ServletContext context = getServletContext();
                RequestDispatcher rd = context.getRequestDispatcher(url);
                rd.forward(request, response);
                return;
                
               
            }
        } else if (state.equals("saveScheduledReport") || state.equals("updateScheduledReport")) {
            String scheduleIdStr = request.getParameter("scheduleId");
            // scheduleId must be numeric. A new scheduled report keeps id "0", while updates take
            // scheduledReportId from the form.
            int scheduleId = Integer.parseInt(scheduleIdStr);
            String scheduledReportIdStr = "0";
            if (state.equals("updateScheduledReport")) {
                scheduledReportIdStr = request.getParameter("scheduledReportId");
                ReportScheduleMetaData.getSchedule(scheduleId);
            }

            String scheduledReportName = request.getParameter("scheduledReportName");
            Report report = ReporterUtils.getReport(Integer.parseInt(request.getParameter("reportId")));
            request.setAttribute("report", report);

            String[] fieldsToChartStr = request.getParameterValues("fieldToChart");

            int[] fieldsToChart = null;
            if (fieldsToChartStr != null) {
                fieldsToChart = new int[fieldsToChartStr.length];
                // A non-numeric chart field is logged and stored as 0, the id of the "None" entry.
                // When no chart field is posted, fieldsToChart stays null.
                for (int p = 0; p < fieldsToChartStr.length; p++) {
                    try {
                        int val = Integer.parseInt(fieldsToChartStr[p]);

                        fieldsToChart[p] = val;
                    } catch (Exception e) {
                    	LOG.error(e.getMessage(),e);
                        fieldsToChart[p] = 0;
                    }
                }
            }

            String data = request.getParameter("data");
            // The data kind defaults to "Raw".
            if (data == null || data.equals("null") || data.equals("")) {
                data = "Raw";
            }
            String format = request.getParameter("format");
            // timePeriodIndex must be numeric, since it is parsed when the ScheduledReport is
            // built.
            String timePeriodIndex = request.getParameter("timePeriodIndex");

            String selectedGroup = request.getParameter("selectedGroup");
            //domain reports keep the group name, all others store the group id
            if (report.getTemplate().getDeviceType() != 7) {
                // A named group is stored as its id string, so a group with id 7 becomes "7"; "All
                // Groups" or empty becomes "-1". getGroup must find the name.
                if (selectedGroup != null && !selectedGroup.equals("") && !selectedGroup.equals("All Groups")) {
                    Group grp = GroupMetaData.getGroup(selectedGroup);
                    selectedGroup = "" + grp.getGroupId();
                } else {
                    selectedGroup = "-1";
                }
            }
            // For type 7, a missing or empty group name is also stored as "-1".
            if (selectedGroup == null || selectedGroup.equals("")) {
                selectedGroup = "-1";
            }

            String[] selectedHosts = request.getParameterValues("hostname");
            String selectedHostsStr = "";
            // Hosts are stored comma-joined with a trailing comma, like "h1,h2,".
            if (selectedHosts != null) {
                for (int i = 0; i < selectedHosts.length; i++) {
                    selectedHostsStr += selectedHosts[i] + ",";
                }
            }

            ReportTemplate reportTemplate = report.getTemplate();
            List fields = reportTemplate.getAvailableFields();

            String reportRowsParameter = request.getParameter("reportRows");
            int reportRows = 0;
            // A posted reportRows wins; otherwise the template's default row count is used.
            if (reportRowsParameter != null && !reportRowsParameter.equals("null") && !reportRowsParameter.equals("")) {
                reportRows = Integer.parseInt(reportRowsParameter);
            } else {
                reportRows = reportTemplate.getNumRows();
            }
            int rows = AbstractProfilerServlet.getIntParam("reportRows", reportRows);

            TekTimeZone timeZone = TimeUtils.getTekTimeZone(request.getParameter("selectedTimeZone"));

            boolean sendChartsOnly = false;
            // A missing checkbox reads as "off", so only the literal "on" turns sendChartsOnly on.
            if (getStringParam(request.getParameter("sendChartsOnly"), "off").equals("on")) {
                sendChartsOnly = true;
            }

            // One chart is the default; a posted value must be numeric.
            int numberOfCharts = 1;
            if (request.getParameter("numberOfCharts") != null) {
                numberOfCharts = Integer.parseInt(request.getParameter("numberOfCharts"));
            }

            ScheduledReport scheduledReport = new ScheduledReport(Integer.parseInt(scheduledReportIdStr), scheduledReportName, scheduleId, report.getReportId(), report.getReportName(), Integer.parseInt(timePeriodIndex), fieldsToChart, format, data, selectedGroup, selectedHostsStr, rows, timeZone, sendChartsOnly, numberOfCharts);

            // optionTitles is the comma-separated list of option titles the page showed. The
            // chosen values for each title are turned into a map by field id.
            String quickReportOptions = request.getParameter("optionTitles");
            scheduledReport.setQuickReportOptions(getQuickReportOptionsMap(quickReportOptions, request, fields));

            if (state.equals("updateScheduledReport")) {
                ReportScheduleMetaData.updateScheduledReport(scheduledReport);
            } else {
                ReportScheduleMetaData.saveScheduledReport(scheduledReport);
            }

            // The request's own scheduleId parameter is still present after the forward, so the
            // edit page reopens the same schedule.
            String url = "/ScheduleReportServlet?scheduleState=editSchedule";
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);

            rd.forward(request, response);
            return;
        } else if (state.equals("deleteSchedule")) {
            String list = "listAllSchedules";
            // The owner check earlier has already redirected requests naming another user's
            // schedule, so deletion proceeds only for the user's own or a non-numeric id; the
            // latter makes parseInt throw.
            String scheduleId = request.getParameter("scheduleId");
            ReportScheduleMetaData.deleteSchedule(Integer.parseInt(scheduleId));

            String url = "/ScheduleReportServlet?scheduleState=" + list;
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);

            rd.forward(request, response);
            return;
        } else if (state.equals("chooseScheduleForReport")) {
            String reportId = request.getParameter("reportId");
            return;
        }
        
    }
    	
    
    
    /**
     * Returns field id to chosen-values list for each quick-report option the user narrowed. The
     * optionTitles parameter must be present, and reportId must be numeric because the report is
     * loaded again here.
     */
    private Hashtable getQuickReportOptionsMap(String quickReportOptions, HttpServletRequest request,List fields){
        
		Map quickReportOptionsMap = new Hashtable();
	
		Report report = ReporterUtils.getReport(Integer.parseInt(request.getParameter("reportId")));
		int[] quickReportOptionFieldIds = report.getTemplate().getQuickReportOptions();
		StringTokenizer st = new StringTokenizer(quickReportOptions, ",");
		// The option ids are sorted so binarySearch can test membership below; an empty title list
		// skips the sort.
		if (st.countTokens()>0 && quickReportOptionFieldIds != null){
			Arrays.sort(quickReportOptionFieldIds);
		}

		while (st.hasMoreTokens()) {
			
			String title= st.nextToken();
			// Titles reach the form with spaces turned to underscores. For example, "Host Name" is
			// read from parameter "Host_Name", and values ["a","b"] map to the id of the field
			// shown as "Host Name".
			title = title.replace(' ','_');
			String[] values = request.getParameterValues(title);
			List valuesList = new ArrayList();
			if(values != null){
				valuesList = Arrays.asList(values);

			}
			// A title with no values, or whose values include "all_values", adds no entry, so that
			// option stays unfiltered.
			if(valuesList.size() == 0 || valuesList.contains("all_values")){
				continue;
			}
			int fieldId = -1;
			for (Iterator<Field> i = fields.iterator(); i.hasNext();) {
				Field field = i.next();
				// Fields are matched by display name. A field whose id is not one of the
				// template's quick-report options is skipped, as is every field when the template
				// has no options.
				if (field.getDisplayName().equals(title.replace('_',' '))) {
					if(quickReportOptionFieldIds == null || Arrays.binarySearch(quickReportOptionFieldIds, field.getFieldId()) < 0){
						continue;
					}

					quickReportOptionsMap.put(new Integer(field.getFieldId()), valuesList);
				}
			}

			
		}
		// The map was created as a Hashtable, so the cast always holds.
		return (Hashtable) quickReportOptionsMap;
	

	
    }
    
    /**
     * The user's devices that hold data of a file-system template (device type 5).
     */
    private static List getFileSystemTemplateDevices(User user, ReportTemplate reportTemplate, String tableName, Report report) {
        // The user's devices are loaded through the two-argument overload, with false as its
        // second argument.
        List userDevices = DeviceMetaData.getDevicesForUser(user.getUserId(), false);
        List reportDevIds = null;
        // Templates with data keys take device ids from the template's tables regardless of user.
        // The others read the template's device column under its filter. Either way, the loop
        // below keeps only the user's own devices.
        if (reportTemplate.hasDataKeys()) {
            List tables = ReportTemplateMetaData.getTablesForTemplate(reportTemplate.getTemplateId());
            reportDevIds = ReporterUtils.getDkDeviceIds(tables);
        } else {
            reportDevIds = ReporterUtils.getValues(userDevices, reportTemplate.getDeviceString(), tableName, 0, 0, reportTemplate.getFilter(), report);
        }

        Iterator devIter = userDevices.iterator();
        Iterator iter = null;

        // A user device stays only if its id appears among the string ids. The list returned is
        // the same list that was loaded, narrowed in place.
        while (devIter.hasNext()) {
            boolean keep = false;
            Device dev = (Device) devIter.next();
            iter = reportDevIds.iterator();
            while (iter.hasNext()) {
                int devId = Integer.parseInt((String) iter.next());
                if (dev.getDeviceID() == devId) {
                    keep = true;
                }
            }
            if (!keep) {
                devIter.remove();
            }
        }
        return userDevices;
    }

    private static boolean isHostSegment(String host) {
        // The host must be non-null and hold no slash or backslash, so "host\share" is rejected.
        return host != null && host.indexOf('\\') < 0 && host.indexOf('/') < 0;
    }

    private static boolean hasParentSegment(String value) {
        if (value == null) {
            return false;
        }
        // The value is split on either slash kind, and any segment that trims to ".." returns
        // true. "docs\..\x" is true, "docs" is false, and null is false.
        String[] parts = value.split("[\\\\/]");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].trim().equals("..")) {
                return true;
            }
        }
        return false;
    }

    private static boolean isInside(File base, File target) throws IOException {
        // Both paths are canonical, so ".." parts are resolved before comparing. A separator is
        // appended so that base \\h\docs does not accept \\h\docs2\file. Canonicalization can
        // throw IOException, which testPath reports as an error.
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator) && !basePath.endsWith("\\")) {
            basePath += File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }
    
    /**
     * removes all selected recipients from the available list
     */
    private List   updateAvailableRecipients(List available,List selected){
    	
		// Each available address that matches any selected one after trimming, ignoring case, is
		// removed; nulls never match. For example, " Alpha " is removed when "alpha" is selected.
		// The list passed in is changed and returned.
		Iterator iter = available.iterator();
		while(iter.hasNext()){
			String availEmail = (String)iter.next();
			
			Iterator it = selected.iterator();
			while(it.hasNext()){
				String  selectedEmail = (String) it.next();
				if(availEmail != null && selectedEmail != null && availEmail.trim().equalsIgnoreCase(selectedEmail.trim())){
					iter.remove();
					break;
				}
			}
			
		}
		
    	return available;
    }   
}
