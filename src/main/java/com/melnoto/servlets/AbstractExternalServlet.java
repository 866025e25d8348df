package com.melnoto.servlets;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base class of the servlets that pages outside the console link to. GET and POST go to
 * handleRequest; an error is logged and shown on the error page.
 */
public abstract class AbstractExternalServlet extends HttpServlet implements ServerConstants {
	private static final Log LOG = LogFactory.getLog("profiler");

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			handleRequest(request, response);
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			request.setAttribute("exception", e);
			RequestDispatcher rd = getServletContext().getRequestDispatcher("/jsp/error.jsp");
			rd.forward(request, response);
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

	/**
	 * Serves the request; implemented by each external servlet.
	 */
	public abstract void handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception;
}
