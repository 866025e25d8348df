/*
 * Lists processes, or hands the request to /ProcessesServlet when processState is createProcess,
 * saveProcess, editProcess or deleteProcess. Any other value, or none, loads all processes into
 * the "allProcess" attribute and forwards to the list page.
 */
package com.melnoto.servlets;

import com.melnoto.domain.ProcessMetaData;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessListServlet extends AbstractProfilerServlet implements
		ServerConstants {

	private static final Log LOG = LogFactory.getLog("profiler");

	public void handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException,
			SQLException {
		String processState = request.getParameter("processState");
		// These four actions forward the unchanged request to the same servlet. That servlet reads
		// processState again to pick its branch.
		if (processState != null && processState.equals("createProcess")) {
			String url = "/ProcessesServlet";
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.forward(request, response);
			return;
		}

		else if (processState != null && processState.equals("saveProcess")) {
			String url = "/ProcessesServlet";
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.forward(request, response);
			return;
		}

		else if (processState != null && processState.equals("editProcess")) {
			String url = "/ProcessesServlet";
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);

			rd.forward(request, response);
			return;
		}

		else if (processState != null && processState.equals("deleteProcess")) {
			String url = "/ProcessesServlet";
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);

			rd.forward(request, response);
			return;
		}

		// Values such as cancelProcess are not forwarded and end up in this plain listing.
		List allProcess = ProcessMetaData.loadProcess();

		request.setAttribute("allProcess", allProcess);

		// Go to Jsp page
		String url = "/jsp/ProcessList.jsp";
		ServletContext context = getServletContext();
		RequestDispatcher rd = context.getRequestDispatcher(url);
		rd.forward(request, response);
	}

}
