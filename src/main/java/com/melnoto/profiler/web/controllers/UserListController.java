/*
 * Shows the list of user accounts and deletes accounts from it. showMainPage scopes the list by
 * the user stored in the session attribute "sessionCurrentUser", passing that user's admin level
 * and id to UserManager.findUsers, and adds the "ldapEnable" server setup value. deleteAccount
 * deletes through UserManager and then calls showMainPage so the updated list is rendered in the
 * same request. Both managers are injected through setters and must be set before any request
 * arrives.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.profiler.managers.ServerSetupManager;
import com.melnoto.profiler.managers.UserManager;
import com.melnoto.security.User;
import com.melnoto.servlets.ServerConstants;

import java.sql.SQLException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class UserListController extends MultiActionController implements
		ServerConstants {
	private static final Log LOG = LogFactory.getLog("profiler");
	/**
	 * Injected; used for both finding and deleting users.
	 */
	private UserManager userManager;
	
	/**
	 * Injected; used only to read the "ldapEnable" setup value for the page.
	 */
	private ServerSetupManager serverSetupManager;


	public UserManager getUserManager() {
		return userManager;
	}

	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}
	public ServerSetupManager getServerSetupManager() {
		return serverSetupManager;
	}

	public void setServerSetupManager(ServerSetupManager serverSetupManager) {
		this.serverSetupManager = serverSetupManager;
	}

	/**
	 * this method gets the user list
	 */
	public ModelAndView showMainPage(HttpServletRequest request,
			HttpServletResponse response) throws ServletException,
			SQLException {
		if (LOG.isInfoEnabled()) {
			LOG.info("Inside UserListController::showMainPage");
		}
		// The list depends on the session user and not on any request parameter, so the session
		// must already carry "sessionCurrentUser"; a session created by this call has no such
		// attribute.
		HttpSession session = request.getSession(true);
		User currentUser = (User) session
				.getAttribute("sessionCurrentUser");
		ModelAndView mav = new ModelAndView("UserList");

		// fill the allUsers
		List allUsers = userManager.findUsers(currentUser.getIsAdmin(),
				currentUser.getUserId());
		mav.addObject("allUsers", allUsers);
		if (LOG.isInfoEnabled()) {
			LOG.info("UserListController::showMainPage forwarding to UserList.jsp");
		}
		
		// "sspValue" holds whatever getSSPValue returns for the "ldapEnable" key, which the view
		// reads.
		mav.addObject("sspValue", serverSetupManager.getSSPValue("ldapEnable"));
		return mav;
	}

	/**
	 * this method deletes the particular user based on the id passed from the
	 * jsp
	 */
	public ModelAndView deleteAccount(HttpServletRequest request,
			HttpServletResponse response) throws SQLException, ServletException {
		if (LOG.isInfoEnabled()) {
			LOG.info("Inside UserListController::deleteAccount");
		}
		// The parameter here is lowercase "userId", unlike "UserId" in UserInfoController; a
		// missing or non-numeric value throws NumberFormatException before any delete.
		int userId = Integer.parseInt(request.getParameter("userId"));
		userManager.deleteUser(userId);
		// The list is rendered in this same request rather than by a redirect, so the request URL
		// still names deleteAccount.
		return showMainPage(request, response);
	}
}
