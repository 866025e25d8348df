/*
 * Produces the console page for a backup server device. The device comes from a devices list
 * already placed on the request, else from DeviceId. A one-day backup window is computed from the
 * device's window hours in its backup server time zone. It is shifted by the agent offset for
 * devices with the osRoleBackupHasServerTimeZoneAndWindow role and moved back by the cycle number
 * of days. The server summary and client rows are fetched for that window, and the offset is
 * removed again before the bounds go into the forward URL. Legato agents also get tape, device and
 * cleaning data.
 */
package com.melnoto.servlets;

import com.melnoto.domain.BackupMetaData;
import com.melnoto.domain.BackupServerSummaryTemplate;
import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.Email;
import com.melnoto.domain.reporter.display.html.HtmlUtils;
import com.melnoto.domain.reporter.display.html.TabMenuMetaData;
import com.melnoto.security.User;
import com.melnoto.snmp.traps.TrapEventsDBManager;
import com.melnoto.utils.AgentTypeConstants;
import com.melnoto.utils.StringUtils;
import com.melnoto.utils.TimeUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ConsoleBackupServerServlet extends AbstractProfilerServlet implements ServerConstants {

    private static final String LOG_SOURCE = "ConsoleBackupServerServlet";

    /**
     * Process incoming HTTP requests
     *
     * @param request  Object that encapsulates the request to the servlet
     * @param response Object that encapsulates the response from the servlet
     */
    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException, SQLException, Exception {
        request.getParameter("state");

        HttpSession session = request.getSession(true);
        User user = (User) session.getAttribute("sessionCurrentUser");

        //cycle index of 0 equals the current backup cycle, 1 = last backup cycle, 2 = machine before the last one, etc.
        String cycle = request.getParameter("cycle");
        if (cycle == null) {
            cycle = "0";
        }
        // A missing cycle means 0; a non-numeric one throws.
        int cycleInt = Integer.parseInt(cycle);

        // A devices list set as a request attribute earlier takes precedence, and its first entry
        // is the displayed device; otherwise a one-element list is built from DeviceId, which must
        // be numeric.
        List devices = (List) request.getAttribute("devices");
        Device d = null;
        if (devices == null) {
            String deviceIdStr = request.getParameter("DeviceId");
            int deviceId = Integer.parseInt(deviceIdStr);
            devices = new ArrayList();
            d = DeviceMetaData.getDevice(deviceId);
            devices.add(d);
        } else {
            d = (Device) devices.get(0);
        }
        String os = d.getOs();

        String sortField = request.getParameter("sortField");


        String sortDirection = request.getParameter("sortDirection");
        // Field and direction default independently, to startTime and ASC.
        if (sortField == null || sortField.equals("none")) {
            sortField = "startTime";
        }
        if (sortDirection == null || sortDirection.equals("none")) {
            sortDirection = "ASC";
        }
        request.setAttribute("sortField", sortField);
        request.setAttribute("sortDirection", sortDirection);

        String filter = request.getParameter("filter");
        if (filter == null || filter.equals("") || filter.equals("null")) {
            // With no filter in the request, the user's saved GUI value at index 1 is used, and -1
            // from that lookup becomes "2".
            filter = "" + user.getUserGuiValue(1);
            if (filter.equals("-1")) {
                filter = "2";
            }
        }
        request.setAttribute("filter", filter);

        //filter by backup type
        String selectedBUType = request.getParameter("selectedBUType");
        if (selectedBUType == null) {
            selectedBUType = "All";
        }

        // Both window hours must parse as ints; there is no server setup fallback here.
        int backupWindowStartTime = Integer.parseInt(d.getBackupWindowStartTime());
        int backupWindowEndTime = Integer.parseInt(d.getBackupWindowEndTime());
        long currentTime = System.currentTimeMillis();
        long backupStartLong = TimeUtils.convertFromMilitaryTime(backupWindowStartTime, TimeZone.getTimeZone(d.getBackupServerTimeZoneId()));
        long backupEndLong = TimeUtils.convertFromMilitaryTime(backupWindowEndTime, TimeZone.getTimeZone(d.getBackupServerTimeZoneId()));
        // The one-day window follows the client consoles' rules, with one day being 86,400,000 ms.
        if (backupEndLong < backupStartLong) {
            backupEndLong += (24 * 3600000l);
        }
        if (backupStartLong > currentTime) { // current time is before backup window is over so generate window with last 24hrs data
            backupStartLong -= (24 * 3600000l);
            backupEndLong -= (24 * 3600000l);
        }
        // when start time and end time is same we need to add 24 hrs
        if (backupStartLong == backupEndLong) {
            backupEndLong += (24 * 3600000l);
        }

        long agentOffsetFromServer = 0;
        // For devices with this role the window is moved by the device's offset from the server,
        // in milliseconds, before the queries run.
        if (d.isRole("osRoleBackupHasServerTimeZoneAndWindow")) {
            agentOffsetFromServer = TimeUtils.getDeviceOffsetFromServerInMillis(d);
            backupStartLong += agentOffsetFromServer;
            backupEndLong += agentOffsetFromServer;
        }

        // If cycle is chosen go back the number of days specified thru the cycle.  0 = current, 1 = 1 day ago, 2 = 2 days ago.
        backupStartLong -= cycleInt * 24 * 3600000l;
        // Cycle 1 moves both bounds back 86,400,000 ms.
        backupEndLong -= cycleInt * 24 * 3600000l;

        // Activity thresholds are stored as a two-dimensional array for the JSP.
        Object[][] buActivityThresholds = BackupMetaData.getActivityThreshold(d.getDeviceId());
        request.setAttribute("buServerActivityThresholds", buActivityThresholds);

        if (os.equals(AgentTypeConstants.LEGATO_BACKUP_AGENT)) {
            List badTapeList = BackupMetaData.getLegatoBadTapes(d.getDeviceID());
            request.setAttribute("legatoBadTapes", badTapeList);
            // Index 0 holds the enabled device count and index 1 the unenabled count; both are
            // stored as strings.
            int[] legDevices = BackupMetaData.getLegatoDevices(d.getDeviceID());
            request.setAttribute("legatoEnabledDevices", legDevices[0] + "");
            request.setAttribute("legatoUnenabledDevices", legDevices[1] + "");
            int legCleanRequired = BackupMetaData.getLegatoCleanRequired(d.getDeviceID());
            request.setAttribute("legatoCleanRequired", legCleanRequired + "");
        }

        BackupServerSummaryTemplate serverTemp = BackupMetaData.getClientSummary(devices, backupStartLong);
        request.setAttribute("backupServerSummary", serverTemp);

        List clients = null;
        // Clients are fetched for the 24 hours from the offset window start, with the sort, status
        // filter and backup type chosen above.
        clients = BackupMetaData.getBackupClients(devices, backupStartLong, (backupStartLong + 24 * 3600000l), sortField, sortDirection, filter, selectedBUType);
        request.setAttribute("clients", clients);

        // Removing the offset again keeps the URL bounds in server time, while the queries above
        // used the shifted window.
        backupStartLong -= agentOffsetFromServer;
        backupEndLong -= agentOffsetFromServer;

        Email email = new Email(request);
        email.setSubject("Backup Summary for " + d.getHostName() + " - " + d.getDeviceIPAdress() + " - " + TimeUtils.convertToShortDateTime(System.currentTimeMillis()));
        request.setAttribute("email", email);

        request.setAttribute("pageTitle", HtmlUtils.getTitleForDevice(request.getContextPath(), d));

        request.setAttribute("titleIcon", HtmlUtils.getTitleIconForDevice(request.getContextPath(), d, request.getLocale()));
        request.setAttribute("titleBarLinks", HtmlUtils.getTitleBarLinksForDevice(request, d, user, email));

        request.setAttribute("tabMenu", TabMenuMetaData.getTabMenuForDevice(request.getContextPath(), "Console", d, user));


        // The host name is URL-encoded so it can sit in the query string.
        String url = "/jsp/ConsoleBackupServer.jsp?startTime=" + backupStartLong + "&endTime=" + backupEndLong + "&" + "hostname" + "=" + StringUtils.encodeURL(d.getHostName());

        String clearEvents = request.getParameter("clearEvents");
        // Events are cleared only when clearEvents is exactly "true", passing the current user's
        // name, after the page data is gathered and just before forwarding.
        if (clearEvents != null && clearEvents.equals("true")) {
            TrapEventsDBManager.clearAllEventsForDevice(d.getDeviceId(), user.getUserName());
        }

        ServletContext context = getServletContext();
        RequestDispatcher rd = context.getRequestDispatcher(url);
        rd.forward(request, response);
    }
}
