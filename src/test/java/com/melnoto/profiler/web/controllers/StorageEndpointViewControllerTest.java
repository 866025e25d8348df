/*
 * Drives the storage endpoint view controller with three kinds of parameter sets and checks the
 * model it builds. Each test inserts an array device with one endpoint and a NetApp device under
 * fixed ids, and deletes them before and after. Parameters are passed as alternating name/value
 * strings, and the controller is fetched from the web context for each request.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The view of a storage endpoint, reached by array and endpoint id or by the NetApp's address, and
 * its errors.
 */
public class StorageEndpointViewControllerTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void data() {
		// Cleaning first removes rows left by an earlier run that stopped before its cleanup, so
		// the inserts don't collide on the fixed ids.
		clean();
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, DeviceIPAddress, HostOS) VALUES (990957, 'test-endarray', '127.9.9.57', 'Generic SAN'),"
				+ " (990958, 'test-filer', '127.9.9.58', 'NetApp')");
		jdbc.update("INSERT INTO strg_array_endpoints (DeviceId, endpointName, endpointWWN) VALUES (990957, 'SPA0', '50:06:01:60:00:00:00:01')");
	}

	@After
	public void clean() {
		jdbc.update("DELETE FROM strg_array_endpoints WHERE DeviceId = 990957");
		jdbc.update("DELETE FROM devices WHERE deviceId IN (990957, 990958)");
	}

	/**
	 * Takes names and values in pairs; an odd count makes params[i + 1] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static ModelAndView view(String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/StorageEndpointView.do");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		return ((Controller) WebAppContext.web().getBean("/StorageEndpointView.do")).handleRequest(request, new MockHttpServletResponse());
	}

	@Test
	public void showsAnEndpointOfAnArray() throws Exception {
		// By device id and WWN, the reference id joins device id, endpoint name and protocol:
		// 990957, SPA0 and SAN give '990957|SPA0|SAN'.
		ModelAndView mav = view("deviceid", "990957", "id", "50:06:01:60:00:00:00:01");
		assertEquals("ThinContainer", mav.getViewName());
		assertEquals("990957|SPA0|SAN", mav.getModel().get("ciRefId"));
		assertEquals("test-endarray", mav.getModel().get("ciSubtitleLabel"));
		assertEquals("StorageEndpoint", mav.getModel().get("ciRefType"));

		// By address, the NetApp path serves as the endpoint name and the protocol is NFS, giving
		// '990958|/vol/vol0|NFS'.
		mav = view("ip", "127.9.9.58", "id", "/vol/vol0");
		assertEquals("990958|/vol/vol0|NFS", mav.getModel().get("ciRefId"));

		// No parameters, an unknown device id, an unknown address and an initiator without targets
		// each end in an error message; the unknown address also selects the error view.
		assertEquals("Invalid parameter list provided", view().getModel().get("errorMsg"));
		assertEquals("No matching device for this target was found", view("deviceid", "990959", "id", "x").getModel().get("errorMsg"));
		mav = view("ip", "127.9.9.59", "id", "x");
		assertEquals("StorageEndpointViewError", mav.getViewName());
		assertEquals("No matching targets found", mav.getModel().get("errorMsg"));
		assertEquals("No matching targets found", view("initiator", "test-none", "id", "x", "targetdevice", "test-endarray").getModel().get("errorMsg"));
	}
}
