/*
 * Exercises the diagnostic controller: step checks whose XML carries the failure advice, and a
 * background gather of logs and agent data into a zip. The call helper runs each action as user 1
 * against the shared servlet context, because the gatherer and its status are kept there as
 * context attributes. The zip test starts a local HTTP server as the device's agent and waits for
 * the gatherer to finish. It then asks for the status and opens the zip. Each finally block
 * removes the devices, files and context attribute the test created.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import javax.servlet.ServletContext;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;
import com.melnoto.utils.PathUtils;
import com.solarwinds.diagnostics.DiagnosticGatherer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Diagnostics of a device: the step checks answer an XML result with the advice of a failed step;
 * the diagnostics download gathers the server's logs and the device agent's data into a zip in the
 * output folder.
 */
public class DiagnosticControllerTest {

	private final Controller controller = (Controller) WebAppContext.web().getBean("/Diagnostic.do");
	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	private MockHttpServletResponse call(String action, String... params) throws Exception {
		// The real servlet context is passed so that context attributes are shared with the
		// gatherer; the '/app' context path reappears in the status data path.
		MockHttpServletRequest request = new MockHttpServletRequest(WebAppContext.servletContext(), "GET", "/app/Diagnostic.do");
		request.setContextPath("/app");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		request.addParameter("actionName", action);
		for (int i = 0; i < params.length; i += 2) request.addParameter(params[i], params[i + 1]);
		MockHttpServletResponse response = new MockHttpServletResponse();
		controller.handleRequest(request, response);
		return response;
	}

	/**
	 * Deletes before inserting so the same id can be created again, as the provider loop does on
	 * each pass.
	 */
	private void device(int id, int port) {
		jdbc.update("DELETE FROM devices WHERE DeviceId = ?", id);
		jdbc.update("INSERT INTO devices (DeviceId, DeviceHostName, DeviceIPAddress, RMAgentport, HostOS, Retire) VALUES (?, 'testdiag', '127.0.0.1', ?, 'Windows', 1)",
				id, port);
	}

	@Test
	public void aFailedLicenceStepAdvisesTheLicenceManager() throws Exception {
		device(7705, 1);
		String xml = call("performMultiStepDiagonstics", "DeviceId", "7705", "section", "License").getContentAsString();
		assertTrue(xml, xml.contains("<status>Failed</status>"));
		assertTrue(xml, xml.contains("No valid licence covers this device."));
		assertTrue(xml, xml.contains("href=\"LicenseManager.do?actionName=showLicenseManager\""));
		assertTrue(xml, xml.contains("getDiagnostics('7705')"));
	}

	@Test
	public void aFailedProviderConfigurationStepLinksTheProviderHelpOfTheArray() throws Exception {
		// Each pair gives a HostOS value and the suffix expected in its help link,
		// SMIS<suffix>.htm.
		String[][] arrays = { { "Storage Array EMC VNX/CLARiiON", "EMC" }, { "Storage Array HDS", "HDS" }, { "Storage Array HP XP", "HPXP" } };
		try {
			for (String[] array : arrays) {
				device(7707, 1);
				// The device is re-created on each pass and only its HostOS is changed before the
				// check.
				jdbc.update("UPDATE devices SET HostOS = ? WHERE DeviceId = 7707", array[0]);
				String xml = call("performMultiStepDiagonstics", "DeviceId", "7707", "section", "Provider Configuration").getContentAsString();
				assertTrue(xml, xml.contains("<status>Failed</status>") && xml.contains("href=SMIS" + array[1] + ".htm"));
			}
		} finally {
			jdbc.update("DELETE FROM devices WHERE DeviceId = 7707");
		}
	}

	@Test
	public void aWindowsDeviceGetsTheWindowsAdvice() throws Exception {
		device(2101, 1);
		try {
			String xml = call("performDiagonstics", "DeviceId", "2101").getContentAsString();
			assertTrue(xml, xml.contains("turn WMI collection off in the device settings.</li>"));
		} finally {
			jdbc.update("DELETE FROM devices WHERE DeviceId = 2101");
		}
	}

	@Test
	public void gathersTheLogsAndTheAgentDataIntoAZip() throws Exception {
		final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
		// Port 0 lets the system pick a free port, which is then stored as the device's agent
		// port.
		HttpServer agent = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Records each requested path and answers 200 with a fixed body of known length.
		agent.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				asked.add(exchange.getRequestURI().getPath());
				byte[] body = "agent data".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				exchange.close();
			}
		});
		agent.start();
		// The log is written into the server's log folder so that the zip includes it under logs/.
		File log = new File(PathUtils.getLogPath(), "testdiag.log");
		File zip = null;
		try {
			org.apache.commons.io.FileUtils.writeStringToFile(log, "log line");
			device(7706, agent.getAddress().getPort());
			call("getDiagnostics", "deviceId", "7706");

			ServletContext context = WebAppContext.servletContext();
			DiagnosticGatherer gatherer = (DiagnosticGatherer) context.getAttribute("diagnosticGatherer");
			// Polls at most 100 times at 100 ms intervals, roughly 10 seconds, until a container
			// exists and the gatherer has stopped.
			for (int i = 0; i < 100 && (gatherer.getContainer() == null || gatherer.isRunning()); i++) Thread.sleep(100);
			JSONObject status = JSONObject.fromObject(call("getStatus").getContentAsString());
			assertEquals(status.toString(), "success", status.getString("response"));
			// The status data path starts with the context path, then output/diagnostics.
			assertTrue(status.getString("data").startsWith("/app/output/diagnostics"));

			zip = gatherer.getContainer().getRoot();
			// Canonical files are compared so that relative paths or links do not cause a false
			// mismatch.
			assertEquals(new File(PathUtils.getOutputPath()).getCanonicalFile(), zip.getParentFile().getCanonicalFile());
			ZipFile entries = new ZipFile(zip);
			try {
				assertNotNull(entries.getEntry("logs/testdiag.log"));
				// Agent data is stored in a folder named after the device IP, 127.0.0.1.
				assertNotNull(entries.getEntry("127.0.0.1/kernel.data"));
			} finally {
				entries.close();
			}
			// The first request the stub agent received was for /kernel.data.
			assertEquals("/kernel.data", asked.get(0));
		} finally {
			agent.stop(0);
			log.delete();
			if (zip != null) zip.delete();
			// Removes diagnosticError from the shared context so that later tests do not see it.
			WebAppContext.servletContext().removeAttribute("diagnosticError");
		}
	}
}
