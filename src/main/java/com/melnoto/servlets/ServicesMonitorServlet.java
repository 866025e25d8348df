package com.melnoto.servlets;

import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.ServicesMetaData;
import com.melnoto.security.User;

import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ServicesMonitorServlet extends AbstractProfilerServlet implements ServerConstants
{
	private static final String fileName = "ServicesMonitorServlet.java";

	@Override
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, java.io.IOException, java.sql.SQLException, Exception
	{
		String state = request.getParameter("state");
		
		if(state == null || state.equals("null") || state.equals(""))
			state = "servicesMonitorFrame";
		
		if(state.equals("servicesMonitorFrame"))
		{
			String url = "/jsp/ServicesMonitorFrame.jsp";
			// Get a dispatcher object for the forward resource
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			// Call the filter or resource.
			rd.forward(request, response);
			//Don't add code below this in this if block. Return at this point after forwarding.
			return;
		}
		
		if(state.equals("servicesMonitorHidden"))
		{
			String url = "/jsp/ServicesMonitorHidden.jsp";
			// Get a dispatcher object for the forward resource
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			// Call the filter or resource.
			rd.forward(request, response);
			//Don't add code below this in this if block. Return at this point after forwarding.
			return;
		}
		
		String sortField = request.getParameter("sortField");
		
		String sortDir = request.getParameter("sortDirection");
		
	
		if(sortField == null || sortField.equals("null") || sortField.equals("") || (sortField.equals("none")))
		{
			sortField = "DeviceHostName";
			sortDir = "ASC";
		}
	
		HttpSession session = request.getSession();
		User  user = (User) session.getAttribute("sessionCurrentUser");
		
		
		/*
		 * List all devices supported by this user
		 */
		List devices = DeviceMetaData.getDevicesForUser(user.getUserId());
		
		
		
		List templates = ServicesMetaData.getServicesTemplates(devices, sortField, sortDir);
		
		
		//Setting the service templates in request
		request.setAttribute("templates", templates);
		
		
		
		String url = "/jsp/ServicesMonitor.jsp"+"?sortField="+sortField+"&"+"sortDirection"+"="+sortDir;
		
		// Get a dispatcher object for the forward resource 
		ServletContext context = getServletContext(); 
		
		RequestDispatcher	rd = context.getRequestDispatcher(url);
		// Call the filter or resource.
		rd.forward(request, response);
	} 
}
