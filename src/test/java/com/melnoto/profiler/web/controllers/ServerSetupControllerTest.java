/*
 * Drives /ServerSetup.do as user 1, with sectionName 'testsection' on every request. The first
 * test seeds a text setting and a password setting in that section and posts the page with every
 * password masked. It checks that a new text value is saved, a masked password is kept, and a
 * typed password is stored encrypted. The second test sets vmAgeCategories to "30,365" through the
 * page, then runs the VM age report of ManagementConsoleServlet to check the resulting buckets.
 * Both tests restore the rows they touched in finally blocks.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.domain.FASummaryTemplate;
import com.melnoto.profiler.domain.ServerSetup;
import com.melnoto.profiler.web.command.ServerSetupCommand;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.servlets.ManagementConsoleServlet;
import com.melnoto.support.WebAppContext;
import com.melnoto.utils.CryptUtils;

/**
 * The server setup page: settings by section, the chosen section selected; a saved value is
 * stored, a new password encrypted, a masked one left as it is.
 */
public class ServerSetupControllerTest {

	private final Controller controller = (Controller) WebAppContext.web().getBean("/ServerSetup.do");
	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	private ModelAndView handle(MockHttpServletRequest request) throws Exception {
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		// Because every request names testsection, the GET marks that section as selected.
		request.addParameter("sectionName", "testsection");
		return controller.handleRequest(request, new MockHttpServletResponse());
	}

	/** A post of the page: every password of the other sections masked, as the page sends them. */
	private static MockHttpServletRequest post(ServerSetupCommand command) {
		// Names follow the binding path serverSetupParams['section'][i].value, where i is the
		// entry's position in that section's list.
		MockHttpServletRequest post = new MockHttpServletRequest("POST", "/ServerSetup.do");
		// Raw types: each section key maps to a list of ServerSetup entries.
		for (Object section : command.getServerSetupParams().keySet()) {
			List list = (List) command.getServerSetupParams().get(section);
			for (int i = 0; i < list.size(); i++) {
				if ("password".equals(((ServerSetup) list.get(i)).getInputType()))
					post.addParameter("serverSetupParams['" + section + "'][" + i + "].value", "*************************");
			}
		}
		return post;
	}

	private static int index(ServerSetupCommand command, String section, String name) {
		List list = (List) command.getServerSetupParams().get(section);
		for (int i = 0; i < list.size(); i++) {
			// Finds a setting by name so the test does not depend on list order. A missing name
			// throws AssertionError carrying that name.
			if (((ServerSetup) list.get(i)).getName().equals(name)) return i;
		}
		throw new AssertionError(name);
	}

	@Test
	public void savesTheSectionsValuesAndEncryptsANewPassword() throws Exception {
		// Clears any rows left by an earlier run before seeding indexes 7701 and 7702.
		jdbc.update("DELETE FROM server_setup WHERE ssSection = 'testsection'");
		jdbc.update("INSERT INTO server_setup (ssIndex, ssName, ssValue, ssSection, ssDescription, ssInputType) VALUES "
				+ "(7701, 'testtext', 'old', 'testsection', 'Text', 'text'), (7702, 'testpassword', 'kept', 'testsection', 'Password', 'password')");
		try {
			ModelAndView form = handle(new MockHttpServletRequest("GET", "/ServerSetup.do"));
			assertEquals("ServerSetup", form.getViewName());
			ServerSetupCommand command = (ServerSetupCommand) form.getModel().get("serverSetup");
			assertEquals("selected", command.getSectionsStatusMap().get("testsection"));
			assertTrue(command.getSectionsStatusMap().containsKey("General"));

			String text = "serverSetupParams['testsection'][" + index(command, "testsection", "testtext") + "].value";
			String password = "serverSetupParams['testsection'][" + index(command, "testsection", "testpassword") + "].value";
			// This post masks testpassword along with the passwords of every other section.
			MockHttpServletRequest masked = post(command);
			masked.addParameter(text, "new");
			assertEquals("ServerSetup", handle(masked).getViewName());
			assertEquals("new", jdbc.queryForObject("SELECT ssValue FROM server_setup WHERE ssName = 'testtext'", String.class));
			// The masked value leaves the stored password as it was.
			assertEquals("kept", jdbc.queryForObject("SELECT ssValue FROM server_setup WHERE ssName = 'testpassword'", String.class));

			MockHttpServletRequest changed = post(command);
			// addParameter alone would append a second value next to the masked one, so the masked
			// value is removed first.
			changed.removeParameter(password);
			changed.addParameter(password, "s3cret");
			handle(changed);
			// The stored value is ciphertext, which CryptUtils.decrypt turns back into the typed
			// password.
			assertEquals("s3cret", CryptUtils.decrypt(jdbc.queryForObject("SELECT ssValue FROM server_setup WHERE ssName = 'testpassword'", String.class)));
		} finally {
			jdbc.update("DELETE FROM server_setup WHERE ssSection = 'testsection'");
		}
	}

	@Test
	public void newVmAgeCategoriesSplitTheVmAgeReport() throws Exception {
		// A day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
		long now = System.currentTimeMillis(), day = 86400000L;
		// Keeps the seeded value so the finally block can write it back.
		String seeded = jdbc.queryForObject("SELECT ssValue FROM server_setup WHERE ssName = 'vmAgeCategories'", String.class);
		try {
			jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, Active, Retire) VALUES ('test-vm-new', '127.0.0.1', 'VMware VM', 1, 0),"
					+ " ('test-vm-old', '127.0.0.1', 'VMware VM', 1, 0)");
			// Adds type 4 relationship rows from id 0. The MySQL IF stamps test-vm-new 10 days ago
			// and test-vm-old 400 days ago.
			jdbc.update("INSERT INTO vmware_relationships (fromId, toId, type, Time) SELECT 0, DeviceId, 4, IF(DeviceHostName = 'test-vm-new', ?, ?)"
					+ " FROM devices WHERE DeviceHostName LIKE 'test-vm-%'", now - 10 * day, now - 400 * day);
			ServerSetupCommand command = (ServerSetupCommand) handle(new MockHttpServletRequest("GET", "/ServerSetup.do")).getModel().get("serverSetup");
			MockHttpServletRequest changed = post(command);
			// "30,365" marks two limits, which make three buckets: up to 30 days, 30 to 365, and
			// over 365.
			changed.addParameter("serverSetupParams['VMware'][" + index(command, "VMware", "vmAgeCategories") + "].value", "30,365");
			handle(changed);

			ManagementConsoleServlet report = new ManagementConsoleServlet();
			// The servlet is built and initialized by hand against the web app's servlet context.
			report.init(new MockServletConfig(WebAppContext.servletContext()));
			MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/ManagementConsoleServlet");
			// mrep -8 selects the report, and its result is read back from the request attribute
			// "-8".
			request.addParameter("mrep", "-8");
			request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
			report.service(request, new MockHttpServletResponse());
			FASummaryTemplate vms = (FASummaryTemplate) request.getAttribute("-8");
			assertEquals("[0 - 30 days, 30 - 365 days, > 365 days]", Arrays.toString(vms.getDisplayName()));
			// The 10-day VM lands in the first bucket and the 400-day VM in the last, giving [1,
			// 0, 1].
			assertEquals("[1, 0, 1]", Arrays.toString(vms.getCountLevel()));
		} finally {
			// Restores the seeded value even when an assertion fails, then removes the
			// relationships before their devices.
			jdbc.update("UPDATE server_setup SET ssValue = ? WHERE ssName = 'vmAgeCategories'", seeded);
			jdbc.update("DELETE FROM vmware_relationships WHERE toId IN (SELECT DeviceId FROM devices WHERE DeviceHostName LIKE 'test-vm-%')");
			jdbc.update("DELETE FROM devices WHERE DeviceHostName LIKE 'test-vm-%'");
		}
	}
}
