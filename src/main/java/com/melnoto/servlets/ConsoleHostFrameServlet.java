/*
 * Prepares and routes the console frame for one device. It first refreshes the device's collection
 * status. On request, it asks the parent agent over XML-RPC to refresh SMI-S or Quantum data, and
 * it can also clear the device's trap events. Real-time devices go to ConsoleRealTimeFrameServlet.
 * For other devices, a target URL is chosen by role and OS, where later checks override earlier
 * ones; title, email and menu attributes are then set before forwarding. The target and eventLimit
 * parameters travel along as a query string.
 */
package com.melnoto.servlets;

import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.Email;
import com.melnoto.domain.reporter.display.html.HtmlUtils;
import com.melnoto.domain.reporter.display.html.TabMenuMetaData;
import com.melnoto.profiler.managers.CollectionStatusManager;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.security.User;
import com.melnoto.snmp.traps.TrapEventsDBManager;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.AgentTypeConstants;
import com.melnoto.utils.TimeUtils;
import com.melnoto.utils.net.XmlRpcUtils;

import java.io.IOException;
import java.net.URI;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet to handle the host console frame.
 */
public class ConsoleHostFrameServlet extends AbstractProfilerServlet implements
		ServerConstants {
	
	private static final Log LOG = LogFactory.getLog("profiler");
  
private CollectionStatusManager collectionStatusManager;
	
	{
		// The instance initializer looks up the collection status manager in the Spring context
		// when the servlet is constructed, so that context must be ready by then.
		collectionStatusManager = (CollectionStatusManager) SpringApplicationContext.getBean("collectionStatusManager");
		
	}
	
	private static final long serialVersionUID = 1L;

	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException,
			SQLException, Exception {
      
		LOG.debug("In ConsoleHostFrameServlet.");
		
		String deviceId = request.getParameter("DeviceId");
		
		try {			
			// Only this parse is guarded: a missing or non-numeric DeviceId is logged and
			// processing continues. The later Integer.parseInt calls on the same value throw
			// instead.
			collectionStatusManager.refreshCollectionStatus(Integer.parseInt(deviceId));
			
		} catch(NumberFormatException ex) {
			LOG.error("There was a problem refreshing Device Collection Status for deviceId: " + deviceId);
		}
		
		if ((request.getParameter("refreshSmis") != null) && (request.getParameter("refreshSmis").equals("true"))) {
			Device d = DeviceMetaData.getParentDeviceForSubAgent(Integer.parseInt(deviceId));
			// The refresh call goes to the sub-agent's parent device at its /RPC2 endpoint, not to
			// the device itself.
			URI uri = DeviceMetaData.getDeviceURI(d, "/RPC2");
			Vector params = new Vector();
			params.add(deviceId);
			params.add("all");
			if (LOG.isInfoEnabled()) {
				LOG.info("Manual refresh of SMI-S data requested for device-->" + deviceId);
			}
			
			String result;
			// A failed remote call is only logged and does not stop the page from being built;
			// result is used only for logging.
			try {
				result = (String)XmlRpcUtils.execute(uri, "mod.sys.smis.Smis.refreshData", params);
				if (LOG.isInfoEnabled()) {
					LOG.info("   status of manual refresh of SMI-S data for device (" + deviceId + ")-->" + result);
				}
			} catch (Exception e) {
				LOG.error("Manual refresh of SMI-S data failed for deviceId-->" + deviceId, e);
			}
		} 

		if ((request.getParameter("refreshQuantum") != null) && (request.getParameter("refreshQuantum").equals("true"))) {
			Device d = DeviceMetaData.getParentDeviceForSubAgent(Integer.parseInt(deviceId));
			URI uri = DeviceMetaData.getDeviceURI(d, "/RPC2");
			
			if (LOG.isDebugEnabled()) {
				LOG.debug("http://" + d.getDeviceIPAdress() + ":" + d.getRMAgentPort() + "/RPC2");
			}
			
			Vector params = new Vector();
			params.add(deviceId);
			if (LOG.isInfoEnabled()) {
				LOG.info("Manual refresh of Quantum data requested for device-->" + deviceId);
			}
			
			String result;
			try {
				result = (String)XmlRpcUtils.execute(uri, "mod.sys.backup.tl.TapeLibrary.refreshData", params);
				if (LOG.isInfoEnabled()) {
					LOG.info("   status of manual refresh of Quantum data for device (" + deviceId + ")-->" + result);
				}
			} catch (Exception e) {
				LOG.error("Manual refresh of Quantum data failed for deviceId-->" + deviceId, e);
			}
		} 

		String eventLimit = request.getParameter("eventLimit");
		// An absent value, an empty value and the literal text "null" are all treated alike and
		// default the limit to 50.
		if ((eventLimit == null) || (eventLimit.equals("null")) || (eventLimit.equals(""))) {
			eventLimit = "50";
		}
		
		HttpSession session = request.getSession(true);
		User user = (User)session.getAttribute("sessionCurrentUser");
		
		String target = request.getParameter("target");
		// These separators decide how the pieces join. With no target, eventLimit becomes the
		// first query parameter, e.g. "?eventLimit=50". With target=disk the result is
		// "?target=disk" followed by "&eventLimit=50", giving "?target=disk&eventLimit=50".
		if ((target == null) || (target.equals("null")) || (target.equals(""))) {
			target = "";
			eventLimit = "?eventLimit=" + eventLimit;
		} else {
			//DONT Clear Events for the device if user is just moving from one component to another
			target = "?target=" + target;
			eventLimit = "&eventLimit=" + eventLimit;
		}
		String clearEvents = request.getParameter("clearEvents");
		// Clearing records the session user's name, so it needs sessionCurrentUser to be present
		// in the session.
		if ((clearEvents != null) && (clearEvents.equals("true"))) {
			TrapEventsDBManager.clearAllEventsForDevice(Integer.parseInt(deviceId), user.getUserName());
		}
		
		// Real-time devices return right after this forward, so none of the role routing or title
		// attributes below are set for them.
		if (DeviceMetaData.deviceIsRealTime(Integer.parseInt(deviceId))) {
			String url = "/ConsoleRealTimeFrameServlet" + target + eventLimit;
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			if (LOG.isDebugEnabled()) {
				LOG.debug("Forwarding to: " + url);
			}
			rd.forward(request, response);
			return;
		}
		
		String url = "";
		
		Device d = DeviceMetaData.getDevice(Integer.parseInt(deviceId));
		
		// An unknown device id sends the request to the login page with an error message instead
		// of a console.
		if (d == null) {
			url = "/jsp/Login.jsp";
			request.setAttribute("ErrorMessage", "There is no active host with this deviceid - " + deviceId + ".");
			request.setAttribute("isDefaultPasswordForAdmin", SecurityMetaData.isDefaultPasswordForAdmin());
	        ServletContext context = getServletContext();
	        RequestDispatcher rd = context.getRequestDispatcher(url);
	        rd.forward(request, response);
	        return;
		}
		
		if (d.isRole("osRoleGeneralIService")) {
			//Call the Services Monitor Console
			url = "/ServicesMonitorServlet?STATE=servicesMonitorFrame";
		} else if (d.getOs().equals(AgentTypeConstants.DNS_AGENT)) {
			url = "/jsp/DNSMonitorFrame.jsp";
		} else {
			url = "/jsp/ConsoleHostFrame.jsp" + target + eventLimit;
		}
		
		// The next checks run in sequence and each one overwrites url, so the last match wins.
		// VMware roles replace the first choice, the storage check replaces that, and the ONStor
		// VSVR check replaces everything before it.
		if (d.isRole("osRoleGeneralVmwareDevices") ||
				d.isRole("osRoleGeneralVmwareESXGroups") ||
				d.isRole("osRoleGeneralVmwareGroups")) {
			url = "/VCConsoleServlet?os=" + d.getOs() + "&" + "DeviceId" + "=" + deviceId;
			
			request.setAttribute("titleIcon", HtmlUtils.getTitleIconForDevice(request.getContextPath(), d, request.getLocale()));
		}
		
		if ((d.isRole("osRoleGeneralStorageArray") && (!d.getOs().equals(AgentTypeConstants.EMC_AGENT))) ||
				(d.isRole("osRoleGeneralNetappOrClone")) ||
				(d.isRole("osRoleGeneralXiotechMagnitude"))) {
			// substring(1) drops the leading ? or & of the carried query, e.g. "?eventLimit=50"
			// becomes "eventLimit=50", so it can follow the & added here.
			url = "/jsp/ConsoleHostFrame.jsp" + "?DeviceId" + "=" + d.getDeviceId() + "&type=" + "SAN" + "&" + (target + eventLimit).substring(1);
		}
		
		if (d.getOs().equals("ONStor VSVR")) {
			// This URL carries only the parent device id, without target or eventLimit.
			url = "/jsp/ConsoleHostFrame.jsp?DeviceId="+ d.getParentDeviceId();
		}
		
		request.setAttribute("pageTitle",HtmlUtils.getTitleForDevice(request.getContextPath(), d));
		Email email = new Email(request);
		email.setSubject("Console for " + d.getHostName() + " - " + d.getDeviceIPAdress() + " - " + TimeUtils.convertToShortDateTime(System.currentTimeMillis()));
		request.setAttribute("email", email);
		request.setAttribute("titleBarLinks", HtmlUtils.getTitleBarLinksForDevice(request, d, user, email));
		request.setAttribute("tabMenu", TabMenuMetaData.getTabMenuForDevice(request.getContextPath(), "Console", d, user));
		
		ServletContext context = getServletContext();
		RequestDispatcher rd = context.getRequestDispatcher(url);
		if (LOG.isDebugEnabled()) {
			LOG.debug("Forwarding to: " + url);
		}
		rd.forward(request, response);
	
	}

}
