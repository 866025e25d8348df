/*
 * Builds a backup summary page: it reads the time range, sort and view parameters from the
 * request, defaulting to the last 24 hours sorted by name ascending. It then picks the devices and
 * summary rows for the chosen view, limited to what the session user may see. handleRequest drives
 * the work, isGroupVisible guards the group-based views, sortSummaries reorders the rows in place,
 * and getTimePeriods builds the selectable periods. All results are stored as request attributes
 * before the request is forwarded to the EnterpriseBackupSummary JSP, so every attribute has to be
 * set before that forward.
 */
package com.melnoto.servlets;

import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.Email;
import com.melnoto.domain.Group;
import com.melnoto.domain.GroupMetaData;
import com.melnoto.domain.ServerSetupMetaData;
import com.melnoto.domain.enterpriseReports.EnterpriseBUServerSummary;
import com.melnoto.domain.enterpriseReports.EnterpriseBUSummaryMetaData;
import com.melnoto.domain.reporter.display.html.HtmlUtils;
import com.melnoto.security.User;
import com.melnoto.utils.MonitorRefreshTime;
import com.melnoto.utils.TimeUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet to provide a summary report for a backup window.
 * 
 */
public class EnterpriseBackupSummaryServlet extends AbstractProfilerServlet implements
        ServerConstants {
    private final static String LOG_SOURCE = "EnterpriseBackupSummaryServlet";

    /**
     * Gathers the parameters and then takes one branch per view to fill two lists: devices, for
     * the page's device list, and summaries, the report rows. The rows are sorted and published
     * with the period choices and title-bar links, then the request is forwarded. startTime and
     * endTime are epoch milliseconds parsed with Long.parseLong, so a non-numeric value that gets
     * past the default check throws NumberFormatException.
     */
    public void handleRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException, SQLException, Exception {
        // Stamps the current time under the external_monitor_refresh_time key before any report
        // work starts.
        MonitorRefreshTime.setRefreshTime(System.currentTimeMillis(),
                "external_monitor_refresh_time");
        String startTime = request.getParameter("startTime");
        String endTime = request.getParameter("endTime");
        String timeChoice = request.getParameter("timeChoice");
        String sortField = request.getParameter("sortField");
        String sortDirection = request.getParameter("sortDirection");
        // The literal text "null" counts as missing here and in the other checks because building
        // the forward URL turns a null parameter into that text. A request with no sortField
        // always gets Name/ASC, whatever sortDirection it carried.
        if (sortField == null || sortField.equals("null") || sortField.equals("")) {
            // default sorting
            sortField = "Name";
            sortDirection = "ASC";
        }
        String os = request.getParameter("os");
        String groupIdStr = request.getParameter("groupId");
        String clientGroupIdStr = request.getParameter("clientGroupId");
        String serverIdStr = request.getParameter("serverId");
        boolean getSubs = false;
        String getSubsStr = request.getParameter("getSubs");
        // Only the exact lowercase text "true" turns getSubs on. It matters only in the Clients By
        // Group view, because the group branch at the end resets it.
        if (getSubsStr != null && getSubsStr.equals("true")) {
            getSubs = true;
        }
        String view = request.getParameter("view");
        // With no view given, the page opens on the server-type breakdown.
        if (view == null || view.equals("null") || view.equals("")) {
            view = "Server Types";
        }
        // Without a start time the window becomes the last 24 hours ending now. For example, with
        // now = 1,000,000,000,000 the window is 999,913,600,000 to 1,000,000,000,000, since
        // 24*60*60*1000 = 86,400,000. Any endTime and timeChoice sent with it are replaced too.
        if (startTime == null || startTime.equals("null") || startTime.equals("")) {
            //	default time if no time is provided
            Integer bkUpStTime = (Integer) ((Integer) new ServerSetupMetaData()
                    .getServerSetupParameterValue("backupStartTime"));
            int backupWindowStartTime = bkUpStTime.intValue();
            long now = System.currentTimeMillis();
            long backupStartLong = TimeUtils.convertFromMilitaryTime(backupWindowStartTime);
            if (backupStartLong > now) {
                backupStartLong -= 24 * 60 * 60 * 1000; //subtract one day;
            }
            // The period is measured back from now, not from the configured backup start.
            startTime = (now - (24 * 60 * 60 * 1000)) + "";
            endTime = now + "";
            timeChoice = "Last 24 Hours";
        }
        // The session user's id scopes every device and group lookup below.
        HttpSession session = request.getSession(true);
        User currentUser = (User) session.getAttribute("sessionCurrentUser");
        // Setup the different views for the page
        List views = new ArrayList();
        // The three choices offered in the view menu. Views such as Clients, Clients By Group and
        // Servers reach this code only as a view parameter.
        views.add("Client Groups");
        views.add("Server Groups");
        views.add("Server Types");
        request.setAttribute("views", views);
        List summaries = new ArrayList();
        List devices = new ArrayList();
        // Server Types: the user's devices go both to the page and to the per-type summary over
        // the window.
        if (view.equals("Server Types")) {
            devices = DeviceMetaData.getDevicesForUser(currentUser.getUserId());
            summaries = EnterpriseBUSummaryMetaData.getServerTypeSummaries(devices, Long
                    .parseLong(startTime), Long.parseLong(endTime));
        } else if (view.equals("Server Groups")) {
            // Server Groups: the summaries are looked up by user id rather than from the device
            // list, which only fills the devices attribute.
            devices = DeviceMetaData.getDevicesForUser(currentUser.getUserId());
            summaries = EnterpriseBUSummaryMetaData.getServerGroupSummaries(Long
                    .parseLong(startTime), Long.parseLong(endTime), currentUser.getUserId());
        } else if (view.equals("Clients")) {
            // For Clients, serverId must be a number; a missing one makes Integer.parseInt throw
            // NumberFormatException.
            Device device = DeviceMetaData.getDevice(Integer.parseInt(serverIdStr));
            // if you aren't in the same group as the server you shouldn't be able to see it
            List userDevices = DeviceMetaData.getDevicesForUser(currentUser.getUserId());
            // contains relies on Device.equals to match the loaded server against the user's
            // devices. If there is no match, devices and summaries stay empty, so the page shows
            // nothing rather than another group's server.
            if (userDevices != null && userDevices.contains(device)) {
                devices = EnterpriseBUSummaryMetaData.getAllClientsForServer(Integer
                        .parseInt(serverIdStr));
                summaries = EnterpriseBUSummaryMetaData.getClientSummaryByServer(device,
                        Long.parseLong(startTime), Long.parseLong(endTime));
            }
        } else if (view.equals("Clients By Group")) {
            // Here serverId carries a group id. The group must appear somewhere in the user's
            // group tree, at any depth, before its clients are loaded.
            if (isGroupVisible(GroupMetaData.getSubGroupsForUser(currentUser.getUserId()),
                    Integer.parseInt(serverIdStr))) {
                Group cg = GroupMetaData.loadGroup(Integer.parseInt(serverIdStr));
                // getSubs decides whether clients of nested groups are included. The client list
                // is then passed straight in as the input for the group summaries.
                devices = EnterpriseBUSummaryMetaData.getAllClientIdsForSuperGroup(cg, getSubs);
                summaries = EnterpriseBUSummaryMetaData.getClientSummaryByClientGroup(Long
                        .parseLong(startTime), Long.parseLong(endTime), devices);
            }
        } else if (view.equals("Servers")) {
            // A non-empty os takes precedence over groupId. With neither given, devices stays an
            // empty list and getServerSummaries runs on that empty list.
            if (os != null && !os.equals("") && !os.equals("null")) {
                devices = DeviceMetaData.getDevicesForUserAndOs(currentUser.getUserId(), os);
            } else if (groupIdStr != null && !groupIdStr.equals("") && !groupIdStr.equals("null")) {
                // if you aren't in the same group as the server/client you shouldn't be able to see it
                devices = DeviceMetaData.getDevicesForUser(currentUser.getUserId());
                // A null result is replaced with an empty list, so retainAll below removes every
                // device and the view ends up empty rather than throwing.
                List devicesForGroup = DeviceMetaData.getDevicesForGroup(Integer
                        .parseInt(groupIdStr));
                if (devicesForGroup == null) {
                    devicesForGroup = new ArrayList();
                }
                // should retain only those devices which appear in both lists
                devices.retainAll(devicesForGroup);
            }
            // Runs for all three Servers sub-cases, with whichever device list was built above.
            summaries = EnterpriseBUSummaryMetaData.getServerSummaries(devices, Long
                    .parseLong(startTime), Long.parseLong(endTime));
        } else {
            // This branch handles Client Groups and any view value not matched above, including
            // Client Sub Groups. getSubs is forced so the request parameter cannot affect it.
            List groups = new ArrayList();
            getSubs = false;
            // Clearing the id forces the top-level branch below. Client Groups therefore always
            // lists the user's own groups, even if a clientGroupId was sent.
            if (view.equals("Client Groups")) {
                clientGroupIdStr = "";
            }
            // In the top-level case each group's summary includes its nested groups' clients
            // (getSubs true). A group that is not visible to the user leaves groups empty, so
            // there are no rows and no devices.
            if (clientGroupIdStr == null || clientGroupIdStr.equals("")
                    || clientGroupIdStr.equals("null")) {
                groups = GroupMetaData.getSubGroupsForUser(currentUser.getUserId());
                getSubs = true;
            } else if (isGroupVisible(GroupMetaData.getSubGroupsForUser(currentUser.getUserId()),
                    Integer.parseInt(clientGroupIdStr))) {
                // The chosen group is listed first, followed by its subgroups. Each is summarised
                // without nesting because getSubs stays false, so each row counts only that
                // group's own clients.
                Group mainGroup = GroupMetaData.loadGroup(Integer.parseInt(clientGroupIdStr));
                groups.add(mainGroup);
                List subGroups = GroupMetaData
                        .getSubGroupsForGroup(Integer.parseInt(clientGroupIdStr));
                groups.addAll(subGroups);
                // Renaming the view tells the page it is showing one group's breakdown. A later
                // request with this view and the same clientGroupId falls back into this branch.
                view = "Client Sub Groups";
            }
            // Groups with no clients are skipped, so they add no summary row.
            Iterator groupIter = groups.iterator();
            while (groupIter.hasNext()) {
                Group grTemp = (Group) groupIter.next();
                List clients = EnterpriseBUSummaryMetaData.getAllClientIdsForSuperGroup(grTemp,
                        getSubs);
                if (clients != null && clients.size() > 0) {
                    summaries.addAll(EnterpriseBUSummaryMetaData.getClientGroupSummary(clients,
                            grTemp, Long.parseLong(startTime), Long.parseLong(endTime)));
                }
            }
            // Only one level of getSubGroups is added, and it goes in after the summaries are
            // built. These extra groups therefore add devices but never summary rows.
            List subGroups = new ArrayList();
            Iterator gIter = groups.iterator();
            while (gIter.hasNext()) {
                Group g = (Group) gIter.next();
                List subGrps = g.getSubGroups();
                if (subGrps != null) {
                    Iterator subIter = subGrps.iterator();
                    while (subIter.hasNext()) {
                        Group subGroup = (Group) subIter.next();
                        subGroups.add(subGroup);
                    }
                }
            }
            // No duplicate check is made. A group that is reached twice contributes its devices
            // twice.
            groups.addAll(subGroups);
            devices = new ArrayList();
            Iterator grIter = groups.iterator();
            while (grIter.hasNext()) {
                Group grp = (Group) grIter.next();
                // Null device lists from a group are skipped instead of failing the loop.
                List subGrpDevices = DeviceMetaData.getDevicesforSubGroup(grp.getGroupId());
                if (subGrpDevices != null) {
                    devices.addAll(subGrpDevices);
                }
            }
        }
        // After the branch, devices is never null: every path either keeps the initial empty list
        // or assigns one. The per-branch lookups may return null, but those results go only into
        // summaries or into lists checked before use.
        request.setAttribute("devices", devices);
        // Sorting happens in place, so it must come before the list is stored for the page.
        sortSummaries(summaries, sortField, sortDirection);
        // Reads the backup start setting and the clock again, separately from the default window
        // above.
        List timePeriods = getTimePeriods();
        request.setAttribute("summaries", summaries);
        request.setAttribute("times", timePeriods);
        request.setAttribute("view", view);
        request.setAttribute("serverId", serverIdStr);
        String requestUrl = (String) request.getAttribute("requestUrl");
        // The email object is built from the request. Its subject is reused in the title-bar email
        // link label.
        Email email = new Email(request);
        email.setSubject("Backup Summary");
        request.setAttribute("email", email);
        List titleBarLinks = new ArrayList();
        titleBarLinks.add(HtmlUtils.getPrinterLink(request.getContextPath()));
        titleBarLinks.add(HtmlUtils.getEmailLink(request.getContextPath(), requestUrl, "Email "
                + email.getSubject()));
        request.setAttribute("titleBarLinks", titleBarLinks);
        // Parameters are copied into the JSP URL as raw text; a null one appears as "null".
        // serverId and the view go to the page only as the attributes set above.
        String url = "/jsp/EnterpriseBackupSummary.jsp?startTime=" + startTime + "&endTime="
                + endTime + "&timeChoice=" + timeChoice + "&sortField=" + sortField
                + "&sortDirection=" + sortDirection + "&os=" + os + "&groupId=" + groupIdStr
                + "&clientGroupId=" + clientGroupIdStr;
        ServletContext context = getServletContext();
        RequestDispatcher rd = context.getRequestDispatcher(url);
        rd.forward(request, response);
    }

    /**
     * Returns the period choices as strings in the form label-start-end, with both bounds in epoch
     * milliseconds. The list holds two rolling 24-hour periods, week to date, month to date, the
     * last 30 days and five whole earlier months. Week and month to date are anchored on the
     * latest backup start time that is not in the future, so they begin at that time of day.
     */
    public static List getTimePeriods() throws SQLException {
        List times = new ArrayList();
        String[] months = { "January", "February", "March", "April", "May", "June", "July",
                "August", "September", "October", "November", "December" };
        Integer bkUpStTime = (Integer) ((Integer) new ServerSetupMetaData()
                .getServerSetupParameterValue("backupStartTime"));
        int backupWindowStartTime = bkUpStTime.intValue();
        long now = System.currentTimeMillis();
        // If today's backup start is still ahead, the anchor moves back a day. At 06:00 with a
        // 22:00 start, the anchor becomes yesterday at 22:00.
        long backupStartLong = TimeUtils.convertFromMilitaryTime(backupWindowStartTime);
        if (backupStartLong > now) {
            backupStartLong -= 24 * 60 * 60 * 1000; //subtract one day;
        }
        String time = "Last 24 Hours";
        // Both 24-hour periods are fixed-length windows. The second ends exactly where the first
        // begins, giving now-48h to now-24h.
        long start = now - (24 * 60 * 60 * 1000);
        long end = now;
        times.add(time + "-" + start + "-" + end);
        // let's add the previous 24 hours period
        time = "Previous 24 Hours";
        end = start;
        start = end - (24 * 60 * 60 * 1000);
        times.add(time + "-" + start + "-" + end);
        // let's get the week to date period
        Calendar cal = Calendar.getInstance();
        time = "Week To Date";
        end = now;
        cal.setTime(new Date(backupStartLong));
        // Moves the anchor date to the Sunday of the week Calendar places it in, keeping the
        // backup start time of day. Which Sunday that is depends on the default locale's first day
        // of the week.
        cal.set(cal.DAY_OF_WEEK, cal.SUNDAY);
        start = cal.getTime().getTime();
        times.add(time + "-" + start + "-" + end);
        // let's get the month to date period
        end = now;
        cal.setTime(new Date(backupStartLong));
        int thisMonth = cal.get(cal.MONTH);
        time = months[thisMonth] + " to Date";
        // Steps back one day at a time until the month changes. The start is therefore the last
        // day of the previous month at the anchor's time of day. For example, an anchor of 5 March
        // at 22:00 gives a start of the last day of February at 22:00.
        while (cal.get(cal.MONTH) == thisMonth) {
            cal.add(cal.DAY_OF_MONTH, -1);
        }
        start = cal.getTime().getTime();
        times.add(time + "-" + start + "-" + end);
        // let's get the last 30 days period
        end = now;
        // Uses calendar days rather than a fixed count of milliseconds, so the time of day is kept
        // across a daylight-saving change.
        cal.setTime(new Date(end));
        cal.add(cal.DAY_OF_MONTH, -30);
        start = cal.getTime().getTime();
        times.add("Last 30 Days" + "-" + start + "-" + end);
        // last, let's get last 5 months
        cal.setTime(new Date(now));
        // Each pass starts from the current month's date, steps back into the previous month to
        // get its last day (the end), then sets day 1 (the start). Both keep the time of day of
        // now. With now = 15 May 10:00 the first entry is April, 1 Apr 10:00 to 30 Apr 10:00,
        // followed by March, February, January and December. Because the calendar is left on day
        // 1, the next pass needs only one step back.
        for (int i = 0; i < 5; i++) {
            int currentMonth = cal.get(cal.MONTH);
            while (cal.get(cal.MONTH) == currentMonth) {
                cal.add(cal.DAY_OF_MONTH, -1);
            }
            end = cal.getTime().getTime();
            currentMonth = cal.get(cal.MONTH);
            cal.set(cal.DAY_OF_MONTH, 1);
            start = cal.getTime().getTime();
            // The label comes from the month after stepping back, not from the month the pass
            // started in.
            time = months[currentMonth];
            times.add(time + "-" + start + "-" + end);
        }
        return times;
    }

    /**
     * Searches the group tree depth-first through getSubGroups and returns true if any group at
     * any depth has the id. Null lists at any level count as having no match. Ids are compared
     * through their decimal text, so group 12 matches 12 whether getGroupId returns a primitive or
     * a boxed number.
     */
    private static boolean isGroupVisible(List groups, int groupId) {
        if (groups == null) {
            return false;
        }
        Iterator iter = groups.iterator();
        while (iter.hasNext()) {
            Group g = (Group) iter.next();
            if (String.valueOf(g.getGroupId()).equals(String.valueOf(groupId))
                    || isGroupVisible(g.getSubGroups(), groupId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reorders the list in place by one field and direction. A field/direction pair that matches
     * no branch leaves the order the lookups produced. Every element must be an
     * EnterpriseBUServerSummary, or a comparator throws ClassCastException.
     */
    private void sortSummaries(List summaries, String sortField, String sortDirection) {
        // Lists that are null or have fewer than two rows are left alone.
        if (summaries == null || summaries.size() < 2) {
            return;
        }
        //only perform the sorting if necessary
        if (sortField.equals("Name") && sortDirection.equals("ASC")) {
            // alphabetic order
            Collections.sort(summaries, new Comparator() {
                // Compares names ignoring case. Collections.sort is stable, so names that differ
                // only in case keep their order.
                public int compare(Object first, Object second) {
                    EnterpriseBUServerSummary tempA = (EnterpriseBUServerSummary) first;
                    EnterpriseBUServerSummary tempB = (EnterpriseBUServerSummary) second;
                    String nameA = tempA.getName();
                    String nameB = tempB.getName();
                    return nameA.compareToIgnoreCase(nameB);
                }
            });
        } else if (sortField.equals("Name") && sortDirection.equals("DESC")) {
            // reverse alphabetic order
            Collections.sort(summaries, new Comparator() {
                // Same comparison with the arguments swapped, giving Z before A.
                public int compare(Object first, Object second) {
                    EnterpriseBUServerSummary tempA = (EnterpriseBUServerSummary) first;
                    EnterpriseBUServerSummary tempB = (EnterpriseBUServerSummary) second;
                    String nameA = tempA.getName();
                    String nameB = tempB.getName();
                    return nameB.compareToIgnoreCase(nameA);
                }
            });
        } else if (sortField.equals("Amount") && sortDirection.equals("ASC")) {
            // then sort in descending order of the total amount backed up
            Collections.sort(summaries, new Comparator() {
                // Amounts are boxed as Double and compared with B first, so the largest amount
                // comes first. Double.compareTo places NaN above every number.
                public int compare(Object first, Object second) {
                    EnterpriseBUServerSummary tempA = (EnterpriseBUServerSummary) first;
                    EnterpriseBUServerSummary tempB = (EnterpriseBUServerSummary) second;
                    Double amtA = new Double(tempA.getBackedUpAmount());
                    Double amtB = new Double(tempB.getBackedUpAmount());
                    return (amtB.compareTo(amtA));
                }
            });
        } else if (sortField.equals("Amount") && sortDirection.equals("DESC")) {
            // then sort in ascending order of the total amount backed up
            Collections.sort(summaries, new Comparator() {
                // The argument order is reversed from the branch above, so the smallest amount
                // comes first.
                public int compare(Object first, Object second) {
                    EnterpriseBUServerSummary tempA = (EnterpriseBUServerSummary) first;
                    EnterpriseBUServerSummary tempB = (EnterpriseBUServerSummary) second;
                    Double amtA = new Double(tempA.getBackedUpAmount());
                    Double amtB = new Double(tempB.getBackedUpAmount());
                    return (amtA.compareTo(amtB));
                }
            });
        } else if (sortField.equals("Throughput") && sortDirection.equals("ASC")) {
            // then sort in descending order of the throughput
            Collections.sort(summaries, new Comparator() {
                // Throughput is boxed as Float with the second argument compared first, so higher
                // throughput comes first.
                public int compare(Object first, Object second) {
                    EnterpriseBUServerSummary tempA = (EnterpriseBUServerSummary) first;
                    EnterpriseBUServerSummary tempB = (EnterpriseBUServerSummary) second;
                    Float amtA = new Float(tempA.getThroughput());
                    Float amtB = new Float(tempB.getThroughput());
                    return (amtB.compareTo(amtA));
                }
            });
        } else if (sortField.equals("Throughput") && sortDirection.equals("DESC")) {
            // then sort in ascending order of the throughput
            Collections.sort(summaries, new Comparator() {
                public int compare(Object first, Object second) {
                    EnterpriseBUServerSummary tempA = (EnterpriseBUServerSummary) first;
                    EnterpriseBUServerSummary tempB = (EnterpriseBUServerSummary) second;
                    Float amtA = new Float(tempA.getThroughput());
                    Float amtB = new Float(tempB.getThroughput());
                    return (amtA.compareTo(amtB));
                }
            });
        } else if (sortField.equals("SuccessfulClients") && sortDirection.equals("ASC")) {
            // then sort in descending order of the number of successful clients
            Collections.sort(summaries, new Comparator() {
                // Integer counts are compared with B first, so the client with the most successes
                // comes first. The failed, missed and inactive branches below follow the same
                // pattern.
                public int compare(Object first, Object second) {
                    EnterpriseBUServerSummary tempA = (EnterpriseBUServerSummary) first;
                    EnterpriseBUServerSummary tempB = (EnterpriseBUServerSummary) second;
                    Integer amtA = new Integer(tempA.getSuccessfulClients());
                    Integer amtB = new Integer(tempB.getSuccessfulClients());
                    return (amtB.compareTo(amtA));
                }
            });
        } else if (sortField.equals("SuccessfulClients") && sortDirection.equals("DESC")) {
            // then sort in ascending order of the number of successful clients
            Collections.sort(summaries, new Comparator() {
                // A before B, so the fewest successful clients come first.
                public int compare(Object first, Object second) {
                    EnterpriseBUServerSummary tempA = (EnterpriseBUServerSummary) first;
                    EnterpriseBUServerSummary tempB = (EnterpriseBUServerSummary) second;
                    Integer amtA = new Integer(tempA.getSuccessfulClients());
                    Integer amtB = new Integer(tempB.getSuccessfulClients());
                    return (amtA.compareTo(amtB));
                }
            });
        } else if (sortField.equals("FailedClients") && sortDirection.equals("ASC")) {
            // then sort in descending order of the number of failed clients
            Collections.sort(summaries, new Comparator() {
                public int compare(Object first, Object second) {
                    EnterpriseBUServerSummary tempA = (EnterpriseBUServerSummary) first;
                    EnterpriseBUServerSummary tempB = (EnterpriseBUServerSummary) second;
                    Integer amtA = new Integer(tempA.getFailedClients());
                    Integer amtB = new Integer(tempB.getFailedClients());
                    return (amtB.compareTo(amtA));
                }
            });
        } else if (sortField.equals("FailedClients") && sortDirection.equals("DESC")) {
            // then sort in ascending order of the number of failed clients
            Collections.sort(summaries, new Comparator() {
                // A before B, so the fewest failed clients come first.
                public int compare(Object first, Object second) {
                    EnterpriseBUServerSummary tempA = (EnterpriseBUServerSummary) first;
                    EnterpriseBUServerSummary tempB = (EnterpriseBUServerSummary) second;
                    Integer amtA = new Integer(tempA.getFailedClients());
                    Integer amtB = new Integer(tempB.getFailedClients());
                    return (amtA.compareTo(amtB));
                }
            });
        } else if (sortField.equals("MissedClients") && sortDirection.equals("ASC")) {
            // then sort in descending order of the number of missed clients
            Collections.sort(summaries, new Comparator() {
                public int compare(Object first, Object second) {
                    EnterpriseBUServerSummary tempA = (EnterpriseBUServerSummary) first;
                    EnterpriseBUServerSummary tempB = (EnterpriseBUServerSummary) second;
                    Integer amtA = new Integer(tempA.getMissedClients());
                    Integer amtB = new Integer(tempB.getMissedClients());
                    return (amtB.compareTo(amtA));
                }
            });
        } else if (sortField.equals("MissedClients") && sortDirection.equals("DESC")) {
            // then sort in ascending order of the number of missed clients
            Collections.sort(summaries, new Comparator() {
                // A before B, so the fewest missed clients come first.
                public int compare(Object first, Object second) {
                    EnterpriseBUServerSummary tempA = (EnterpriseBUServerSummary) first;
                    EnterpriseBUServerSummary tempB = (EnterpriseBUServerSummary) second;
                    Integer amtA = new Integer(tempA.getMissedClients());
                    Integer amtB = new Integer(tempB.getMissedClients());
                    return (amtA.compareTo(amtB));
                }
            });
        } else if (sortField.equals("InactiveClients") && sortDirection.equals("ASC")) {
            // then sort in descending order of the number of inactive clients
            Collections.sort(summaries, new Comparator() {
                public int compare(Object first, Object second) {
                    EnterpriseBUServerSummary tempA = (EnterpriseBUServerSummary) first;
                    EnterpriseBUServerSummary tempB = (EnterpriseBUServerSummary) second;
                    Integer amtA = new Integer(tempA.getInActiveClients());
                    Integer amtB = new Integer(tempB.getInActiveClients());
                    return (amtB.compareTo(amtA));
                }
            });
        } else if (sortField.equals("InactiveClients") && sortDirection.equals("DESC")) {
            // then sort in ascending order of the number of inactive clients
            Collections.sort(summaries, new Comparator() {
                // A before B, so the fewest inactive clients come first. The count comes from
                // getInActiveClients.
                public int compare(Object first, Object second) {
                    EnterpriseBUServerSummary tempA = (EnterpriseBUServerSummary) first;
                    EnterpriseBUServerSummary tempB = (EnterpriseBUServerSummary) second;
                    Integer amtA = new Integer(tempA.getInActiveClients());
                    Integer amtB = new Integer(tempB.getInActiveClients());
                    return (amtA.compareTo(amtB));
                }
            });
        } else if (sortField.equals("SuccessRatio") && sortDirection.equals("ASC")) {
            // then sort in descending order of success percentage
            Collections.sort(summaries, new Comparator() {
                // Success percentage is boxed as Float and compared B first, so the highest ratio
                // comes first. Float.compareTo places NaN above every other value.
                public int compare(Object first, Object second) {
                    EnterpriseBUServerSummary tempA = (EnterpriseBUServerSummary) first;
                    EnterpriseBUServerSummary tempB = (EnterpriseBUServerSummary) second;
                    Float amtA = new Float(tempA.getSuccessPercentage());
                    Float amtB = new Float(tempB.getSuccessPercentage());
                    return (amtB.compareTo(amtA));
                }
            });
        } else if (sortField.equals("SuccessRatio") && sortDirection.equals("DESC")) {
            // then sort in ascending order of success percentage
            Collections.sort(summaries, new Comparator() {
                // A before B, so the lowest success percentage comes first.
                public int compare(Object first, Object second) {
                    EnterpriseBUServerSummary tempA = (EnterpriseBUServerSummary) first;
                    EnterpriseBUServerSummary tempB = (EnterpriseBUServerSummary) second;
                    Float amtA = new Float(tempA.getSuccessPercentage());
                    Float amtB = new Float(tempB.getSuccessPercentage());
                    return (amtA.compareTo(amtB));
                }
            });
        }
    }
}
