/*
 * Reads the exitCode request parameter and runs one parameterised query through a JdbcTemplate
 * built on the Spring "dataSource" bean. Each row is mapped to an NbuStatusCodes object, and the
 * first row's message and action are passed to NbuErrorMessage.jsp. With no match, both attributes
 * are empty strings.
 */
package com.melnoto.servlets;

import com.melnoto.profiler.domain.NbuStatusCodes;
import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Servlet implementation class for Servlet: NbuErrorMessageServlet
 * <p>
 * Looks up the message and action for the requested <code>exitCode</code>
 * in the <code>nbu_status_codes</code> table and forwards them to the
 * error message page.
 */
public class NbuErrorMessageServlet extends AbstractProfilerServlet implements ServerConstants {

	@Override
	public void handleRequest(HttpServletRequest request,HttpServletResponse response) throws ServletException, Exception {

		// This is final because the anonymous RowMapper below reads it to fill in each row's exit
		// code.
		final String exitCode = request.getParameter("exitCode");
		String message = "";
		String action = "";

		String queryString =
			"select message, action from nbu_status_codes WHERE exitCode = ?";

		JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource)SpringApplicationContext.getBean("dataSource"));

		// The code is bound as the single ? parameter rather than joined into the SQL text.
		List results =
			jdbcTemplate.query(
				queryString,
				new Object[] { exitCode },
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						NbuStatusCodes nbu = new NbuStatusCodes();
						nbu.setMessage(rs.getString("message"));
						nbu.setAction(rs.getString("action"));
						// The exit code comes from the request string, not the row, so it has to
						// parse as an integer.
						nbu.setExitCode(new Integer(exitCode));
						return nbu;
					}
				});

		// If several rows match, only the first is read.
		if (!results.isEmpty()) {
			NbuStatusCodes nbu = (NbuStatusCodes)results.get(0);
			message = nbu.getMessage();
			action = nbu.getAction();
		}

		request.setAttribute("message", message);
		request.setAttribute("action", action);		
		String url = "/jsp/NbuErrorMessage.jsp";
		ServletContext context = getServletContext();
		RequestDispatcher rd = context.getRequestDispatcher(url);
		rd.forward(request, response);
	}
}
