package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.domain.device.DeviceSetupParameter;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * Adding and editing a resource with the device setup parameters of its agent type.
 */
public class DeviceEditServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM sp_device_values WHERE deviceId IN (SELECT DeviceId FROM devices WHERE DeviceHostName LIKE 'b8-edit%')");
		jdbc.update("DELETE FROM devices WHERE DeviceHostName LIKE 'b8-edit%'");
	}

	private MockHttpServletRequest post(String... params) throws Exception {
		DeviceEditServlet servlet = new DeviceEditServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/app/DeviceEditServlet");
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(String.valueOf(request.getAttribute("exception")), response.getIncludedUrl());
		request.setAttribute("forwardedUrl", response.getForwardedUrl());
		return request;
	}

	private MockHttpServletRequest saveSnmp(String deviceId, String name) throws Exception {
		return post("deviceState", "saveDevice", "selLicensedAgent", "301", "DeviceId", deviceId, "param_101", "127.0.0.18", "param_102", name,
				"param_104", "public", "param_105", "1161", "param_106", "b8 test");
	}

	@Test
	public void addsAResourceAndEditsIt() throws Exception {
		MockHttpServletRequest request = post("deviceState", "createDevice", "selLicensedAgent", "301");
		assertEquals("/jsp/DevicesEdit.jsp", request.getAttribute("forwardedUrl"));
		assertEquals("SNMP", request.getAttribute("agentName"));
		List dsps = (List) request.getAttribute("agentSetupList");
		assertEquals(5, dsps.size());
		assertEquals("161", ((DeviceSetupParameter) dsps.get(3)).getActualValue());

		assertEquals("/DeviceListServlet", saveSnmp("-1", "b8-edit-snmp").getAttribute("forwardedUrl"));
		int id = jdbc.queryForInt("SELECT DeviceId FROM devices WHERE DeviceHostName = 'b8-edit-snmp'");
		assertEquals("127.0.0.18 SNMP 1161", jdbc.queryForObject("SELECT CONCAT(DeviceIPAddress, ' ', HostOS, ' ', SNMPPort) FROM devices WHERE DeviceId = ?",
				String.class, id));

		request = post("deviceState", "editDevice", "DeviceId", String.valueOf(id));
		assertEquals("/jsp/DevicesEdit.jsp", request.getAttribute("forwardedUrl"));
		assertEquals("b8-edit-snmp", request.getAttribute("deviceHostNames"));
		assertEquals("301", request.getAttribute("selLicensedAgent"));
	}

	@Test
	public void refusesATakenAddressAMissingValueAndAnUnlicensedType() throws Exception {
		saveSnmp("-1", "b8-edit-first");
		MockHttpServletRequest request = saveSnmp("-1", "b8-edit-second");
		assertEquals("/jsp/DevicesEdit.jsp", request.getAttribute("forwardedUrl"));
		assertTrue(((String) request.getAttribute("DuplicateException")).contains("127.0.0.18"));

		request = post("deviceState", "saveDevice", "selLicensedAgent", "301", "DeviceId", "-1", "param_101", "127.0.0.19", "param_102", "",
				"param_104", "public", "param_105", "x");
		assertEquals("Please enter the value for Name <br> Please enter a valid number in SNMP port <br> ", request.getAttribute("DuplicateException"));
		assertEquals(1, jdbc.queryForInt("SELECT COUNT(*) FROM devices WHERE DeviceHostName LIKE 'b8-edit%'"));

		assertEquals("/GettingStarted.do?actionName=main", post("deviceState", "createDevice", "selLicensedAgent", "103").getAttribute("forwardedUrl"));
	}
}
