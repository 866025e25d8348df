/*
 * Handles the TSM association setup page for one device. The "state" parameter picks the action:
 * "add" links a file-system node to a database node, and "delete" removes one or more links. After
 * any non-null state, the node list and association map are reloaded for the device and set as
 * request attributes. The request is then always forwarded to TSMAssociation.jsp.
 */
package com.melnoto.servlets;

import com.melnoto.domain.BackupMetaData;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet for TSM Association Setup
 *
 * 
 */
public class BackupAssociationServlet extends AbstractProfilerServlet implements ServerConstants {

	private static final Log LOG = LogFactory.getLog("profiler");

	@Override
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, Exception {

		// get action attribute to be executed
		String state = request.getParameter("state");
		String strDeviceId = request.getParameter("DeviceId");
		// Stays -1 when DeviceId is absent or not numeric; -1 is then passed straight to
		// BackupMetaData.
		int deviceId = -1;

		try {

			if (strDeviceId != null) {
				deviceId = Integer.parseInt(strDeviceId);
			}

		} catch (NumberFormatException nfe) {
			// This also runs for a non-numeric id, not only a null one; a null id never reaches
			// parseInt.
			LOG.info("deviceid is null");
		}

		// With no state, nothing is loaded, and the JSP gets neither TSMNodes nor
		// TSMAssociationMap.
		if (state != null) {
			if (state.equalsIgnoreCase("add")) {
				String fsNode = request.getParameter("valFS");
				String dbNode = request.getParameter("valDB");
				BackupMetaData.addTSMAssociation(fsNode, dbNode, deviceId);
			} else if (state.equalsIgnoreCase("delete")) {
				String dbNode = request.getParameter("valDB");
				// entries are separated by '~', each holding two nodes separated by '|'
				StringTokenizer st = new StringTokenizer(dbNode, "~");
				String singleValue = null;
				while (st.hasMoreTokens()) {
					singleValue = st.nextToken();
					// Char 124 is '|'. Example: "fs1|db1~fs2|db2" deletes ("fs1","db1") and then
					// ("fs2","db2"). A token without '|' makes substring(0, -1) throw, so the
					// entries after it are not deleted.
					BackupMetaData.deleteTSMAssociation(singleValue.substring(0, singleValue.indexOf((char) 124)), singleValue.substring(singleValue.indexOf((char) 124) + 1), deviceId);
				}
			}

			// load nodes and associations for the page
			List l_NodeList = BackupMetaData.getTSMNodes(deviceId);
			Map l_AssociationMap = BackupMetaData.getTSMAssociation(deviceId);
			request.setAttribute("TSMNodes", l_NodeList);
			request.setAttribute("TSMAssociationMap", l_AssociationMap);

		}

		String url = "/jsp/TSMAssociation.jsp";
		ServletContext context = getServletContext();
		RequestDispatcher rd = context.getRequestDispatcher(url);
		rd.forward(request, response);
	}

}
