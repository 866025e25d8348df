/*
 * Drives the policy auditor servlet through a full policy life cycle, posting each step with a
 * different BpaConsoleState and keeping one mock session across all the posts. The
 * work-in-progress policy lives in that session under a generated key, taken from the first
 * forward URL. The steps build the policy, add clients and a schedule, save it, list it, audit one
 * day for missed schedules, and delete it. The steps must run in this order, because each one
 * relies on the session or the rows left by the one before.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.domain.backup.MissedSchedule;
import com.melnoto.domain.backup.Policy;
import com.melnoto.domain.backup.Schedule;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.BackupFixture;
import com.melnoto.support.WebAppContext;

/**
 * The backup policy auditor: a NetBackup policy is put together over several pages (kept in the
 * session), saved, listed, audited for missed schedules and deleted.
 */
public class BackupPolicyAuditorManagementServletTest {

	private final BackupFixture fixture = new BackupFixture();
	/**
	 * The session is shared by every post, and it holds both the current user and the unsaved
	 * policy stored under its key.
	 */
	private final MockHttpSession session = new MockHttpSession();
	/**
	 * Each post replaces this field, so the assertions that follow a post read that post's
	 * response.
	 */
	private MockHttpServletResponse response;

	@Before
	public void setUp() {
		fixture.insert();
		// The servlet reads the user from sessionCurrentUser, so it is set before any post.
		session.setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
	}

	@After
	public void tearDown() {
		// Deletes the child rows of the test policy (clients, then schedules) before the policy
		// row itself, and removes the summary row the test inserted, before the fixture deletes
		// its own rows.
		fixture.jdbc.update("DELETE FROM bpa_policy_clients WHERE policyId IN (SELECT id FROM bpa_policies WHERE name = 'test-policy')");
		fixture.jdbc.update("DELETE FROM bpa_schedules WHERE policyId IN (SELECT id FROM bpa_policies WHERE name = 'test-policy')");
		fixture.jdbc.update("DELETE FROM bpa_policies WHERE name = 'test-policy'");
		fixture.jdbc.update("DELETE FROM ent_bu_client_summary WHERE DeviceId = ?", BackupFixture.SERVER);
		fixture.delete();
	}

	/**
	 * Builds a new servlet for each call, initialised with the web app's servlet context, and
	 * posts the params in name, value pairs under the shared session. It stores the response in
	 * the field. It fails if the servlet set an exception attribute, so every step checks that no
	 * error was recorded. An odd-length params array throws ArrayIndexOutOfBoundsException.
	 */
	private MockHttpServletRequest post(String... params) throws Exception {
		BackupPolicyAuditorManagementServlet servlet = new BackupPolicyAuditorManagementServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/app/BackupPolicyAuditorManagementServlet");
		request.setSession(session);
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(request.getAttribute("exception"));
		return request;
	}

	/**
	 * Returns the five parameters of one weekday's window: an open hour with minute 0, and a
	 * duration of 0 days, the given hours and 0 minutes.
	 */
	private static String[] day(String day, String openHour, String durationHours) {
		return new String[] { "BpaSchedule" + day + "OpenHour", openHour, "BpaSchedule" + day + "OpenMin", "0", "BpaSchedule" + day + "DurationDays", "0",
				"BpaSchedule" + day + "DurationHours", durationHours, "BpaSchedule" + day + "DurationMins", "0" };
	}

	@Test
	public void buildsSavesAuditsAndDeletesAPolicy() throws Exception {
		MockHttpServletRequest request = post("BpaConsoleState", "3", "BpaPolicyType", "BpaPolicyTypeNbu");
		// Takes the value of BpaPolicyKey out of the forward URL. This key names the session
		// attribute that holds the unsaved policy.
		String key = response.getForwardedUrl().replaceAll(".*BpaPolicyKey=([^&]*).*", "$1");
		assertEquals("/jsp/BackupPolicyAuditorPolicy.jsp?BpaPolicyKey=" + key + "&BpaPolicyNotSaved=true", response.getForwardedUrl());
		assertTrue(((Collection) request.getAttribute("BpaPolicyAvailableClients")).size() >= 2);

		String server = String.valueOf(BackupFixture.SERVER);
		// BpaPolicySelectedClients is repeated, once per client, and each value is a DeviceId and
		// a client name joined by an underscore.
		String[] policy = { "BpaPolicyType", "BpaPolicyTypeNbu", "BpaPolicyKey", key, "BpaPolicyName", "test-policy", "BpaPolicyServer", server,
				"BpaPolicyActive", "1", "BpaPolicySelectedClients", BackupFixture.CLIENT1 + "_test-client1", "BpaPolicySelectedClients",
				BackupFixture.CLIENT2 + "_test-client2" };
		post(join(policy, "BpaConsoleState", "5"));
		assertEquals("/jsp/BackupPolicyAuditorSchedule.jsp", response.getForwardedUrl());

		List<String> schedule = new ArrayList<String>(java.util.Arrays.asList("BpaConsoleState", "9", "BpaPolicyType", "BpaPolicyTypeNbu", "BpaPolicyKey", key,
				"BpaScheduleOriginalName", "", "BpaScheduleName", "nightly", "BpaScheduleBuType", "0", "BpaScheduleTypeFrequencyUnit", "3600",
				"BpaScheduleTypeFrequencyValue", "24", "BpaScheduleExcludeDates", "0,11,2010"));
		// Every day but Monday gets a window of zero length, so only Monday has a backup window.
		for (String d : new String[] { "Sun", "Tues", "Wed", "Thur", "Fri", "Sat" }) {
			schedule.addAll(java.util.Arrays.asList(day(d, "0", "0")));
		}
		schedule.addAll(java.util.Arrays.asList(day("Mon", "20", "10")));
		post(schedule.toArray(new String[0]));
		assertEquals("/BackupPolicyAuditorManagementServlet?BpaConsoleState=7", response.getForwardedUrl());
		Schedule nightly = ((Policy) session.getAttribute(key)).getSchedule("nightly");
		// A unit of 3600 times a value of 24 gives a frequency of 86400. Monday opens at 20 × 3600
		// = 72000 seconds, and its close is stored as the 10-hour length, 10 × 3600 = 36000.
		assertEquals(Long.valueOf(86400), nightly.getFrequency());
		assertEquals(Long.valueOf(72000), nightly.getMon_open());
		assertEquals(Long.valueOf(36000), nightly.getMon_close());
		assertEquals(Long.valueOf(0), nightly.getSun_close());

		// Posts the policy fields again with the next step, which saves the policy; the test then
		// finds it by name and counts two client rows for it.
		post(join(policy, "BpaConsoleState", "6"));
		assertEquals("/BackupPolicyAuditorManagementServlet?BpaConsoleState=2", response.getForwardedUrl());
		int id = fixture.jdbc.queryForInt("SELECT id FROM bpa_policies WHERE name = 'test-policy'");
		assertEquals(2, fixture.jdbc.queryForInt("SELECT COUNT(*) FROM bpa_policy_clients WHERE policyId = ?", id));

		request = post("BpaConsoleState", "2");
		assertEquals("/jsp/BackupPolicyAuditorPolicyList.jsp", response.getForwardedUrl());
		boolean listed = false;
		for (Object p : (Collection) request.getAttribute("BpaPolicyList")) {
			listed |= ((Policy) p).getId().intValue() == id && ((Policy) p).getSchedule("nightly") != null;
		}
		assertTrue(listed);

		// Monday 4 January 2010: client 1 backed up in the 20:00 window, client 2 did not
		Calendar monday = Calendar.getInstance();
		monday.clear();
		monday.set(2010, 0, 4, 21, 0);
		// Client 1 backed up from 20:50 to 21:00, which falls inside the Monday window that opens
		// at 20:00. This leaves client 2 as the only client of the policy that missed it.
		fixture.jdbc.update("INSERT INTO ent_bu_client_summary (DeviceId, Time, ClientDevId, clientName, finalStatus, clientStartTime, clientEndTime)"
				+ " VALUES (?, ?, ?, 'test-client1', 'Successful', ?, ?)", BackupFixture.SERVER, monday.getTimeInMillis(), BackupFixture.CLIENT1,
				monday.getTimeInMillis() - 600000, monday.getTimeInMillis());
		// Audits the single day from startDay to endDay. Only the misses of this test's policy are
		// kept, because other policies may also report misses.
		request = post("BpaConsoleState", "1", "startMonth", "0", "startDay", "4", "startYear", "2010", "endMonth", "0", "endDay", "4", "endYear", "2010");
		assertTrue(response.getForwardedUrl(), response.getForwardedUrl().startsWith("/jsp/BackupPolicyAuditorConsole.jsp?BpaSelectedCycle=Last Cycle&startTime="));
		List<String> missed = new ArrayList<String>();
		for (Object m : (Collection) request.getAttribute("BpaMissedSchedules")) {
			if (((MissedSchedule) m).getPolicy().getId().intValue() == id) {
				missed.add(((MissedSchedule) m).getClient().getName());
			}
		}
		assertEquals("[test-client2]", missed.toString());

		// Deletes the policy by its id, and the assertions that follow check that its schedules
		// were removed along with it.
		post("BpaConsoleState", "11", "BpaPolicyType", "BpaPolicyTypeNbu", "BpaPolicyId", String.valueOf(id));
		assertEquals(0, fixture.jdbc.queryForInt("SELECT COUNT(*) FROM bpa_policies WHERE id = ?", id));
		assertEquals(0, fixture.jdbc.queryForInt("SELECT COUNT(*) FROM bpa_schedules WHERE policyId = ?", id));
	}

	/**
	 * Returns a new array holding a followed by b; neither input is changed.
	 */
	private static String[] join(String[] a, String... b) {
		String[] all = new String[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}
}
