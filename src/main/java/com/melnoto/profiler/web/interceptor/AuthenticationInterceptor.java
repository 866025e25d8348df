package com.melnoto.profiler.web.interceptor;

import com.melnoto.security.User;
import com.melnoto.utils.TreeRefreshTime;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * 
 * AuthenticationInterceptor. Checks that user has authenticated otherwise redirect to not authenticated url specified. 
 * Also marks in the session whether the tree cache has to be refreshed.
 *
 */
public class AuthenticationInterceptor extends HandlerInterceptorAdapter {
	private static final Log LOG = LogFactory.getLog("profiler");

	private String notAuthenticatedUrl;

	public void setNotAuthenticatedUrl(String notAuthenticatedUrl) {
		this.notAuthenticatedUrl = notAuthenticatedUrl;
	}

	@Override
	public boolean preHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler) throws Exception {
		// check if authenticated
		HttpSession session = request.getSession(false);
		// getSession(false) never creates a session, so a missing or expired session redirects,
		// and returning false stops the request before it reaches the handler.
		if (session == null) {
			LOG.info("Session is null. Redirecting to " + notAuthenticatedUrl);
			response.sendRedirect(notAuthenticatedUrl);
			return false;
		}
		User currentUser = (User) session
				.getAttribute("sessionCurrentUser");
		// A session without "sessionCurrentUser" is treated the same as no session.
		if (currentUser == null) {
			LOG.info("Current user is null. Redirecting to "
					+ notAuthenticatedUrl);
			response.sendRedirect(notAuthenticatedUrl);
			return false;
		}
		LOG.info("Authenticated user found in session: "
				+ currentUser.getLoginName());

		// if refresh time stored in session is null, we haven't set the
		// parameter. set it 0
		String refreshStr = (String) session
				.getAttribute("lastRefreshTime");
		// A missing timestamp counts as 0, so the first request of a session refreshes whenever
		// the system refresh time is later than 0.
		if (refreshStr == null)
			refreshStr = "0";

		// get the time saved
		long refreshTime = Long.parseLong(refreshStr);

		// get the system refresh time
		long time = TreeRefreshTime.getRefreshTime();

		// the system time has been updated. therefore, refresh the cache
		if ((refreshTime < time)
				|| (session.getAttribute("refresh") != null && session
						.getAttribute("refresh").toString().equals("true"))) {
			// A "true" flag keeps this branch selected on later requests, so this method never
			// clears it by itself.
			session.setAttribute("refresh", "true");
			// Stored as a string because it is read back with Long.parseLong.
			session.setAttribute("lastRefreshTime", String
					.valueOf(time));
		} else {
			session.setAttribute("refresh", "false");
		}
        // successful
        return true;
	}
}
