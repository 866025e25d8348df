/*
 * Builds the data for the external enterprise monitor page: it fills in defaults for the sort,
 * group, condition and real-time settings, loads status templates for all devices from either
 * real-time or stored data, sorts that list in memory, and forwards to a JSP. The sort field and
 * direction pick one of 24 comparators (12 fields, each ascending or descending). Every comparator
 * except the host-name pair breaks ties with the template's own compareTo. The sorted list travels
 * as the "templates" request attribute, and the settings are sent again as query parameters on the
 * forward URL.
 */
package com.melnoto.servlets;

import com.melnoto.domain.EnterpriseMonitorHostTemplate;
import com.melnoto.domain.ExternalMetaData;
import com.melnoto.domain.reporter.ReporterMetaData;
import com.melnoto.domain.reporter.ReporterUtils;
import com.melnoto.security.User;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Holds no per-request state in fields, so each call to handleRequest works only from the request,
 * the session and the metadata lookups.
 */
public class ExternalEnterpriseMonitorServlet extends AbstractExternalServlet implements ServerConstants {
	private static final String LOG_SOURCE = "ExternalHostMonitorServlet";
	
	
	/**
	 * Runs in a fixed order: read and default the parameters, fetch the templates, sort them,
	 * publish the attribute, then forward. The forward must come last because the JSP reads the
	 * attribute set just before it.
	 */
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, Exception {
		String state = request.getParameter("state");
		String sortField = (String)request.getParameter("sortField");
		
		// The literal text "null" and "none" count as absent, the same as a missing or empty
		// parameter. For example, sortField=none becomes hostName.
		if (sortField == null || sortField.equals("null") || sortField.equals("") || sortField.equals("none"))
			sortField = "hostName";
				
		
		String sortDirection = (String) request.getParameter("sortDirection");
		
		// Direction matching below is case-sensitive. A value such as "asc" survives this default
		// but matches no branch, so the list keeps the order it was fetched in.
		if (sortDirection == null || sortDirection.equals("null") || sortDirection.equals("") || sortDirection.equals("none"))
			sortDirection = "ASC";
		
		// The group id is not applied to the fetched data here. It is only carried into the
		// forward URL, with "All" when missing.
		String groupId = (String) request.getParameter("GroupId");
		
		if (groupId == null || groupId.equals("null") || groupId.equals("") )
			groupId = "All";
		
		String condition = (String) request.getParameter("condition");
		// Unlike sortField, "none" is not treated as absent here, so it is passed on unchanged.
		if (condition == null || condition.equals("null") || condition.equals(""))
			condition = "All";
		request.setAttribute("condition", condition);
		
		
		HttpSession session = request.getSession();
		// The real-time flag comes from the session attribute "continue", not from a request
		// parameter, so it persists across requests until something else in the session changes
		// it.
		String showRealTime = (String) session.getAttribute("continue");
		
		if (showRealTime == null || showRealTime.equals("null") || showRealTime.equals("")) {
			showRealTime = "true";
		}
		
		
		List<EnterpriseMonitorHostTemplate> enterpriseHostTemplates = null;
		User user = (User) session.getAttribute("sessionCurrentUser");
		// The same device list feeds both data sources below, so the real-time and stored views
		// cover the same devices.
		List devices = ExternalMetaData.getAllDevices();
		
		enterpriseHostTemplates = new ArrayList<EnterpriseMonitorHostTemplate>();
			
		// Only the exact text "true" selects real-time data. Any other stored value, such as
		// "false" or "TRUE", takes the non-real-time path.
		if (showRealTime.equals("true"))
			enterpriseHostTemplates = ReporterUtils.getRealTimeStatusInfo(devices);
		else
			enterpriseHostTemplates = ReporterMetaData.getNonRealTimeStatusInfo(devices);
		
		// Each branch pairs one field with one direction. A field or direction outside these
		// pairs, such as sortField=ip, skips sorting entirely and the page shows the fetched
		// order.
		if (sortField.equals("hostName") && sortDirection.equals("ASC")) {
			Collections.sort(enterpriseHostTemplates, new Comparator() {
				public int compare(Object o1, Object o2) {
					EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) o1;
					EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) o2;
					String s1 = temp1.getHostName();
					String s2 = temp2.getHostName();
					
					// Compares names without regard to case, so "alpha" sorts before "Beta". There
					// is no tie-break, but Collections.sort is stable, so names equal ignoring
					// case keep their fetched order.
					return s1.compareToIgnoreCase(s2);
				}
			});
		} else if (sortField.equals("hostName") && sortDirection.equals("DESC")) {
			Collections.sort(enterpriseHostTemplates, new Comparator() {
				public int compare(Object o1, Object o2) {
					EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) o1;
					EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) o2;
					String s1 = temp1.getHostName();
					String s2 = temp2.getHostName();
					
					// Swapping the arguments reverses the order, so "Beta" now comes before
					// "alpha".
					return s2.compareToIgnoreCase(s1);
				}
			});
		} else if (sortField.equals("os") && sortDirection.equals("ASC")) {
			Collections.sort(enterpriseHostTemplates, new Comparator() {
				public int compare(Object o1, Object o2) {
					EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) o1;
					EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) o2;
					String s1 = temp1.getOs();
					String s2 = temp2.getOs();
					
					// On equal OS names, ties fall back to the template's compareTo with its
					// arguments swapped, so tied rows come out in the reverse of that natural
					// ordering.
					if (s1.compareToIgnoreCase(s2) == 0)
						return temp2.compareTo(temp1);
					return s1.compareToIgnoreCase(s2);
					
				}
			});
		} else if (sortField.equals("os") && sortDirection.equals("DESC")) {
			Collections.sort(enterpriseHostTemplates, new Comparator() {
				public int compare(Object o1, Object o2) {
					EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) o1;
					EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) o2;
					String s1 = temp1.getOs();
					String s2 = temp2.getOs();
					
					// The tie-break here is the same call as in the ascending case, so only the OS
					// order flips with direction; rows with the same OS keep the same relative
					// order either way.
					if (s2.compareToIgnoreCase(s1) == 0)
						return temp2.compareTo(temp1);
					
					return s2.compareToIgnoreCase(s1);
				}
			});
		} else if (sortField.equals("cpu") && sortDirection.equals("ASC")) {
			Collections.sort(enterpriseHostTemplates, new Comparator() {
				public int compare(Object o1, Object o2) {
					EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) o1;
					EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) o2;
					int i1 = temp1.getCpuStatus();
					int i2 = temp2.getCpuStatus();
					
					// Ascending by CPU status: statuses 2 and 5 give i1 < i2, so this returns -1
					// and the row with 2 comes first. Equal statuses use the swapped compareTo
					// tie-break.
					if (i1 == i2)
						return temp2.compareTo(temp1);
					else if (i1 > i2)
						return 1;
					else
						return -1;
				}
			});
		} else if (sortField.equals("cpu") && sortDirection.equals("DESC")) {
			Collections.sort(enterpriseHostTemplates, new Comparator() {
				public int compare(Object o1, Object o2) {
					EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) o1;
					EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) o2;
					int i1 = temp1.getCpuStatus();
					int i2 = temp2.getCpuStatus();
					
					if (i1 == i2)
						return temp2.compareTo(temp1);
					else if (i1 < i2)
						return 1;
					else
						return -1;
				}
			});
		} else if (sortField.equals("disk") && sortDirection.equals("ASC")) {
			Collections.sort(enterpriseHostTemplates, new Comparator() {
				public int compare(Object o1, Object o2) {
					EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) o1;
					EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) o2;
					int i1 = temp1.getDiskStatus();
					int i2 = temp2.getDiskStatus();
					
					// Disk status uses the same ascending scheme as CPU: lower values first, with
					// ties sent to the swapped compareTo.
					if (i1 == i2)
						return temp2.compareTo(temp1);
					else if (i1 > i2)
						return 1;
					else 
						return -1;
				}
			});
		} else if (sortField.equals("disk") && sortDirection.equals("DESC")) {
			Collections.sort(enterpriseHostTemplates, new Comparator() {
				public int compare(Object o1, Object o2) {
					EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) o1;
					EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) o2;
					int i1 = temp1.getDiskStatus();
					int i2 = temp2.getDiskStatus();
					
					// Mirrors the disk ascending comparator with the sign flipped. Ties are still
					// ordered as in the ascending case.
					if (i1 == i2)
						return temp2.compareTo(temp1);
					else if (i1 < i2)
						return 1;
					else 
						return -1;
				}
			});
		} else if (sortField.equals("mem") && sortDirection.equals("ASC")) {
			Collections.sort(enterpriseHostTemplates, new Comparator() {
				public int compare(Object o1, Object o2) {
					EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) o1;
					EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) o2;
					int i1 = temp1.getMemStatus();
					int i2 = temp2.getMemStatus();
					
					// Memory status, ascending: returns only -1, 0-case tie-break, or 1, never a
					// difference, so any int values order correctly.
					if (i1 == i2)
						return temp2.compareTo(temp1);
					else if (i1 > i2)
						return 1;
					else
						return -1;
				}
			});
		} else if (sortField.equals("mem") && sortDirection.equals("DESC")) {
			Collections.sort(enterpriseHostTemplates, new Comparator() {
				public int compare(Object o1, Object o2) {
					EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) o1;
					EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) o2;
					int i1 = temp1.getMemStatus();
					int i2 = temp2.getMemStatus();
					
					if (i1 == i2)
						return temp2.compareTo(temp1);
					else if (i1 < i2)
						return 1;
					else 
						return -1;
				}
			});
		} else if (sortField.equals("net") && sortDirection.equals("ASC")) {
			Collections.sort(enterpriseHostTemplates, new Comparator() {
				public int compare(Object o1, Object o2) {
					EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) o1;
					EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) o2;
					int i1 = temp1.getNetStatus();
					int i2 = temp2.getNetStatus();
					// Network status follows the same pattern. The if/else chain returns 1 or -1
					// directly rather than subtracting, which avoids int overflow for widely
					// separated values.
					if (i1 == i2)
						return temp2.compareTo(temp1);
					else if (i1 > i2)
						return 1;
					else
						return -1;
				}
			});
		} else if (sortField.equals("net") && sortDirection.equals("DESC")) {
			Collections.sort(enterpriseHostTemplates, new Comparator() {
				public int compare(Object o1, Object o2) {
					EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) o1;
					EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) o2;
					int i1 = temp1.getNetStatus();
					int i2 = temp2.getNetStatus();
					if (i1 == i2)
						return temp2.compareTo(temp1);
					else if (i1 < i2)
						return 1;
					else
						return -1;
				}
			});
		} else if (sortField.equals("du") && sortDirection.equals("ASC")) {
			Collections.sort(enterpriseHostTemplates, new Comparator() {
				public int compare(Object o1, Object o2) {
					EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) o1;
					EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) o2;
					int i1 = temp1.getDuStatus();
					int i2 = temp2.getDuStatus();
					
					// The du status sorts ascending with the shared tie rule.
					if (i1 == i2)
						return temp2.compareTo(temp1);
					else if (i1 > i2)
						return 1;
					else 
						return -1;
				}
			});
		} else if (sortField.equals("du") && sortDirection.equals("DESC")) {
			Collections.sort(enterpriseHostTemplates, new Comparator() {
				public int compare(Object o1, Object o2) {
					EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) o1;
					EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) o2;
					int i1 = temp1.getDuStatus();
					int i2 = temp2.getDuStatus();
					
					if (i1 == i2)
						return temp2.compareTo(temp1);
					else if (i1 < i2)
						return 1;
					else 
						return -1;
				}
			});
		} else if (sortField.equals("cfg") && sortDirection.equals("ASC")) {
			Collections.sort(enterpriseHostTemplates, new Comparator() {
				public int compare(Object o1, Object o2) {
					EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) o1;
					EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) o2;
					int i1 = temp1.getCfgStatus();
					int i2 = temp2.getCfgStatus();
					
					// The cfg status sorts ascending with the shared tie rule.
					if (i1 == i2)
						return temp2.compareTo(temp1);
					else if (i1 > i2)
						return 1;
					else 
						return -1;
				}
			});
		} else if (sortField.equals("cfg") && sortDirection.equals("DESC")) {
			Collections.sort(enterpriseHostTemplates, new Comparator() {
				public int compare(Object o1, Object o2) {
					EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) o1;
					EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) o2;
					int i1 = temp1.getCfgStatus();
					int i2 = temp2.getCfgStatus();
					
					if (i1 == i2)
						return temp2.compareTo(temp1);
					else if (i1 < i2)
						return 1;
					else 
						return -1;
				}
			});
		} else if (sortField.equals("bu") && sortDirection.equals("ASC")) {
			Collections.sort(enterpriseHostTemplates, new Comparator() {
				public int compare(Object o1, Object o2) {
					EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) o1;
					EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) o2;
					int i1 = temp1.getBuStatus();
					int i2 = temp2.getBuStatus();
					
					// The bu status sorts ascending with the shared tie rule.
					if (i1 == i2)
						return temp2.compareTo(temp1);
					else if (i1 > i2)
						return 1;
					else 
						return -1;
				}
			});
		} else if (sortField.equals("bu") && sortDirection.equals("DESC")) {
			Collections.sort(enterpriseHostTemplates, new Comparator() {
				public int compare(Object o1, Object o2) {
					EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) o1;
					EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) o2;
					int i1 = temp1.getBuStatus();
					int i2 = temp2.getBuStatus();
					
					if (i1 == i2)
						return temp2.compareTo(temp1);
					else if (i1 < i2)
						return 1;
					else 
						return -1;
				}
			});
		} else if (sortField.equals("agt") && sortDirection.equals("ASC")) {
			Collections.sort(enterpriseHostTemplates, new Comparator() {
				public int compare(Object o1, Object o2) {
					EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) o1;
					EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) o2;
					int i1 = temp1.getAgtStatus();
					int i2 = temp2.getAgtStatus();
					
					// The agt status sorts ascending with the shared tie rule.
					if (i1 == i2)
						return temp2.compareTo(temp1);
					else if (i1 > i2)
						return 1;
					else 
						return -1;
				}
			});
		} else if (sortField.equals("agt") && sortDirection.equals("DESC")) {
			Collections.sort(enterpriseHostTemplates, new Comparator() {
				public int compare(Object o1, Object o2) {
					EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) o1;
					EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) o2;
					int i1 = temp1.getAgtStatus();
					int i2 = temp2.getAgtStatus();
					
					if (i1 == i2)
						return temp2.compareTo(temp1);
					else if (i1 < i2)
						return 1;
					else 
						return -1;
				}
			});
		} else if (sortField.equals("Time") && sortDirection.equals("ASC")) {
			Collections.sort(enterpriseHostTemplates, new Comparator() {
				public int compare(Object o1, Object o2) {
					EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) o1;
					EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) o2;
					// The last server time is a long. Comparing with > and < instead of
					// subtracting avoids squeezing a long difference into the int result, where a
					// gap larger than the int range would flip its sign.
					long i1 = temp1.getLastServerTime();
					long i2 = temp2.getLastServerTime();
					
					if (i1 == i2)
						return temp2.compareTo(temp1);
					else if (i1 > i2)
						return 1;
					else 
						return -1;
				}
			});
		} else if (sortField.equals("Time") && sortDirection.equals("DESC")) {
			Collections.sort(enterpriseHostTemplates, new Comparator() {
				public int compare(Object o1, Object o2) {
					EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) o1;
					EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) o2;
					long i1 = temp1.getLastServerTime();
					long i2 = temp2.getLastServerTime();
					
					// Descending by last server time puts the largest value first.
					if (i1 == i2)
						return temp2.compareTo(temp1);
					else if (i1 < i2)
						return 1;
					else 
						return -1;
				}
			});
		} 
		else if (sortField.equals("upTime") && sortDirection.equals("ASC")) {
			Collections.sort(enterpriseHostTemplates, new Comparator() {
				public int compare(Object o1, Object o2) {
					EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) o1;
					EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) o2;
					// Up time is also a long and uses the same explicit comparisons, ascending
					// here and descending in the next branch.
					long i1 = temp1.getUpTime();
					long i2 = temp2.getUpTime();
					
					if (i1 == i2)
						return temp2.compareTo(temp1);
					else if (i1 > i2)
						return 1;
					else 
						return -1;
				}
			});
		} else if (sortField.equals("upTime") && sortDirection.equals("DESC")) {
			Collections.sort(enterpriseHostTemplates, new Comparator() {
				public int compare(Object o1, Object o2) {
					EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) o1;
					EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) o2;
					long i1 = temp1.getUpTime();
					long i2 = temp2.getUpTime();
					
					if (i1 == i2)
						return temp2.compareTo(temp1);
					else if (i1 < i2)
						return 1;
					else 
						return -1;
				}
			});
		}
	
		
		
		// Sets the list in whatever order the branch above left it. With no matching branch, this
		// is the order returned by the data source.
		request.setAttribute("templates", enterpriseHostTemplates);
		// Each value except showRealTime is URL-encoded. Forwarding with a query string adds these
		// parameters ahead of the original ones of the same name, so the JSP sees the defaulted
		// values. For example, a request with no sortField yields
		// sortField=hostName&sortDirection=ASC&GroupId=All&condition=All&showRealTime=true.
		String url = "/jsp/ExternalEnterpriseMonitor.jsp?"
			+ "sortField" + "=" + URLEncoder.encode(sortField, "UTF-8") + "&"
			+ "sortDirection" + "=" + URLEncoder.encode(sortDirection, "UTF-8") + "&"
			+ "GroupId" + "=" + URLEncoder.encode(groupId, "UTF-8") + "&"
			+ "condition" + "=" + URLEncoder.encode(condition, "UTF-8") + "&"
			+ "showRealTime" + "=" + showRealTime;
		
		ServletContext context = getServletContext();
		
		RequestDispatcher rd = context.getRequestDispatcher(url);
		// The forward hands the response to the JSP, so nothing should be written to the response
		// after this call.
		rd.forward(request, response);				
	}
}
