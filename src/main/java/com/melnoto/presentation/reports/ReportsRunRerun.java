/*
 * Runs a saved report, or re-runs one already held in the HTTP session, and returns the path or
 * URL the caller should go to next. runOrRerunExistingReport finds the Report, applies the row,
 * ordering, page and data-mode request parameters, and on a first run calls runExistingReport to
 * build SQL filter fragments from the selected group, hosts, time period and quick-report options.
 * A few report ids go to dedicated generators; all other reports go through
 * ReporterMetaData.executeReport. The HTML frame setting then picks either a direct output link or
 * the tab-menu JSP, whose title, links and menu are passed as request attributes. Each filter is
 * prefixed with an AND connector whenever the report already holds a filter, so the order in which
 * filters are added shapes the final SQL text.
 */
package com.melnoto.presentation.reports;

import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.Email;
import com.melnoto.domain.Field;
import com.melnoto.domain.FileSystemMetaData;
import com.melnoto.domain.FilterTemplate;
import com.melnoto.domain.Group;
import com.melnoto.domain.GroupMetaData;
import com.melnoto.domain.OsRoleMetaData;
import com.melnoto.domain.Report;
import com.melnoto.domain.ReportTemplate;
import com.melnoto.domain.ReportTemplates;
import com.melnoto.domain.StorageLunsGroupMetaData;
import com.melnoto.domain.reportScheduling.TimePeriodTemplate;
import com.melnoto.domain.reporter.ReporterMetaData;
import com.melnoto.domain.reporter.ReporterUtils;
import com.melnoto.domain.reporter.display.html.HtmlLink;
import com.melnoto.domain.reporter.display.html.HtmlString;
import com.melnoto.domain.reporter.display.html.HtmlUtils;
import com.melnoto.domain.reporter.display.html.TabMenuMetaData;
import com.melnoto.domain.rule.RulesMetaData;
import com.melnoto.security.User;
import com.melnoto.servlets.AbstractProfilerServlet;
import com.melnoto.utils.ReplaceString;
import com.melnoto.utils.TekUrl;
import com.melnoto.utils.TimeUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stateless holder of static helpers; the only field is the logger.
 */
public class ReportsRunRerun {
    /**
     * Shared "profiler" log; each debug or info call below is guarded so message strings are built
     * only when that level is on.
     */
    private static final Log LOG = LogFactory.getLog("profiler");

    /**
     * runReportState 1 means load the report by id and configure it from the request; any other
     * value means reuse the session copy named by reportTimeStamp. Returns the report list path
     * when the session copy is gone, a bare /output/ URL for the dedicated generators, or
     * otherwise a redirect URL passed through encodeRedirectURL.
     */
    public static String runOrRerunExistingReport(
        HttpServletRequest request,
        HttpServletResponse response,
        int runReportState,
        HttpSession session,
        User user)
        throws ServletException, IOException, SQLException, Exception {
        if (LOG.isDebugEnabled()) {
            LOG.debug("report Id param: " + request.getParameter("reportId"));
            LOG.debug(
                "report timestamp param: " + request.getParameter("reportTimeStamp"));
            LOG.debug("report rows param: " + request.getParameter("reportRows"));
            LOG.debug("order by param: " + request.getParameter("orderByFieldId"));
            LOG.debug(
                "order dir param: " + request.getParameter("orderDirection"));
            LOG.debug("page num param: " + request.getParameter("pageNum"));
            LOG.debug("data param: " + request.getParameter("data"));
            LOG.debug("format param: " + request.getParameter("format"));
            LOG.debug(
                "selected timezone param: " + request.getParameter("selectedTimeZone"));
        }

        // NumberUtils.toInt yields 0 for a missing or non-numeric parameter, so "abc" becomes 0;
        // the value is only handed on to the tab-menu builders.
        Integer selectedOrderOfTabMenuLink =
            NumberUtils.toInt(request.getParameter("selectedTabLink"));
        Report report = null;

        // First run: the id parameter is read with -1 as the fallback when it is absent.
        if (runReportState == 1) {
            report =
                ReporterUtils.getReport(
                    AbstractProfilerServlet.getIntParam(request.getParameter("reportId"), -1));
        } else {
            // Re-run: the session attribute name is the report's timestamp string, the same key
            // written back a few lines below.
            report =
                (Report) session.getAttribute(request.getParameter("reportTimeStamp"));
            // the report is no longer in the session: the user picks it again from the list
            if (report == null) {
                return "/ReportList.do?actionName=listReports";
            }
            // Flags the report as a re-run so later processing can tell it apart from a fresh run.
            report.setIsRerunning(true);
        }
        // Put the report back in the session
        session.setAttribute(report.getReportTimeStamp(), report);

        // The current row count is given as the fallback, so a request without reportRows leaves
        // the count unchanged.
        report.setNumRows(
            AbstractProfilerServlet.getIntParam(
                request.getParameter("reportRows"), report.getNumRows()));

        String orderByFieldId =
            AbstractProfilerServlet.getStringParam(request.getParameter("orderByFieldId"), null);
        String orderDirection =
            AbstractProfilerServlet.getStringParam(request.getParameter("orderDirection"), null);

        // The direction text goes through replaceSpclSQLChars before addNewOrderBy receives it.
        orderDirection = ReplaceString.replaceSpclSQLChars(orderDirection);
        boolean fieldIdFlag;

        // Only checks whether the field id is numeric; the string itself is passed on. A null id
        // also throws NumberFormatException from parseInt, so it ends up with the flag false.
        try {
            Integer.parseInt(orderByFieldId);
            fieldIdFlag = true;
        } catch (NumberFormatException nfe) {
            /*-- orderByFieldId is not an int -- */
            fieldIdFlag = false;
        }

        ReportsCommon.addNewOrderBy(report, orderByFieldId, orderDirection, fieldIdFlag);

        // Page number falls back to 1 when the parameter is missing.
        report.setPageNum(
            AbstractProfilerServlet.getIntParam(request.getParameter("pageNum"), 1));

        // Default data mode: a value already stored on the report wins; otherwise a template data
        // value of 0 gives "Raw" and any other gives "Summary". The request's "data" parameter
        // overrides whichever default is chosen.
        String data = "Summary";

        if (report.getData() != null) {
            data = report.getData();
        } else if (report.getTemplate().getData() == 0) {
            data = "Raw";
        }

        report.setData(AbstractProfilerServlet.getStringParam(request.getParameter("data"), data));

        // Filters, devices and time period are built only on a first run; a re-run keeps what the
        // session copy already holds.
        if (runReportState == 1) {
            runExistingReport(request, user, report);
        }

        // handle DNS report --
        String output = null;
        // This id has its own generator, which uses the request's time period in the report's time
        // zone; the returned file name is served from /output/.
        if (report.getReportId() == -5000) {
            TimePeriodTemplate timePeriod =
                ReportsCommon.getTimePeriodFromRequest(
                    request, report.getTimeZone().getTimeZone());
            output =
                ReporterMetaData.generateDNSReport(
                    timePeriod, report, request.getContextPath());
        } else if (
            (report.getReportId() == -5001)
                || (report.getReportId() == -1205822715)) {
            // Run the NAS share summary report.
            String selectedHosts = request.getParameter("selectedHosts");

            // Falls back to the "hostname" parameter when no "selectedHosts" value was sent.
            if (selectedHosts == null) {
                selectedHosts = request.getParameter("hostname");
            }

            output =
                ReporterMetaData.generateNASShareSummaryReport(
                    selectedHosts, report, request.getContextPath());
        } else if (
            ((report.getReportId() <= -5002)
                && (report.getReportId() >= -5009))
                || (report.getReportId() == -5011)
                || (report.getReportId() == -5012)
                || (report.getReportId() == -1205821998)) {
            // Matches ids -5009 to -5002 inclusive plus -5011, -5012 and one further id; for
            // example -5010 matches none of these branches and falls through to executeReport. The
            // ordering parameters and run state are passed to this generator.
            output =
                ReporterMetaData.generateUsageHistoryReport(
                    report, orderByFieldId, orderDirection, runReportState,
                    request.getContextPath());
        }

        // A dedicated generator's output returns here, so format, time zone, tab menu and CSV
        // headers are not applied and the URL is not session-encoded.
        if (output != null) {
            TekUrl url = new TekUrl("/output/" + output);

            return url.getUrl();
        }

        // The format parameter overrides the report's current format, which is kept when the
        // parameter is absent.
        report.setFormat(AbstractProfilerServlet.getStringParam(request.getParameter("format"), report.getFormat()));

        // Falls back to the ID of the report's current java.util.TimeZone, so a missing parameter
        // keeps the zone unchanged.
        String timeZoneId =
            AbstractProfilerServlet.getStringParam(
                request.getParameter("selectedTimeZone"), report.getTimeZone().getTimeZone().getID());

        report.setTimeZone(TimeUtils.getTekTimeZone(timeZoneId));

        if (LOG.isInfoEnabled()) {
            LOG.info("Execute report: " + report.getReportName());
        }

        // executeReport returns the output file name, which is used both for direct links and as
        // the tab menu's "link" attribute.
        String reportFile = ReporterMetaData.executeReport(
            report, user, true, request.getContextPath());
        TekUrl url = null;

        // HTML frame values 0 and 1 both link straight to the output file; any other value wraps
        // the report in the tab-menu page.
        if (report.getHTMLFrame() == 0) {
            // no diplay in browser
            url = new TekUrl("/output/" + reportFile);
        } else if (report.getHTMLFrame() == 1) {
            // no tab bar needed to display in browser

            url = new TekUrl("/output/" + reportFile);
        } else {
            // first display tab bar

            if (LOG.isDebugEnabled()) {
                LOG.debug("Setting attributes for tab menu frame.");
            }

            // The Email built from the request supplies the subject for the email title-bar links
            // in the branches below.
            Email email = new Email(request);

            email.setSubject(report.getReportName());
            request.setAttribute("email", email);

            // The os text picks the page layout. "Storage LUN Group" must be tested before the
            // plain "Group" suffix because it also ends in "Group" and would otherwise take the
            // group branch.
            String os = report.getOs();

            if ("Management".equalsIgnoreCase(os)) {
                request.setAttribute(
                    "pageTitle", new HtmlString("Management Reports for " + user.getUserName()));

                // requestUrl is read from a request attribute and becomes the page address in the
                // email link.
                String requestUrl = (String) request.getAttribute("requestUrl");
                List<HtmlLink> titleBarLinks = new ArrayList<HtmlLink>();
                titleBarLinks.add(HtmlUtils.getPrinterLink(request.getContextPath()));
                titleBarLinks.add(
                    HtmlUtils.getEmailLink(request.getContextPath(), requestUrl, email.getSubject()));
                request.setAttribute("titleBarLinks", titleBarLinks);

                // Management menus are built from the report's own os and category.
                request.setAttribute("tabMenu", TabMenuMetaData.getTabMenu(request.getContextPath(),
                        report.getOs(), report.getCategory(), user, selectedOrderOfTabMenuLink));
            } else if ("Virtualization".equalsIgnoreCase(os)) {
                request.setAttribute("pageTitle", new HtmlString("Virtualization Dashboard"));

                String requestUrl = (String) request.getAttribute("requestUrl");
                List<HtmlLink> titleBarLinks = new ArrayList<HtmlLink>();
                titleBarLinks.add(HtmlUtils.getPrinterLink(request.getContextPath()));
                titleBarLinks.add(
                    HtmlUtils.getEmailLink(request.getContextPath(), requestUrl, email.getSubject()));
                request.setAttribute("titleBarLinks", titleBarLinks);

                // Unlike the management branch, this menu takes os and category from the request
                // parameters rather than from the report.
                request.setAttribute("tabMenu", TabMenuMetaData.getTabMenu(request.getContextPath(),
                        request.getParameter("os"), request.getParameter("category"), user,
                        selectedOrderOfTabMenuLink));
            }  else if (os.endsWith("Storage LUN Group")) {
                // For LUN group reports the group comes from the report's LUN group id.
                Group group = GroupMetaData.loadGroup(report.getLunGroupId());
                request.setAttribute("pageTitle", new HtmlString(group.getGroupName() + " Console "));

                String requestUrl = (String) request.getAttribute("requestUrl");
                List<HtmlLink> titleBarLinks = new ArrayList<HtmlLink>();
                titleBarLinks.add(HtmlUtils.getPrinterLink(request.getContextPath()));
                titleBarLinks.add(
                    HtmlUtils.getEmailLink(request.getContextPath(), requestUrl, email.getSubject()));
                request.setAttribute("titleBarLinks", titleBarLinks);

                request.setAttribute("tabMenu", TabMenuMetaData.getTabMenuForGroup(request.getContextPath(), os,
                        report.getCategory(), user, group, selectedOrderOfTabMenuLink));
            } else if (os.endsWith("Group")) {
                request.getParameter("GroupId");
                // Here the report's device id is used as a group id to load the group.
                Group group = GroupMetaData.loadGroup(report.getDeviceId());
                request.setAttribute("pageTitle", new HtmlString(group.getGroupName() + " Console "));

                String requestUrl = (String) request.getAttribute("requestUrl");
                List<HtmlLink> titleBarLinks = new ArrayList<HtmlLink>();
                titleBarLinks.add(HtmlUtils.getPrinterLink(request.getContextPath()));
                titleBarLinks.add(
                    HtmlUtils.getEmailLink(request.getContextPath(), requestUrl, email.getSubject()));
                request.setAttribute("titleBarLinks", titleBarLinks);

                request.setAttribute("tabMenu", TabMenuMetaData.getTabMenuForGroup(request.getContextPath(), os,
                        report.getCategory(), user, group, selectedOrderOfTabMenuLink));
            } else {
                // The report's device is the default; a positive childDeviceId parameter swaps in
                // that device for the title, icon, links and menu.
                Device tabMenuDevice = DeviceMetaData.getDevice(report.getDeviceId());
                int childDeviceId =
                    AbstractProfilerServlet.getIntParam(request.getParameter("childDeviceId"), 0);
                if (childDeviceId > 0) {
                	tabMenuDevice = DeviceMetaData.getDevice(childDeviceId);
                }
                request.setAttribute("pageTitle",
                    HtmlUtils.getTitleForDevice(request.getContextPath(), tabMenuDevice));
                request.setAttribute("titleIcon", HtmlUtils.getTitleIconForDevice(
                        request.getContextPath(), tabMenuDevice, request.getLocale()));
                request.setAttribute("titleBarLinks",
                    HtmlUtils.getTitleBarLinksForDevice(
                        request, tabMenuDevice, user, email));
                request.setAttribute("tabMenu", TabMenuMetaData.getTabMenuForDevice(
                        request.getContextPath(), report.getCategory(), tabMenuDevice, user,
                        selectedOrderOfTabMenuLink));
            }

            // url is to our JSP, not the linked-to page
            url = new TekUrl("/jsp/TabMenu.jsp");
            // The JSP receives the generated file name as "link" and the report charset so it can
            // frame the output.
            request.setAttribute("link", reportFile);
            request.setAttribute("charEncoding", ReporterMetaData.CHARSET);

            if (LOG.isDebugEnabled()) {
                LOG.debug("report link: " + reportFile);
                LOG.debug("pageTitle: " + request.getAttribute("pageTitle"));
                LOG.debug("titleIcon: " + request.getAttribute("titleIcon"));
                LOG.debug("titleBarLinks: " + request.getAttribute("titleBarLinks"));
                LOG.debug("tabMenu: " + request.getAttribute("tabMenu"));
            }
            // Every tab-menu URL carries the report's device id.
            url.addParam("DeviceId", report.getDeviceId());
            // For Management or Virtualization reports pass the os on to TabMenu.jsp
	        if (report.getOs() != null
	        		&& (report.getOs().equalsIgnoreCase("Management") || report.getOs().equalsIgnoreCase("Virtualization"))) {
	            // Only these two os values are forwarded, matching the two branches whose menus
	            // are not tied to a device or group.
	            url.addParam("os", report.getOs());
	        }
        }
        // set the download headers for CSV output
        if ("CSV".equalsIgnoreCase(report.getFormat())) {
            response.setContentType("application/octet-stream");
            response.setHeader("Content-Disposition", "attachment;filename=\"" + reportFile + "\"");
        }
        // encodeRedirectURL appends the session id when the container needs it to track the
        // session without cookies.
        String urlWithSessionID = response.encodeRedirectURL(url.getUrl());
        if (LOG.isDebugEnabled()) {
            LOG.debug("redirect to url: " + urlWithSessionID);
        }

        return urlWithSessionID;
    }

    /**
     * Configures a freshly loaded report from request parameters in a fixed order: group-name
     * filter, FAT target filter, time period, device selection by template device type,
     * quick-report option filters, then the HTML frame. The LUN group branch reads the start and
     * end times, so the time-period step must run before it.
     */
    public static void runExistingReport(HttpServletRequest request, User user, Report report) {
        String selectedGroup = request.getParameter("selectedGroup");
        String reportOs = request.getParameter("os");
		if (LOG.isDebugEnabled()) {
			LOG.debug(" Selected Group value :"+selectedGroup);
		}
        // Stays empty when no hosts were selected; a "-1" entry means all hosts.
        List<String> selectedHostsList = new ArrayList<String>();

        // the parameter selectedHosts may have multiple values
        String[] selectedHosts = request.getParameterValues("selectedHosts");
        if (selectedHosts != null) {
            selectedHostsList = new ArrayList<String>(Arrays.asList(selectedHosts));
        }

        // update device or devices
        ReportTemplate reportTemplate = report.getTemplate();

        // update group filter
        if (report.includeGroupNameFilter() && (selectedGroup != null) && !selectedGroup.equals("All Groups")) {
            // Reached only when the report allows a group-name filter and a specific group was
            // chosen. For example, group "Lab" with one existing filter adds " AND groupName =
            // 'Lab'".
            String and = "";

            if (report.getFilters().size() > 0) {
                and = " AND";
            }
            report.addFilter(new FilterTemplate(and + " groupName = '" + escapeSqlValue(selectedGroup) + "'"));
        }

        LOG.debug("OS Value while running it from enterprise report : " + reportOs);
        // FAT target dashboards get the addToFS filter unless the os parameter starts with "FAT-";
        // a missing os parameter also adds it.
        if (ReporterMetaData.isFATargetDashBoardReport(report.getTemplateId())) {
            if ((reportOs == null)
                || ((reportOs != null)
                    && (!reportOs.startsWith("FAT-")))) {
                String and = "";

                if (report.getFilters().size() > 0) {
                    and = " AND";
                }
                report.addFilter(new FilterTemplate(and + " addToFS = 1 "));
            }
        }

        // get timeperiod
        if ((reportTemplate.getQueryType() == 1)
            || (reportTemplate.getQueryType() == 3)) {
        	// Query types 1 and 3 are time based; the period is read from the request in the
        	// report's time zone.
        	TimePeriodTemplate timePeriod =
    		ReportsCommon.getTimePeriodFromRequest(
    				request, report.getTimeZone().getTimeZone());
        	report.setStartTime(timePeriod.getStartTime());
        	report.setEndTime(timePeriod.getEndTime());

//          for this template the report covers everything up to the start of the selected period
            if (reportTemplate.getTemplateId() == 1204786102) {
                report.setStartTime(0L);
                report.setEndTime(timePeriod.getStartTime());
            }
            // The period index is stored alongside the times.
            report.setTimePeriodIndex(timePeriod.getIndex());
        }

        // get device or devices
        if (((reportTemplate.getDeviceType() == 1)
            && (reportTemplate.getTemplateId() != 1390460609))
            || (reportTemplate.getDeviceType() == 4)
            || (reportTemplate.getDeviceType() == 2)
            || (reportTemplate.getDeviceType() == 6)) {
            // Device types 1 (except one template), 2, 4 and 6 share this selection. The result
            // then feeds both report.setDevices and the device filter.
            List devices = new ArrayList();
            String deviceStr = reportTemplate.getDeviceString();

        	// "-1" among the hosts together with "All Groups" selects every device of the user.
        	if (selectedHostsList.contains("-1") && "All Groups".equals(selectedGroup)) {
                devices = DeviceMetaData.getDevicesForUser(user.getUserId());
            } else if ((selectedGroup != null) && !selectedGroup.equals("All Groups")) {
                // A named group that cannot be found falls back to all of the user's devices.
                Group group = GroupMetaData.getGroup(selectedGroup);

                if (group != null) {
                    // Explicit host ids are used unless "-1" was chosen or this is the LUN group
                    // template. Each id goes through Integer.parseInt, which throws
                    // NumberFormatException on non-numeric text.
                    if (!selectedHostsList.contains("-1")
                        && (reportTemplate.getTemplateId() != 1388474012)) {
                        Iterator<String> hostIter = selectedHostsList.iterator();
                        while (hostIter.hasNext()) {
                            String hostId = hostIter.next();
                            devices.add(DeviceMetaData.getDevice(Integer.parseInt(hostId)));
                        }
                    } else if (reportTemplate.getTemplateId() == 1388474012) {
                        // This template always takes the group's members that have the storage LUN
                        // group role.
                        devices =
                            DeviceMetaData.getDevicesForGroup(
                                group.getGroupId(), "osRoleGeneralStorageLunGroup");
                    } else if (
                        reportTemplate.getDeviceType() == 2) {
                        // Device type 2 takes the devices of the group's subgroups.
                        devices = DeviceMetaData.getDevicesforSubGroup(group.getGroupId());
                    } else if (
                    	OsRoleMetaData.isOsListInRole(
                            reportTemplate.getOsList(), "osRoleGeneralVmwareGroups")) {
                        // Templates whose OS list falls in a VMware role take only group members
                        // in that role, checked before the ESX role.
                        devices =
                            DeviceMetaData.getDevicesForGroup(
                                group.getGroupId(), "osRoleGeneralVmwareGroups");
                    } else if (
                        OsRoleMetaData.isOsListInRole(
                            reportTemplate.getOsList(), "osRoleGeneralVmwareESXGroups")) {
                        devices =
                            DeviceMetaData.getDevicesForGroup(
                                group.getGroupId(), "osRoleGeneralVmwareESXGroups");
                    } else {
                        // Any other template takes all devices of the group.
                        devices = DeviceMetaData.getDevicesForGroup(group.getGroupId());
                    }
                } else {
                    devices = DeviceMetaData.getDevicesForUser(user.getUserId());
                }
            } else {
                    // No group or "All Groups" without "-1": the selected host ids are loaded one
                    // by one, except for the LUN group template.
                    if (reportTemplate.getTemplateId() != 1388474012) {
                    Iterator<String> hostIter = selectedHostsList.iterator();
                    while (hostIter.hasNext()) {
                        String hostId = hostIter.next();
                        devices.add(DeviceMetaData.getDevice(Integer.parseInt(hostId)));
                    }
                } else {
                    // All Groups selected
                    if ("All Groups".equals(selectedGroup)) {
                        // For the LUN group template with "All Groups", devices come from the
                        // user's LUN groups; with any other group value the list stays empty.
                        List storageGroups =  GroupMetaData.getUserDefinedLunGroups(user.getUserId());
                        devices = DeviceMetaData.getDevicesForGroup(storageGroups, "osRoleGeneralStorageLunGroup");
                    }
                }
            }
            report.setDevices(devices);

            // A null device list skips the device filter entirely.
            if (devices != null) {
                String and = "";

                if (report.getFilters().size() > 0) {
                    and = " AND";
                }
                if (LOG.isDebugEnabled()) {
                     LOG.debug("Adding device filter...");
                }

                // Re-reads the raw selectedHosts values, with an empty array as the fallback, to
                // test for "-1".
                String[] selectedHostNamesArray =
                    AbstractProfilerServlet.getStringArrayParam(request.getParameterValues("selectedHosts"),new String[0]);
                List<String> selectedHostNames = new ArrayList<String>(Arrays.asList(selectedHostNamesArray));

                int tempid = report.getTemplateId();

                // For these three templates, choosing all hosts adds the constant filter " 1 = 1 "
                // instead of a device list.
                if (selectedHostNames.contains("-1") &&
                    ((tempid == 494) ||
                        (tempid == 1163775361) ||
                        (tempid == 1163773707))) {
                    report.addFilter(new FilterTemplate(" 1 = 1 "));
                } else {
                    // getDeviceFilter builds the device condition from the device list and the
                    // template's device column text.
                    FilterTemplate filter =
                        new FilterTemplate(and + ReporterUtils.getDeviceFilter(devices, deviceStr));

                    report.addFilter(filter);
                }
            }
        } else if (reportTemplate.getDeviceType() == 5) {
            // Device type 5 filters by file-system or LUN group and then by device.
            String and = "";

            List filters = report.getFilters();

            if ((filters != null) && (filters.size() > 0)) {
                and = " AND ";
            }

            if ((selectedGroup != null) && !selectedGroup.equals("All Groups")) {
                Group grp = GroupMetaData.getGroup(selectedGroup);

                if (grp != null) {
                    // A known group filters on its numeric id in ftg.groupId; an unknown name
                    // falls back to a quoted groupName filter. Either way, later filters need the
                    // AND prefix.
                    report.addFilter(new FilterTemplate(" " + and + " ftg.groupId = " + grp.getGroupId() + " "));
                    and = " AND ";
                } else {
                    report.addFilter(new FilterTemplate(" " + and + " groupName = '" + escapeSqlValue(selectedGroup) + "' "));
                    and = " AND ";
                }
            } else {
                // No specific group: restrict to the user's groups. For example, groups 4 and 9
                // give " ftg.groupId IN (4, 9) ". With no groups the list becomes "(-1)", which
                // keeps the IN clause valid.
                StringBuffer sb = new StringBuffer(" " + and + " ftg.groupId IN (");
                and = " AND ";
                List storageGroups = new ArrayList();
                // LUN-by-storage-group templates use the user's storage LUN groups; all others use
                // file-system groups.
                if (ReportTemplates.isLUNInfobyStorageGroup(reportTemplate.getTemplateId())) {
                    storageGroups = StorageLunsGroupMetaData.getStorageLunsGroupsForUser(user.getUserId());
                } else {
                    storageGroups = FileSystemMetaData.getFileSystemsGroupsForUser(user.getUserId());
                }
                if ((storageGroups != null) && (storageGroups.size() > 0)) {
                    Iterator grpIter = storageGroups.iterator();
                    while (grpIter.hasNext()) {
                        Group grp = (Group) grpIter.next();
                        sb.append("" + grp.getGroupId());
                        if (grpIter.hasNext()) {
                            sb.append(", ");
                        }
                    }
                } else {
                    sb.append("-1");
                }
                sb.append(") ");
                report.addFilter(new FilterTemplate(sb.toString()));
            }
//          if not ALL devices of "ALL" groups
            if (!selectedHostsList.contains("-1")) {
                // Explicit hosts "3" and "8" give " AND (<device column> IN (3,8)) ". The devices
                // are stored even when the list is empty, but the filter is added only when at
                // least one device was given.
                List<Device> devices = new ArrayList<Device>();
                StringBuffer sb = new StringBuffer();
                sb.append(" " + and + " (" + reportTemplate.getDeviceString() + " IN (");
                Iterator<String> hostIter = selectedHostsList.iterator();
                String devId;
                while (hostIter.hasNext()) {
                    devId = hostIter.next();
                    int deviceId = Integer.parseInt(devId);
                    sb.append(deviceId);
                    devices.add(DeviceMetaData.getDevice(deviceId));
                    if (hostIter.hasNext()) {
                        sb.append(",");
                    }
                }
                report.setDevices(devices);
                if (!devices.isEmpty()) {
                    report.addFilter(new FilterTemplate(sb.toString() + ")) "));
                }
            } else {
                // "-1" restricts the report to every device the user has.
                List userDevices = DeviceMetaData.getDevicesForUser(user.getUserId());

                report.addFilter(
                    new FilterTemplate(
                        " " + and + " "
                        + ReporterUtils.getDeviceFilter(userDevices,
                            " " + reportTemplate.getDeviceString()) + " "));
                report.setDevices(userDevices);
            }
        } else if (reportTemplate.getDeviceType() == 7) {
            // Device type 7 adds a domainGroup condition for a specific group before the device
            // filter.
            if ((selectedGroup != null) && !selectedGroup.equals("All Groups")) {
                String and = "";

                if (report.getFilters().size() > 0) {
                    and = " AND ";
                }
                report.addFilter(new FilterTemplate(" " + and + " domainGroup = '" + escapeSqlValue(selectedGroup) + "' "));
            }

            List userDevices = DeviceMetaData.getDevicesForUser(user.getUserId());
            // The connector is worked out again because the domain group filter may just have been
            // added.
            String and = "";

            if (report.getFilters().size() > 0) {
                and = " AND ";
            }

            // The user's devices are always applied for this device type.
            report.addFilter(new FilterTemplate(" " + and +
                            ReporterUtils.getDeviceFilter(userDevices, reportTemplate.getDeviceString())));

            report.setDevices(userDevices);

        } else if (((reportTemplate.getDeviceType() == 0)
                || (reportTemplate.getTemplateId() == 1390460609))
                && "Storage LUN Group".equals(report.getOs())) {
            // LUN group reports rewrite the template's table names and join with the group id and
            // time range instead of adding SQL conditions; the start and end times are also
            // exposed as request attributes.
            String and = "";

            List filters = report.getFilters();

            if (filters != null && filters.size() > 0) {
               and = " AND ";
            }

            // Any value other than "All Groups", including null, is looked up as a group; when the
            // lookup fails, the template is left unchanged.
            if (!"All Groups".equals(selectedGroup)) {
                Group grp = GroupMetaData.getGroup(selectedGroup);
                if (grp != null) {
                    reportTemplate.updateFiltersInTableName(
                            String.valueOf(grp.getGroupId()), String.valueOf(report.getStartTime()),
                            String.valueOf(report.getEndTime()), report.getData());
                    reportTemplate.updateGroupFilterInJoinStatement(String.valueOf(grp.getGroupId()));
                }
            } else {
                // "All Groups" rewrites the template with every LUN group the user owns.
                List storageGroups = GroupMetaData.getUserDefinedLunGroups(user.getUserId());
                reportTemplate.updateFiltersInTableName(
                        storageGroups, String.valueOf(report.getStartTime()),
                        String.valueOf(report.getEndTime()), report.getData());
                reportTemplate.updateGroupFilterInJoinStatement(storageGroups);
            }
            request.setAttribute("startTime", (report.getStartTime()) + "");
            request.setAttribute("endTime", (report.getEndTime()) + "");

            // Adds the constant true filter, so the report holds at least one filter after this
            // branch.
            report.addFilter(new FilterTemplate(" 1 = 1 "));
         }
        
        // Quick-report options are applied last, so their filters always come after the group and
        // device filters.
        addQuickReportOptions(
            request.getParameter("optionTitles"), request, report,
            reportTemplate.getAvailableFields());
        // Set to 1 after every first run, so the caller's frame check sees 1 unless something
        // later changes it.
        report.setHTMLFrame(1);
    }

    // escapes a value for use inside a quoted SQL literal
    private static String escapeSqlValue(String value) {
        // Backslashes are doubled before quotes are escaped; in the reverse order the backslash
        // added before a quote would itself be doubled. For example, it's becomes it\'s and a\b
        // becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * optionTitles is a comma-separated list of field display names. Each title names a request
     * parameter holding the chosen values, which become an IN filter on that field's actual
     * column.
     */
    private static void addQuickReportOptions(
        String quickReportOptions,
        HttpServletRequest request,
        Report report,
        List fields) {
        // parse quickReportOptions to get title list
        StringTokenizer st = new StringTokenizer(quickReportOptions == null ? "" : quickReportOptions, ",");

        // A null option list gives an empty tokenizer, so nothing is added.
        while (st.hasMoreTokens()) {
            String title = st.nextToken();

            // Spaces become underscores to form the parameter name; for example "Disk Usage" reads
            // the parameter "Disk_Usage".
            title = title.replace(' ', '_');
            if (LOG.isDebugEnabled()) {
                LOG.debug("Title = " + title);
            }

            // find the field name and values list
            String[] values = request.getParameterValues(title);

            List<String> valuesList = new ArrayList<String>();

            if (values != null) {
                valuesList = Arrays.asList(values);
            }

            // No values, or the "all_values" choice, means this option adds no filter.
            if (valuesList.size() == 0 || valuesList.contains("all_values")) {
                // no filter
                continue;
            }

            String fieldName = "";
            Iterator fieldIter = fields.iterator();

            // The whole field list is scanned, so the last field whose display name matches wins;
            // when none matches, fieldName stays empty.
            while (fieldIter.hasNext()) {
                Field field = (Field) fieldIter.next();

                if (LOG.isDebugEnabled()) {
                    LOG.debug("field=" + field);
                }

                if (field.getDisplayName().equals(title.replace('_', ' '))) {
                    fieldName = field.getActualName();
                    // For conversion index 543, the column is the text between the last "(" and
                    // the first ","; for example "conv(size, 1)" yields "size".
                    if (field.getConversionMethodIndex() == 543) {
                        fieldName = fieldName.substring(fieldName.lastIndexOf("(") + 1,
                                fieldName.indexOf(","));
                    }
                }
            }

            List filters = report.getFilters();
            String and = "";

            if ((filters != null) && (filters.size() > 0)) {
                and = " AND ";
            }
            // Rule names are filtered on the rule id column, and each value is turned into an id
            // below.
            if (fieldName.equals("ruleName")) {
                fieldName = "b.ruleId";
            }
            StringBuffer filterSb = new StringBuffer(
                    " " + and + " (" + fieldName + " IN  (");

            if (LOG.isDebugEnabled()) {
                LOG.debug("filterSb = " + filterSb.toString());
            }

            Iterator<String> valuesIter = valuesList.iterator();

            while (valuesIter.hasNext()) {
                String value = valuesIter.next();

                // replace special chars before the value is used, e.g. for looking up the rule id
                value = ReplaceString.replaceString(value);

                if (value == null) {
                    value = "";
                }
                if (LOG.isDebugEnabled()) {
                    LOG.debug("value = " + value);
                }

                // escape values for filter
                value = escapeSqlValue(value);

                // The rule id is looked up with the escaped name and replaces it as the quoted
                // value.
                if (fieldName.equals("b.ruleId")) {
                    value = "" + RulesMetaData.getRuleIdForRuleName(value);
                }
                // Values are quoted and comma-separated; for example "a" and "b" on column col
                // give " AND  (col IN  ('a','b')) ".
                if (valuesIter.hasNext()) {
                    filterSb.append("'").append(value).append("',");
                } else {
                    filterSb.append("'").append(value).append("'");
                }
            }
            // Closes both the IN list and the outer bracket opened when the filter text was
            // started.
            FilterTemplate filter = new FilterTemplate(filterSb.toString() + ")) ");

            report.addFilter(filter);
        }
    }
}
