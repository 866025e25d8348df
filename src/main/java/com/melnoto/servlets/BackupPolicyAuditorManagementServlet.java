/*
 * Runs a multi-step web console for auditing backup policies: the numeric BpaConsoleState
 * parameter picks a branch that lists missed schedules, lists policies, or takes one policy
 * through create, edit, schedule editing, save and delete. Each branch gets a PolicyStore from
 * PolicyStoreFactory, puts its results on request attributes, and forwards either to a JSP or back
 * to this servlet with a new state. A policy being edited lives in the HTTP session under a
 * generated key that the pages send back as BpaPolicyKey. States 5, 6, 8, 9 and 10 read a Policy
 * under that key, so it must have been stored earlier by state 3 or 7. Schedule and client changes
 * touch only that session copy until state 6 writes it to the store.
 */
package com.melnoto.servlets;

import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.backup.Client;
import com.melnoto.domain.backup.Policy;
import com.melnoto.domain.backup.PolicyStore;
import com.melnoto.domain.backup.PolicyStoreFactory;
import com.melnoto.domain.backup.Schedule;
import com.melnoto.domain.backup.netbackup.NetbackupClient;
import com.melnoto.domain.backup.netbackup.NetbackupPolicy;
import com.melnoto.domain.backup.netbackup.NetbackupSchedule;
import com.melnoto.security.User;
import com.melnoto.utils.AgentTypeConstants;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Drives the backup policy auditor console: missed schedules, policy list and the policy / schedule editors.
 */
public class BackupPolicyAuditorManagementServlet extends AbstractProfilerServlet
        implements ServerConstants {

    /**
     * Logger named profiler; its only use here is recording why a BpaPolicyId failed to parse in
     * state 7.
     */
    private static final Log LOG = LogFactory.getLog("profiler");

    /**
     * Dispatches on BpaConsoleState, and every handled branch forwards exactly once and then
     * returns. A state number with no branch, or a BpaPolicyType other than BpaPolicyTypeNbu in
     * states 3 to 6 and 9 to 11, falls through, and the method ends without forwarding anywhere.
     */
    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException,
            SQLException, java.lang.Exception {

        /*
         * We'll grab the state of the BPA console out of the request. This state
         * tells us which step of the console to handle. A missing or malformed
         * state falls back to displaying the missed schedules.
         */
        String stateStr = request.getParameter("BpaConsoleState");
        int state = -1;
        try {
            // Integer.parseInt throws NumberFormatException for null as well as for non-numeric
            // text, so an absent parameter also lands in the catch and becomes state 1.
            state = Integer.parseInt(stateStr);
        } catch (NumberFormatException e) {
            state = 1;
        }
        /*
         * Display the missed schedules.
         */
        if (state == 1) {
            String selectedCycle = request.getParameter("BpaSelectedCycle");
            // A missing value, the literal text null and the empty string all count as no cycle
            // chosen. The cycle is only passed on to the JSP and plays no part in the query below.
            if (selectedCycle == null || selectedCycle.equals("null") || selectedCycle.equals("")) {
                selectedCycle = "Last Cycle";
            }
            /*
             * Grab the start and end date from the user.  If no start date has been specified, use
             * yesterday from 0:00 to 23:59.  Otherwise use the start and end dates given in the request.
             */
            String startMonthStr = request.getParameter("startMonth");
            String startDayStr = request.getParameter("startDay");
            String startYearStr = request.getParameter("startYear");
            String endMonthStr = request.getParameter("endMonth");
            String endDayStr = request.getParameter("endDay");
            String endYearStr = request.getParameter("endYear");
            long startTime = 0;
            long endTime = 0;
            // Only startMonth is tested. When it is present, the other five date parameters are
            // parsed unconditionally, so if any of them is absent or non-numeric, Integer.parseInt
            // throws out of this method.
            if (startMonthStr == null || startMonthStr.equals("null") || startMonthStr.equals("")) {
                /*
                 * The start date was not specified by the user.  In this case, set the time to 0:00 for the
                 * the current date.  Then, back up one day so we've effecively got a default start date of 
                 * "last night at midnight".  Set end date at 23:59.
                 */
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                // Example: on the 10th at 14:30, the time fields become 00:00:00 and the date then
                // steps back to the 9th, so startTime is the 9th at 00:00:00. The next three sets
                // move the same calendar to the 9th at 23:59:59 for endTime.
                cal.add(Calendar.DAY_OF_MONTH, -1);
                startTime = cal.getTimeInMillis();
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                endTime = cal.getTimeInMillis();
            } else {
                /*
                 * The user has specified the start date.  Grab both the start and end dates.  The only assumption
                 * we'll make is that if the start date is set, then the end date is also set.
                 */
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                // Calendar months are zero-based and the request value goes in unchanged, so 0
                // means January and 11 means December; the form has to send months that way.
                cal.set(Calendar.MONTH, Integer.parseInt(startMonthStr));
                cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(startDayStr));
                cal.set(Calendar.YEAR, Integer.parseInt(startYearStr));
                startTime = cal.getTimeInMillis();
                // The same Calendar is reused for the end date, with its time moved to 23:59:59 so
                // that the whole of the chosen end day falls inside the range.
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                cal.set(Calendar.MONTH, Integer.parseInt(endMonthStr));
                cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(endDayStr));
                cal.set(Calendar.YEAR, Integer.parseInt(endYearStr));
                endTime = cal.getTimeInMillis();
            }

            PolicyStoreFactory ruCM = null;
            PolicyStore policyStore;
            // The store is looked up again in every branch that needs it; no field of the servlet
            // holds it between requests.
            ruCM = PolicyStoreFactory.getPolicyStoreFactory(0);
            policyStore = ruCM.getPolicyStore();
            // Missed schedules between the two millisecond bounds come back sorted ascending by
            // the bc.name column.
            Collection missedSchedules = policyStore.selectMissedSchedules(startTime, endTime, "bc.name", "ASC");
            request.setAttribute("BpaMissedSchedules", missedSchedules);
            String policyKey = request.getParameter("BpaPolicyKey");
            if (policyKey != null) {
                /*
                 * User must've abandoned the policy compliance page, so let's remove the policy from session.
                 */
                HttpSession session = request.getSession();
                session.removeAttribute(policyKey);
            }
            // The chosen cycle and the computed window go to the JSP as query parameters, with
            // both times in epoch milliseconds.
            String url = "/jsp/BackupPolicyAuditorConsole.jsp?BpaSelectedCycle=" + selectedCycle +
                    "&startTime=" + startTime +
                    "&endTime=" + endTime;
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
            return;
        } else if (state == 2) {
            /*
             * Display the policy list.
             */
            PolicyStoreFactory ruCM = null;
            PolicyStore policyStore;
            ruCM = PolicyStoreFactory.getPolicyStoreFactory(0);
            policyStore = ruCM.getPolicyStore();
            // Policies are requested in ascending name order, and the ORDER BY text is handed to
            // the store as written here.
            Collection policies = policyStore.selectPolicies(false, " ORDER BY bp.name ASC");
            request.setAttribute("BpaPolicyList", policies);
            String policyKey = request.getParameter("BpaPolicyKey");
            // State 6 forwards here with its original parameters still present, so after a save
            // the BpaPolicyKey sent with the save request reaches this check, and the edited copy
            // is dropped from the session.
            if (policyKey != null) {
                /*
                 * User must've abandoned the policy compliance page, so let's remove the policy from session.
                 */
                HttpSession session = request.getSession();
                session.removeAttribute(policyKey);
            }
            String url = "/jsp/BackupPolicyAuditorPolicyList.jsp";
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
            return;
        } else if (state == 7) {
            /*
             * Display the policy form.
             */
            Policy policy = null;
            // Creates a session if none exists yet, so a first visit straight to the policy form
            // still has somewhere to keep the policy copy.
            HttpSession session = request.getSession(true);
            PolicyStoreFactory ruCM = null;
            PolicyStore policyStore;
            ruCM = PolicyStoreFactory.getPolicyStoreFactory(0);
            policyStore = ruCM.getPolicyStore();
            /*
             * Figure out what policy we're dealing with.  If this policy has been pulled before (ie. it's on the session), then grab it.
             * If not, then grab the policy from the DB, and store it in the session.
             */
            String policyKey = request.getParameter("BpaPolicyKey");
            String policyNotSaved = request.getParameter("BpaPolicyNotSaved");
            // BpaPolicyNotSaved is carried through to the JSP as text. Absent, null or empty
            // becomes false, while state 3 sends true for a policy built from scratch.
            if (policyNotSaved == null || policyNotSaved.equals("null") || policyNotSaved.equals("")) {
                policyNotSaved = "false";
            }
            // A non-empty key means the policy is already being edited, including when states 9
            // and 10 forward back here after changing its schedules. In that case the session
            // copy, with its unsaved changes, is used instead of rereading the store.
            if (policyKey != null && !policyKey.equals("null") && !policyKey.equals("")) {
                /*
                 * Pull the policy off the session.
                 */
                policy = (Policy) session.getAttribute(policyKey);
            } else {
                /*
                 * Grab the policy id from the request, find the policy, throw it on the session, and use generated key
                 * to pull it off the session.
                 */
                String policyIdStr = request.getParameter("BpaPolicyId");
                int policyId = -1;
                try {
                    policyId = Integer.parseInt(policyIdStr);
                } catch (Exception e) {
                    // If BpaPolicyId is absent or not a number, the error message is logged and -1
                    // is passed to findPolicy; whatever the store returns for -1 is what the page
                    // then works with.
                    LOG.error(e.getMessage());
                    policyId = -1;
                }
                policy = policyStore.findPolicy(policyId);
                // The new key is policyKey_ followed by the current time in milliseconds. It goes
                // to the JSP on the forward URL so that later requests can find this copy on the
                // session.
                policyKey = "policyKey_" + System.currentTimeMillis();
                session.setAttribute(policyKey, policy);
            }
            /*
             * Find the servers that the user has access to.
             */
            User currentUser = (User) session.getAttribute("sessionCurrentUser");
            // Servers are the devices visible to the logged-in user that match
            // AgentTypeConstants.NETBACKUP_BACKUP_AGENT. A User must be on the session under
            // sessionCurrentUser, or the getUserId call fails.
            List availableServers = DeviceMetaData.getDevicesForUserAndOs(currentUser.getUserId(), AgentTypeConstants.NETBACKUP_BACKUP_AGENT);
            Collection availableClients = policyStore.selectAvailableClients();
            // removeAll drops from the store's list every client that equals one already on the
            // policy, so the form does not offer a client in both lists, as far as the clients'
            // equals matches them.
            availableClients.removeAll(policy.getClients());
            request.setAttribute("BpaPolicy", policy);
            request.setAttribute("BpaPolicyAvailableServers", availableServers);
            request.setAttribute("BpaPolicyAvailableClients", availableClients);

            // The key and the not-saved flag ride on the forward URL, so the JSP reads them as
            // request parameters and can send them back with the next state.
            String url = "/jsp/BackupPolicyAuditorPolicy.jsp?" +
                    "BpaPolicyKey" + "=" + policyKey +
                    "&" +
                    "BpaPolicyNotSaved" + "=" + policyNotSaved;
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
            return;
        } else if (state == 8) {
            /*
             * Display an existing schedule of the policy, after storing the selected clients on the policy.
             */
            HttpSession session = request.getSession();
            String policyKey = request.getParameter("BpaPolicyKey");
            Policy policy = (Policy) session.getAttribute(policyKey);
            /*
             * Grab the schedule of interest, and set the selected clients on the policy.
             */
            String scheduleName = request.getParameter("BpaScheduleName");
            // The schedule is looked up on the session policy by the BpaScheduleName the form
            // submits, and reaches the schedule JSP as BpaSchedule.
            Schedule schedule = policy.getSchedule(scheduleName);
            // Before the schedule is shown, the client selection currently on the form replaces
            // the policy's client list, so leaving the policy form for a schedule keeps those
            // choices.
            policy.removeClients();
            String[] selectedClients = request.getParameterValues("BpaPolicySelectedClients");
            // When no client is selected, getParameterValues returns null, addClientsToPolicy adds
            // nothing, and the policy is left with no clients.
            addClientsToPolicy(selectedClients, policy);
            request.setAttribute("BpaSchedule", schedule);
            String url = "/jsp/BackupPolicyAuditorSchedule.jsp";
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
            return;
        } else if (state == 3) {
            String policyType = request.getParameter("BpaPolicyType");
            if (policyType.equals("BpaPolicyTypeNbu")) {
                /*
                 * Create the skeleton of a policy.  Stuff the skeleton on the session, and display the policy form (using the 
                 * key to pull the skeleton off the session).
                 */
                PolicyStoreFactory ruCM = null;
                PolicyStore policyStore;
                ruCM = PolicyStoreFactory.getPolicyStoreFactory(0);
                policyStore = ruCM.getPolicyStore();

                // The skeleton has a Device with id -1, an empty name and active set to 0; state 5
                // or 6 later replaces all three with the form values.
                Policy policy = new NetbackupPolicy();
                Device server = new Device(-1);
                policy.setDevice(server);
                policy.setName("");
                policy.setActive(new Integer(0));
                /*
                 * Find the servers that the user has access to.
                 */
                HttpSession session = request.getSession(true);
                User currentUser = (User) session.getAttribute("sessionCurrentUser");
                List availableServers = DeviceMetaData.getDevicesForUserAndOs(currentUser.getUserId(), AgentTypeConstants.NETBACKUP_BACKUP_AGENT);

                /*
                 * Find the clients that are available.
                 */

                Collection availableClients = policyStore.selectAvailableClients();
                String policyKey = "policyKey_" + System.currentTimeMillis();
                session.setAttribute(policyKey, policy);

                request.setAttribute("BpaPolicy", policy);
                request.setAttribute("BpaPolicyAvailableServers", availableServers);
                request.setAttribute("BpaPolicyAvailableClients", availableClients);

                // The skeleton exists only on the session until state 6 saves it, and
                // BpaPolicyNotSaved=true is passed so the page knows that.
                String url = "/jsp/BackupPolicyAuditorPolicy.jsp?" +
                        "BpaPolicyKey" + "=" + policyKey +
                        "&" +
                        "BpaPolicyNotSaved" + "=true";
                ServletContext context = getServletContext();
                RequestDispatcher rd = context.getRequestDispatcher(url);
                rd.forward(request, response);
                return;
            }
        } else if (state == 4) {
            String policyType = request.getParameter("BpaPolicyType");
            if (policyType.equals("BpaPolicyTypeNbu")) {
                /*
                 * Store the policy name and the server managing the policy on the session, keyed by the
                 * current time, and display the client chooser.
                 */
                String policyName = request.getParameter("BpaPolicyName");
                // BpaPolicyServer has to be numeric; if it is missing or not a number,
                // Integer.parseInt throws before anything is stored.
                int policyServerDeviceId = Integer.parseInt(request.getParameter("BpaPolicyServer"));
                String policyKey = "policyKey_" + System.currentTimeMillis();
                HttpSession session = request.getSession();
                // The session value here is a String joining the name and the server id with an
                // underscore, not a Policy object; for example, nightly and 42 give nightly_42.
                session.setAttribute(policyKey, policyName + "_" + policyServerDeviceId);
                // The client chooser opens with an empty list of available clients.
                request.setAttribute("BpaPolicyAvailableClients", new ArrayList());

                String url = "/jsp/BackupPolicyAuditorChooseClients.jsp?" +
                        "BpaPolicyKey" + "=" + policyKey;
                ServletContext context = getServletContext();
                RequestDispatcher rd = context.getRequestDispatcher(url);
                rd.forward(request, response);
                return;
            }

        } else if (state == 5) {
            String policyType = request.getParameter("BpaPolicyType");
            if (policyType.equals("BpaPolicyTypeNbu")) {
                /*
                 * Take the policy off the session, update its name, server and active flag from the request,
                 * and display the schedule form for a new schedule.
                 */
                String policyKey = request.getParameter("BpaPolicyKey");
                HttpSession session = request.getSession();
                Policy policy = (Policy) session.getAttribute(policyKey);
                String policyName = request.getParameter("BpaPolicyName");
                String serverIdStr = request.getParameter("BpaPolicyServer");
                // Name, server and active flag are copied from the form now, so they are kept when
                // the policy form is shown again after the schedule is added. BpaPolicyServer and
                // BpaPolicyActive must both be numeric, or parsing throws NumberFormatException.
                policy.setName(policyName);
                policy.setDevice(new Device(Integer.parseInt(serverIdStr)));
                policy.setActive(new Integer(request.getParameter("BpaPolicyActive")));
                /*
                 * Set up a schedule for the user with default values for the nbu specific fields.
                 * We'll also replace the clients of the policy with the ones selected in the request.
                 */
                Schedule schedule = new NetbackupSchedule();
                schedule.setName("");
                schedule.setType(new Integer(0));
                schedule.setCalendar(new Integer(0));
                // A new schedule starts with type 0, calendar 0 and a frequency of 86400. It is
                // only shown here and not added to the policy; state 9 adds the version the user
                // submits.
                schedule.setFrequency(new Long(86400));
                request.setAttribute("BpaSchedule", schedule);

                // Same client replacement as in state 8, so clients picked on a new policy's form
                // survive while its first schedule is defined.
                policy.removeClients();
                String[] selectedClients = request.getParameterValues("BpaPolicySelectedClients");
                addClientsToPolicy(selectedClients, policy);

                String url = "/jsp/BackupPolicyAuditorSchedule.jsp";
                ServletContext context = getServletContext();
                RequestDispatcher rd = context.getRequestDispatcher(url);
                rd.forward(request, response);
                return;
            }
        } else if (state == 9) {
            String policyType = request.getParameter("BpaPolicyType");
            if (policyType.equals("BpaPolicyTypeNbu")) {
                /*
                 * The user has finished adding the characteristics of the new schedule, so we need to grab the policy
                 * from the session, add the schedule to the policy, and return back to the create/edit page. We should
                 * have everything we need to create the schedule within the request. 
                 */
                String policyKey = request.getParameter("BpaPolicyKey");
                HttpSession session = request.getSession();
                Policy policy = (Policy) session.getAttribute(policyKey);

                Schedule schedule = new NetbackupSchedule();
                // The original name decides which existing schedule the removal near the end of
                // this branch targets, while BpaScheduleName is the name the new schedule gets.
                String scheduleOrigName = request.getParameter("BpaScheduleOriginalName");
                schedule.setName(request.getParameter("BpaScheduleName"));
                schedule.setType(new Integer(request.getParameter("BpaScheduleBuType")));
                // In this branch the calendar is always 0 and the include dates are always empty;
                // only the exclude dates come from the form.
                schedule.setCalendar(new Integer(0));

                schedule.setInclude_dates("");
                String[] excludeDates = request.getParameterValues("BpaScheduleExcludeDates");
                String excludeDatesStr = "";
                if (excludeDates != null) {
                    // Each entry is "month,day,year"; sorted, then joined as epoch seconds
                    Collection dateTreeSet = new TreeSet();
                    for (int i = 0; i < excludeDates.length; i++) {
                        String exclude = excludeDates[i];
                        StringTokenizer st = new StringTokenizer(exclude, ",");
                        // Each entry needs three comma-separated parts; with fewer, nextToken
                        // throws NoSuchElementException.
                        String month = st.nextToken();
                        String day = st.nextToken();
                        String year = st.nextToken();
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.HOUR_OF_DAY, 0);
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);
                        // Milliseconds are cleared too, so two entries for the same date give
                        // equal Date values and the TreeSet keeps only one of them.
                        cal.set(Calendar.MILLISECOND, 0);
                        cal.set(Calendar.YEAR, Integer.parseInt(year));
                        cal.set(Calendar.MONTH, Integer.parseInt(month));
                        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
                        dateTreeSet.add(cal.getTime());
                    }
                    if (dateTreeSet.size() > 0) {
                        Iterator dateIter = dateTreeSet.iterator();
                        while (dateIter.hasNext()) {
                            Date currentDate = (Date) dateIter.next();
                            // Dates come out of the TreeSet in ascending order as whole seconds
                            // since the epoch. The hasNext check puts a single space between
                            // values and none after the last.
                            excludeDatesStr += (currentDate.getTime() / 1000);
                            if (dateIter.hasNext()) {
                                excludeDatesStr += " ";
                            }
                        }
                    }
                }

                // With no exclude dates submitted, the stored value is the empty string.
                schedule.setExclude_dates(excludeDatesStr);

                /*
                 * Compute the frequency of the schedule.
                 */
                long freqUnit = Long.parseLong(request.getParameter("BpaScheduleTypeFrequencyUnit"));
                long freqValue = Long.parseLong(request.getParameter("BpaScheduleTypeFrequencyValue"));
                // The frequency is the unit times the value, and the product is narrowed to int
                // before being boxed as a Long. For example, a unit of 3600 and a value of 12 give
                // 43200.
                schedule.setFrequency(new Long((int) (freqUnit * freqValue)));
                /*
                 * For each day, the window opens at the given hour and minute and lasts the given duration,
                 * both in seconds.  A zero duration leaves the window at 0 / 0.
                 */
                String openHr = request.getParameter("BpaScheduleSunOpenHour");
                String openMin = request.getParameter("BpaScheduleSunOpenMin");
                String durDays = request.getParameter("BpaScheduleSunDurationDays");
                String durHrs = request.getParameter("BpaScheduleSunDurationHours");
                String durMins = request.getParameter("BpaScheduleSunDurationMins");
                long open = 0;
                long close = 0;
                // Open is seconds after midnight and close is the window's length in seconds, not
                // its end time. For example, opening at 22:30 for 0 days 8 hours 0 minutes gives
                // open 81000 and close 28800. The zero test compares text, so only exactly 0 in
                // all three fields skips the window, and then the open hour and minute are never
                // read.
                if (!(durDays.equals("0") && durHrs.equals("0") && durMins.equals("0"))) {
                    open = Integer.parseInt(openHr) * 3600;
                    open += Integer.parseInt(openMin) * 60;
                    close = Integer.parseInt(durDays) * 86400;
                    close += Integer.parseInt(durHrs) * 3600;
                    close += Integer.parseInt(durMins) * 60;
                }
                schedule.setSun_open(new Long(open));
                schedule.setSun_close(new Long(close));

                // Monday repeats the Sunday steps using the Mon-prefixed parameters.
                openHr = request.getParameter("BpaScheduleMonOpenHour");
                openMin = request.getParameter("BpaScheduleMonOpenMin");
                durDays = request.getParameter("BpaScheduleMonDurationDays");
                durHrs = request.getParameter("BpaScheduleMonDurationHours");
                durMins = request.getParameter("BpaScheduleMonDurationMins");
                open = 0;
                close = 0;
                if (!(durDays.equals("0") && durHrs.equals("0") && durMins.equals("0"))) {
                    open = Integer.parseInt(openHr) * 3600;
                    open += Integer.parseInt(openMin) * 60;
                    close = Integer.parseInt(durDays) * 86400;
                    close += Integer.parseInt(durHrs) * 3600;
                    close += Integer.parseInt(durMins) * 60;
                }
                schedule.setMon_open(new Long(open));
                schedule.setMon_close(new Long(close));

                // Tuesday's parameters use the Tues prefix, while its setters use Tue.
                openHr = request.getParameter("BpaScheduleTuesOpenHour");
                openMin = request.getParameter("BpaScheduleTuesOpenMin");
                durDays = request.getParameter("BpaScheduleTuesDurationDays");
                durHrs = request.getParameter("BpaScheduleTuesDurationHours");
                durMins = request.getParameter("BpaScheduleTuesDurationMins");
                open = 0;
                close = 0;
                if (!(durDays.equals("0") && durHrs.equals("0") && durMins.equals("0"))) {
                    open = Integer.parseInt(openHr) * 3600;
                    open += Integer.parseInt(openMin) * 60;
                    close = Integer.parseInt(durDays) * 86400;
                    close += Integer.parseInt(durHrs) * 3600;
                    close += Integer.parseInt(durMins) * 60;
                }
                schedule.setTue_open(new Long(open));
                schedule.setTue_close(new Long(close));

                openHr = request.getParameter("BpaScheduleWedOpenHour");
                openMin = request.getParameter("BpaScheduleWedOpenMin");
                durDays = request.getParameter("BpaScheduleWedDurationDays");
                durHrs = request.getParameter("BpaScheduleWedDurationHours");
                durMins = request.getParameter("BpaScheduleWedDurationMins");
                open = 0;
                close = 0;
                if (!(durDays.equals("0") && durHrs.equals("0") && durMins.equals("0"))) {
                    open = Integer.parseInt(openHr) * 3600;
                    open += Integer.parseInt(openMin) * 60;
                    close = Integer.parseInt(durDays) * 86400;
                    close += Integer.parseInt(durHrs) * 3600;
                    close += Integer.parseInt(durMins) * 60;
                }
                schedule.setWed_open(new Long(open));
                schedule.setWed_close(new Long(close));

                // Thursday's parameters use the Thur prefix, while its setters use Thu.
                openHr = request.getParameter("BpaScheduleThurOpenHour");
                openMin = request.getParameter("BpaScheduleThurOpenMin");
                durDays = request.getParameter("BpaScheduleThurDurationDays");
                durHrs = request.getParameter("BpaScheduleThurDurationHours");
                durMins = request.getParameter("BpaScheduleThurDurationMins");
                open = 0;
                close = 0;
                if (!(durDays.equals("0") && durHrs.equals("0") && durMins.equals("0"))) {
                    open = Integer.parseInt(openHr) * 3600;
                    open += Integer.parseInt(openMin) * 60;
                    close = Integer.parseInt(durDays) * 86400;
                    close += Integer.parseInt(durHrs) * 3600;
                    close += Integer.parseInt(durMins) * 60;
                }
                schedule.setThu_open(new Long(open));
                schedule.setThu_close(new Long(close));

                // Friday and Saturday follow the same pattern with the Fri and Sat prefixes.
                openHr = request.getParameter("BpaScheduleFriOpenHour");
                openMin = request.getParameter("BpaScheduleFriOpenMin");
                durDays = request.getParameter("BpaScheduleFriDurationDays");
                durHrs = request.getParameter("BpaScheduleFriDurationHours");
                durMins = request.getParameter("BpaScheduleFriDurationMins");
                open = 0;
                close = 0;
                if (!(durDays.equals("0") && durHrs.equals("0") && durMins.equals("0"))) {
                    open = Integer.parseInt(openHr) * 3600;
                    open += Integer.parseInt(openMin) * 60;
                    close = Integer.parseInt(durDays) * 86400;
                    close += Integer.parseInt(durHrs) * 3600;
                    close += Integer.parseInt(durMins) * 60;
                }
                schedule.setFri_open(new Long(open));
                schedule.setFri_close(new Long(close));

                openHr = request.getParameter("BpaScheduleSatOpenHour");
                openMin = request.getParameter("BpaScheduleSatOpenMin");
                durDays = request.getParameter("BpaScheduleSatDurationDays");
                durHrs = request.getParameter("BpaScheduleSatDurationHours");
                durMins = request.getParameter("BpaScheduleSatDurationMins");
                open = 0;
                close = 0;
                if (!(durDays.equals("0") && durHrs.equals("0") && durMins.equals("0"))) {
                    open = Integer.parseInt(openHr) * 3600;
                    open += Integer.parseInt(openMin) * 60;
                    close = Integer.parseInt(durDays) * 86400;
                    close += Integer.parseInt(durHrs) * 3600;
                    close += Integer.parseInt(durMins) * 60;
                }
                schedule.setSat_open(new Long(open));
                schedule.setSat_close(new Long(close));

                // Removal runs before the add and uses a schedule that carries only the original
                // name, so an edited schedule is taken out under its old name and the submitted
                // one is then put in.
                Schedule schedToRemove = new NetbackupSchedule();
                schedToRemove.setName(scheduleOrigName);
                policy.removeSchedule(schedToRemove);
                policy.addSchedule(schedule);

                // Under the servlet forwarding rules, parameters in this query string take
                // precedence over the request's own. BpaConsoleState therefore becomes 7, while
                // BpaPolicyKey and BpaPolicyNotSaved carry over, and state 7 redisplays the
                // session copy.
                String url = "/BackupPolicyAuditorManagementServlet?" +
                        "BpaConsoleState" + "=" + 7;
                ServletContext context = getServletContext();
                RequestDispatcher rd = context.getRequestDispatcher(url);
                rd.forward(request, response);
                return;
            }
        } else if (state == 10) {
            /*
             * Remove a schedule from the policy on the session and return to the policy form.
             */
            String policyType = request.getParameter("BpaPolicyType");
            if (policyType.equals("BpaPolicyTypeNbu")) {
                String policyKey = request.getParameter("BpaPolicyKey");
                HttpSession session = request.getSession();
                Policy policy = (Policy) session.getAttribute(policyKey);
                String scheduleName = request.getParameter("BpaScheduleName");
                // Only the name is set on this schedule; it is what removeSchedule is given to
                // pick the schedule to take out.
                Schedule sched = new NetbackupSchedule();
                sched.setName(scheduleName);
                policy.removeSchedule(sched);
                // Forwarding to state 7 with the same BpaPolicyKey shows the policy form again
                // without the removed schedule; nothing is written to the store.
                String url = "/BackupPolicyAuditorManagementServlet?" +
                        "BpaConsoleState" + "=" + 7;
                ServletContext context = getServletContext();
                RequestDispatcher rd = context.getRequestDispatcher(url);
                rd.forward(request, response);
                return;
            }
        } else if (state == 6) {
            /*
             * Save the policy on the session: insert it if it is new, update it otherwise.
             */
            String policyType = request.getParameter("BpaPolicyType");
            if (policyType.equals("BpaPolicyTypeNbu")) {
                String policyKey = request.getParameter("BpaPolicyKey");
                HttpSession session = request.getSession();
                Policy policy = (Policy) session.getAttribute(policyKey);
                // BpaPolicyActive and BpaPolicyServer must be numeric here as well; otherwise
                // parsing throws before the store is touched.
                policy.setActive(new Integer(request.getParameter("BpaPolicyActive")));
                String policyName = request.getParameter("BpaPolicyName");
                String serverIdStr = request.getParameter("BpaPolicyServer");
                policy.setName(policyName);
                policy.setDevice(new Device(Integer.parseInt(serverIdStr)));
                // The client list is rebuilt from the form one last time, so the saved policy
                // matches what was on screen when the save was requested.
                policy.removeClients();
                String[] selectedClients = request.getParameterValues("BpaPolicySelectedClients");
                addClientsToPolicy(selectedClients, policy);

                PolicyStoreFactory ruCM = PolicyStoreFactory.getPolicyStoreFactory(0);
                PolicyStore policyStore = ruCM.getPolicyStore();
                // The session copy is saved whether it was built in state 3 or read in state 7. It
                // stays on the session until state 2, reached next, removes it by key.
                if (policy.getId() == null) {
                    policyStore.insertPolicy(policy);
                } else {
                    policyStore.updatePolicy(policy);
                }
                // Forwarding to state 2 shows the refreshed list, and because BpaPolicyKey is
                // still among the parameters, state 2 also removes the saved policy from the
                // session.
                String url = "/BackupPolicyAuditorManagementServlet?" +
                        "BpaConsoleState" + "=" + 2;
                ServletContext context = getServletContext();
                RequestDispatcher rd = context.getRequestDispatcher(url);
                rd.forward(request, response);
                return;
            }
        } else if (state == 11) {
            /*
             * Delete a policy and return to the policy list.
             */
            String policyType = request.getParameter("BpaPolicyType");
            if (policyType.equals("BpaPolicyTypeNbu")) {
                PolicyStoreFactory ruCM = PolicyStoreFactory.getPolicyStoreFactory(0);
                PolicyStore policyStore = ruCM.getPolicyStore();
                // The id is parsed inline, so a missing or non-numeric BpaPolicyId throws before
                // anything is deleted. Deletion goes straight to the store by id.
                policyStore.deletePolicy(Integer.parseInt(request.getParameter("BpaPolicyId")));
                String url = "/BackupPolicyAuditorManagementServlet?" +
                        "BpaConsoleState" + "=" + 2;
                ServletContext context = getServletContext();
                RequestDispatcher rd = context.getRequestDispatcher(url);
                rd.forward(request, response);
                return;
            }
        }
    }

    /**
     * Only appends, so callers clear the policy's clients first with removeClients. Each entry is
     * split at its first underscore into id and name; for example, 17_db_host gives id 17 and name
     * db_host.
     */
    private void addClientsToPolicy(String[] clients, Policy policy) {
        // A null array, which getParameterValues returns when nothing is selected, adds no
        // clients.
        if (clients == null) {
            return;
        }
        /*
         * Spin over the clients, each given as "id_name", and add a client with that id and name
         * to the policy.
         */
        for (int i = 0; i < clients.length; i++) {
            // An entry with no underscore gives indexOf -1, and substring then throws
            // StringIndexOutOfBoundsException.
            String id = clients[i].substring(0, clients[i].indexOf(
                    "_"));
            String name = clients[i].substring(clients[i].indexOf("_") + 1);

            // Every client is created as a NetbackupClient, whatever kind of policy is passed in;
            // a non-numeric id part makes new Integer throw NumberFormatException.
            Client client = new NetbackupClient();
            client.setId(new Integer(id));
            client.setName(name);
            policy.addClient(client);
        }
    }
}
