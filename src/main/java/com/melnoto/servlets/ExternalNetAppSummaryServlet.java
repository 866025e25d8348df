/*
 * Loads all active NetApp devices, stores them as the "devices" request attribute, and forwards to
 * the NetApp summary JSP, which renders that list. No parameters are read, so every request gets
 * the same data.
 */
package com.melnoto.servlets;

import com.melnoto.domain.DeviceMetaData;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExternalNetAppSummaryServlet extends AbstractExternalServlet implements ServerConstants {
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, Exception {
		List devices = DeviceMetaData.getAllActiveNetAppDevices();
		request.setAttribute("devices", devices);
		String url = "/jsp/ExternalNetAppSummary.jsp?";
		
		ServletContext context = getServletContext();
		
		RequestDispatcher rd = context.getRequestDispatcher(url);
		rd.forward(request, response);		
	}
}
