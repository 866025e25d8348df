package com.melnoto.servlets;

import javax.servlet.http.HttpServlet;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

public class B13ScratchTest {
	static void run(HttpServlet s, String... p) throws Exception {
		s.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletRequest r = new MockHttpServletRequest("GET", "/app/X");
		r.setContextPath("/app");
		for (int i = 0; i < p.length; i += 2) r.addParameter(p[i], p[i + 1]);
		r.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		MockHttpServletResponse resp = new MockHttpServletResponse();
		s.service(r, resp);
		Object e = r.getAttribute("exception");
		System.out.println("### " + s.getClass().getSimpleName() + " " + java.util.Arrays.toString(p) + " -> fwd=" + resp.getForwardedUrl() + " inc=" + resp.getIncludedUrl() + " redirect=" + resp.getRedirectedUrl() + " body=" + resp.getContentAsString().length());
		if (e != null) { System.out.println("   EXC " + e); Throwable t = (Throwable) e; for (StackTraceElement el : t.getStackTrace()) if (el.getClassName().startsWith("com.melnoto")) { System.out.println("      at " + el); } }
	}
	@Test
	public void all() throws Exception {
		JdbcTemplate j = WebAppContext.jdbc();
		j.update("DELETE FROM devices WHERE DeviceHostName LIKE 'b13-scr-%'");
		j.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, Active, Retire, LastCollectTime) VALUES ('b13-scr-linux', '127.0.0.1', 'Linux', 1, 0, 1)");
		String id = String.valueOf(j.queryForInt("SELECT DeviceId FROM devices WHERE DeviceHostName = 'b13-scr-linux'"));
		String[] names = System.getProperty("b13", "").split(",");
		run(new ConsoleServlet(), "DeviceId", id, "frameFlag", "true");
		run(new ConsoleServlet(), "DeviceId", id);
		run(new ConsoleServlet(), "GroupId", "4");
		run(new ConsoleHostFrameServlet(), "DeviceId", id);
		run(new ConsoleMainServlet());
		run(new ConsoleDBServlet(), "GroupId", "4");
		run(new ConsoleDBServlet(), "DeviceId", id, "state", "host");
		run(new ConsoleDBServlet(), "DeviceId", id, "state", "tables", "dbName", "x");
		run(new ConsoleDNSServlet(), "DeviceId", id);
		run(new DNSMonitorServlet());
		run(new EnterpriseMonitorServlet());
		run(new EnterpriseMonitorServlet(), "state", "frame");
		run(new EnterpriseStatusServlet());
		run(new HostStorageServlet(), "DeviceId", id, "state", "FileSystem ID", "category", "Storage");
		for (String m : new String[] {"-1","-2","-3","-6","-7","-8","-10","-11","-12"}) run(new ManagementConsoleServlet(), "mrep", m);
		run(new ProcessListServlet());
		run(new ProcessesServlet(), "processState", "createProcess");
		run(new ServicesMonitorServlet());
		run(new ServicesMonitorServlet(), "state", "servicesMonitor");
		run(new VCConsoleServlet(), "DeviceId", id);
		run(new VCConsoleServlet(), "state", "vmware");
		run(new VCConsoleServlet(), "state", "capacityPlan");
		run(new VCConsoleServlet(), "DeviceId", id, "os", "VMware ESX");
		run(new VCConsoleServlet(), "DeviceId", id, "os", "VMware VM");
		run(new VCConsoleServlet(), "DeviceId", id, "os", "VMware DC");
		run(new VCConsoleServlet(), "DeviceId", id, "os", "VMware CLUSTER");
		run(new ApplComponentsServlet(), "DeviceId", id);
		run(new ConsoleRealTimeHostServlet(), "DeviceId", id);
		run(new ConsoleRealTimeFrameServlet(), "DeviceId", id);
		run(new TopologyServlet());
		j.update("DELETE FROM devices WHERE DeviceHostName LIKE 'b13-scr-%'");
	}
}
