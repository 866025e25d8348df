/*
 * Builds the management report page for the user stored in the session and forwards to a JSP
 * chosen by the mrep request parameter. Every request first sets the page attributes shared by all
 * branches: title, email object, printer and email title-bar links, and the Management tab menu.
 * Each report branch then adds its data, read from ManagementReportsMetaData, DeviceMetaData or
 * FileSystemMetaData, as request attributes, forwards, and returns at once. The three backup codes
 * forward to ManagementBackup.jsp and the other codes to ManagementConsole.jsp. A user with no
 * devices is sent to an admin or user startup help page instead, and a user with devices whose
 * mrep matches no code gets no forward from this method.
 */
package com.melnoto.servlets;

import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.Email;
import com.melnoto.domain.FASummaryTemplate;
import com.melnoto.domain.FileSystemMetaData;
import com.melnoto.domain.ManagementReportsMetaData;
import com.melnoto.domain.reporter.display.html.HtmlString;
import com.melnoto.domain.reporter.display.html.HtmlUtils;
import com.melnoto.domain.reporter.display.html.TabMenuMetaData;
import com.melnoto.security.User;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet to display the Management Console
 */
public class ManagementConsoleServlet extends AbstractProfilerServlet implements
        ServerConstants {
    /**
     * Shared profiler logger; in this class it records only the forwarding targets, at debug
     * level.
     */
    private static final Log LOG = LogFactory.getLog("profiler");

    /**
     * The session must hold a User under sessionCurrentUser before this runs; without one, the
     * getUserName call in the title ends in a NullPointerException. The request is also expected
     * to carry a requestUrl attribute, which the email link uses. Exceptions from the metadata
     * lookups or from a forward are not caught here and reach the caller.
     */
    @Override
    /**
     * {@inheritDoc}
     */
    public void handleRequest(HttpServletRequest request,
            HttpServletResponse response) throws ServletException,
            IOException, SQLException, Exception {
        HttpSession session = request.getSession();
        User user;
        user = (User) session.getAttribute("sessionCurrentUser");
        // The title, email and title-bar links set here serve every branch below; only the
        // Virtualization case of mrep -8 replaces them.
        request.setAttribute("pageTitle", new HtmlString(
                "Management Reports for " + user.getUserName()));
        Email email = new Email(request);
        email.setSubject("Management Report");
        request.setAttribute("email", email);
        String requestUrl = (String) request
                .getAttribute("requestUrl");
        // Printer link first, email link second; the email link carries the current requestUrl and
        // the subject just set on the email object.
        List titleBarLinks = new ArrayList();
        titleBarLinks.add(HtmlUtils.getPrinterLink(request.getContextPath()));
        titleBarLinks.add(HtmlUtils.getEmailLink(request.getContextPath(),
                requestUrl, email.getSubject()));
        request.setAttribute("titleBarLinks", titleBarLinks);
        // The category parameter picks the active tab, with Summary passed to getStringParam as
        // its second argument; the two trailing nulls are passed as they stand.
        request.setAttribute("tabMenu", TabMenuMetaData.getTabMenu(
                request.getContextPath(), "Management",
                getStringParam(request.getParameter("category"), "Summary"),
                user, null, null));
        // Normalising null here lets each mrep.equals call below run without its own null check.
        String mrep = request.getParameter("mrep");
        if (mrep == null) {
            mrep = "";
        }
        String url = "";
        // The empty list is replaced at once; a null result from getDevicesForUser is handled like
        // an empty list by the test that follows.
        List devices = new ArrayList();
        int userId = user.getUserId();
        devices = DeviceMetaData.getDevicesForUser(userId);
        // Users with at least one device get a report; the else branch sends users with none to
        // startup help.
        if (devices != null && devices.size() != 0) {
            // Maps the backup codes -10, -11 and -12 to "Daily", "Weekly" and "Monthly" for the
            // page's "backthisup" attribute. A missing mrep is treated as empty, so it matches no
            // code.
            String backupSetter = "";
            if (mrep.equals("-10")) {
                backupSetter = "Daily";
            }
            if (mrep.equals("-11")) {
                backupSetter = "Weekly";
            }
            if (mrep.equals("-12")) {
                backupSetter = "Monthly";
            }
            // The three backup branches differ only in period name and count: Daily with 30,
            // Weekly with 12, Monthly with 6. Each passes that pair to the same three
            // ManagementReportsMetaData calls and forwards to ManagementBackup.jsp with its own
            // mrep code.
            if (mrep.equals("-10")) {
                float arrayValues[] = ManagementReportsMetaData
                        .getBackupSummaryInfo(devices, "Daily", 30);
                List deviceList = ManagementReportsMetaData.getBackupDeviceIDList(
                        devices, "Daily", 30);
                List idList = ManagementReportsMetaData.getDeviceIDs(devices,
                        "Daily", 30);
                // Each backup branch sets the same four attribute names, so the backup page gets
                // one shape of data whatever the period.
                request.setAttribute("device_ID_List", idList);
                request.setAttribute("backthisup", backupSetter);
                request.setAttribute("names", deviceList);
                request.setAttribute("arrayValues", arrayValues);
                // The mrep code travels in the forward URL's query string, so the target page can
                // read it as a request parameter.
                url = "/jsp/ManagementBackup.jsp?mrep=-10";
                ServletContext context = getServletContext();
                RequestDispatcher rd = context.getRequestDispatcher(url);
                // The isDebugEnabled guard skips building the message string when debug logging is
                // off.
                if (LOG.isDebugEnabled())
                        LOG.debug("Forwarding to: " + url);
                // Returning straight after the forward stops any later branch from running once
                // the response has been handed to the JSP.
                rd.forward(request, response);
                return;
            }
            if (mrep.equals("-11")) {
                float arrayValues[] = ManagementReportsMetaData
                        .getBackupSummaryInfo(devices, "Weekly", 12);
                List deviceList = ManagementReportsMetaData.getBackupDeviceIDList(
                        devices, "Weekly", 12);
                List idList = ManagementReportsMetaData.getDeviceIDs(devices,
                        "Weekly", 12);
                request.setAttribute("device_ID_List", idList);
                request.setAttribute("backthisup", backupSetter);
                request.setAttribute("names", deviceList);
                request.setAttribute("arrayValues", arrayValues);
                url = "/jsp/ManagementBackup.jsp?mrep=-11";
                ServletContext context = getServletContext();
                RequestDispatcher rd = context.getRequestDispatcher(url);
                if (LOG.isDebugEnabled())
                        LOG.debug("Forwarding to: " + url);
                rd.forward(request, response);
                return;
            }
            if (mrep.equals("-12")) {
                float arrayValues[] = ManagementReportsMetaData
                        .getBackupSummaryInfo(devices, "Monthly", 6);
                List deviceList = ManagementReportsMetaData.getBackupDeviceIDList(
                        devices, "Monthly", 6);
                List idList = ManagementReportsMetaData.getDeviceIDs(devices,
                        "Monthly", 6);
                request.setAttribute("device_ID_List", idList);
                request.setAttribute("backthisup", backupSetter);
                request.setAttribute("names", deviceList);
                request.setAttribute("arrayValues", arrayValues);
                url = "/jsp/ManagementBackup.jsp?mrep=-12";
                ServletContext context = getServletContext();
                RequestDispatcher rd = context.getRequestDispatcher(url);
                if (LOG.isDebugEnabled())
                        LOG.debug("Forwarding to: " + url);
                rd.forward(request, response);
                return;
            }
            // mrep -2 collects a two-dimensional String array of group totals, the user's OS names
            // and the user's groups in ascending order (sortAsc).
            if (mrep.equals("-2")) {
                String groupVsOsTotals[][] = ManagementReportsMetaData
                        .getGroupTotalsForUser(userId);
                List osTitles = ManagementReportsMetaData
                        .getOsNamesForUser(userId);
                List groups = ManagementReportsMetaData.getGroupsForUser(
                        userId, "sortAsc");
                // The device list is fetched a second time and stored as deviceList, next to the
                // first list stored as devices.
                List temp = DeviceMetaData.getDevicesForUser(userId);
                request.setAttribute("deviceList", temp);
                request.setAttribute("groupVsOsTotals", groupVsOsTotals);
                request.setAttribute("osTitles", osTitles);
                request.setAttribute("devices", devices);
                request.setAttribute("groups", groups);
                // The report code is passed back so the shared ManagementConsole.jsp receives
                // which report was asked for.
                request.setAttribute("mrep", mrep);
                url = "/jsp/ManagementConsole.jsp";
                ServletContext context = getServletContext();
                RequestDispatcher rd = context.getRequestDispatcher(url);
                if (LOG.isDebugEnabled())
                        LOG.debug("Forwarding to: " + url);
                rd.forward(request, response);
                return;
            }
            // mrep -1 needs only the OS totals and the device list.
            if (mrep.equals("-1")) {
                request.setAttribute("osCount", ManagementReportsMetaData.getOsTotalsForUser(userId));
                request.setAttribute("devices", devices);
                request.setAttribute("mrep", mrep);
                url = "/jsp/ManagementConsole.jsp";
                ServletContext context = getServletContext();
                RequestDispatcher rd = context.getRequestDispatcher(url);
                if (LOG.isDebugEnabled())
                        LOG.debug("Forwarding to: " + url);
                rd.forward(request, response);
                return;
            }
            // mrep -3 and mrep -6 store different summaries under the same storageGroupSummaries
            // name: storage-group usage for -3 and share-group usage for -6.
            if (mrep.equals("-3")) {
                List storageGroupSummaries = FileSystemMetaData
                        .getStorageGroupUsageSummary(userId);
                request.setAttribute("storageGroupSummaries",
                        storageGroupSummaries);
                request.setAttribute("mrep", mrep);
                url = "/jsp/ManagementConsole.jsp";
                ServletContext context = getServletContext();
                RequestDispatcher rd = context.getRequestDispatcher(url);
                if (LOG.isDebugEnabled())
                        LOG.debug("Forwarding to: " + url);
                rd.forward(request, response);
                return;
            }
            if (mrep.equals("-6")) {
                List storageGroupSummaries = FileSystemMetaData
                        .getShareGroupUsageSummary(userId);
                request.setAttribute("storageGroupSummaries",
                        storageGroupSummaries);
                request.setAttribute("mrep", mrep);
                url = "/jsp/ManagementConsole.jsp";
                ServletContext context = getServletContext();
                RequestDispatcher rd = context.getRequestDispatcher(url);
                if (LOG.isDebugEnabled())
                        LOG.debug("Forwarding to: " + url);
                rd.forward(request, response);
                return;
            }
            if (mrep.equals("-7")) {
                FASummaryTemplate osTotals = ManagementReportsMetaData
                        .getFASummaryData(userId);
                // The summary is stored under the attribute name -7, the same text as the mrep
                // code.
                request.setAttribute("-7", osTotals);
                // The file count of each age category as a pie section, the form SimplePieChartTag
                // draws; the tag rewrites its colour array, so each request gets its own copy.
                double[][] faPie = new double[osTotals.countLevel.length][1];
                for (int i = 0; i < faPie.length; i++)
                    faPie[i][0] = osTotals.countLevel[i];
                request.setAttribute("faPie", faPie);
                // Arrays.copyOf cuts COLOR_NAMES to one colour per pie row, or pads the copy with
                // nulls when COLOR_NAMES has fewer entries than faPie has rows.
                request.setAttribute("faPieColors", Arrays.copyOf(COLOR_NAMES, faPie.length));
                request.setAttribute("mrep", mrep);
                url = "/jsp/ManagementConsole.jsp";
                ServletContext context = getServletContext();
                RequestDispatcher rd = context.getRequestDispatcher(url);
                if (LOG.isDebugEnabled())
                        LOG.debug("Forwarding to: " + url);
                rd.forward(request, response);
                return;
            }
            // mrep -8 reads two VM summaries by fixed keys that do not depend on userId, and
            // stores the first under the attribute name -8.
            if (mrep.equals("-8")) {
                FASummaryTemplate osTotals = ManagementReportsMetaData
                        .getVMSummaryData("VMware VC");
                FASummaryTemplate accessTimeTotals = ManagementReportsMetaData
                        .getVMSummaryData("vmAgeCategoriesByLastAccessTime");
                request.setAttribute("-8", osTotals);
                request.setAttribute("VMSummary_AccessTime", accessTimeTotals);
                request.setAttribute("mrep", mrep);
                String os = request.getParameter("os");
                // With os=Virtualization, case ignored, the title, email, title-bar links and tab
                // menu set at the top are rebuilt for a Virtualization page. Here getTabMenu gets
                // four arguments instead of six, with Virtualization as the tab group.
                if (os != null && os.equalsIgnoreCase("Virtualization")) {
                    request.setAttribute("pageTitle", new HtmlString(
                            "Virtualization Dashboard"));
                    email = new Email(request);
                    email.setSubject("Management Report");
                    request.setAttribute("email", email);
                    requestUrl = (String) request
                            .getAttribute("requestUrl");
                    titleBarLinks = new ArrayList();
                    titleBarLinks.add(HtmlUtils.getPrinterLink(request
                            .getContextPath()));
                    titleBarLinks.add(HtmlUtils.getEmailLink(request
                            .getContextPath(), requestUrl, email.getSubject()));
                    request.setAttribute("titleBarLinks",
                            titleBarLinks);
                    request.setAttribute("tabMenu", TabMenuMetaData
                            .getTabMenu(request.getContextPath(), "Virtualization",
                                    getStringParam(request
                                            .getParameter("category"),
                                            "Summary"), user));
                }
                url = "/jsp/ManagementConsole.jsp";
                ServletContext context = getServletContext();
                RequestDispatcher rd = context.getRequestDispatcher(url);
                if (LOG.isDebugEnabled())
                        LOG.debug("Forwarding to: " + url);
                rd.forward(request, response);
                return;
            }
        } else {
            // Only a getIsAdmin value of exactly 1 picks the admin startup help; any other value
            // picks the user page.
            if (user.getIsAdmin() == 1) {
                url = "/help/adminstartup.jsp";
            } else {
                url = "/help/userstartup.jsp";
            }
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            if (LOG.isDebugEnabled())
                    LOG.debug("Forwarding to: " + url);
            rd.forward(request, response);
            return;
        }
    }
}
