/*
 * Backs the user detail page and the actions that change one user's subscriptions, with every data
 * lookup and change going through the injected UserManager. showMainPage fills the "UserInfo" view
 * from the UserId request parameter. removeSub and deleteSubscription delete through the manager
 * and then redirect back to showMainPage or to the user list. editSubscription writes a JSON list
 * of subscribable devices or groups straight to the response. The manager must be set through its
 * setter before any handler runs, because every handler calls it.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.dataaccess.ProfilerProperties;
import com.melnoto.profiler.domain.Groups;
import com.melnoto.profiler.domain.User;
import com.melnoto.profiler.managers.UserManager;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.WebUserUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;
import org.springframework.web.servlet.view.RedirectView;

public class UserInfoController extends MultiActionController implements
		ServerConstants {
	/**
	 * Logger name "profiler" is shared by all four controllers here, so their messages land in one
	 * log category.
	 */
	private static final Log LOG = LogFactory.getLog("profiler");

	int DUMMY_VALUE = -1;
	/**
	 * Injected through setUserManager; each handler dereferences it without a null check.
	 */
	private UserManager userManager;

	public UserManager getUserManager() {
		return userManager;
	}

	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}

	public ModelAndView showMainPage(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, SQLException {
		if (LOG.isInfoEnabled()) {
			LOG.info("Inside UserInfoController::showMainPage");
		}
		ModelAndView mav = new ModelAndView("UserInfo");
		// Creates a session when none exists; the returned session is not used here.
		request.getSession(true);
		String exception = null;
		String exceptionSub = null;

		// Both message parameters are copied into the model unchanged; when absent, the model
		// holds null under "exception" and "exceptionSub".
		if (request.getParameter("exception") != null) {
			exception = request.getParameter("exception");
		}
		if (request.getParameter("exceptionSub") != null) {
			exceptionSub = request.getParameter("exceptionSub");
		}
		mav.addObject("exception", exception);
		mav.addObject("exceptionSub", exceptionSub);
		// Without a UserId parameter, userId stays 0 and that value is what getUserInfo receives.
		int userId = 0;

		if (request.getParameter("UserId") != null) {
			// Trimming lets " 12 " parse as 12; a non-numeric value throws NumberFormatException
			// out of the handler.
			userId = Integer.parseInt(request.getParameter("UserId").trim());
			if (LOG.isDebugEnabled()) {
				LOG.debug("userId = " + userId);
			}
		}

		// to get the current user object
		User user = userManager.getUserInfo(userId);
        // Returning early leaves the model with only the two message keys: no currentUser, groups
        // or subscriptions.
        if (user == null){
        	LOG.error("Current user is NULL");
        	return mav;
        }
		mav.addObject("currentUser", user);

		mav.addObject("selectedStartUpScreen",
				WebUserUtils.getStartupScreenString(user.getStartUpScreen()));
		// getIsAdmin maps to a label: 1 gives Root Administrator, 3 gives Group Administrator, 7
		// (Integer.parseInt("7")) gives Read Only Administrator, and any other value, such as 0 or
		// 2, gives User.
		int userValue = user.getIsAdmin();
		String userOption = "";
		if (userValue == 1) {
			userOption = "Root Administrator";
		} else if (userValue == 3) {
			userOption = "Group Administrator";
		} else if (userValue == Integer.parseInt("7")) {
			userOption = "Read Only Administrator";
		} else {
			userOption = "User";
		}
		mav.addObject("userOptions", userOption);

		{
			// Both license flags are set to true for every user, whatever the user's data.
			mav.addObject("isbackupLicense", new Boolean(true));
			mav.addObject("isSanLicense", new Boolean(true));
		}

		// Groups and subscribers are looked up by the request's userId, while device subscriptions
		// below use the id held in the loaded User.
		List selgroups = userManager.getGroups(userId);

		mav.addObject("selectedUserGroup", selgroups);

		List allSubscribers = userManager.getSubscribers(userId);

		// When getSubscribers returns null, both "outputTypeStr" and "allSubscribers" are left out
		// of the model.
		if (allSubscribers != null) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Setting Subscribers ATT");
			}
			Map outputTypeStr = userManager.getOutputTypeStrMap(allSubscribers);
			mav.addObject("outputTypeStr", outputTypeStr);

			mav.addObject("allSubscribers", allSubscribers);
		}

		Map res = userManager.getAllDeviceSubscriptionsForUser(user.getId()
				.getUserId());

		// Each key of the manager's result map is copied into the model under the same name.
		mav.addObject("subscriptions", res.get("subscriptions"));
		mav.addObject("email", res.get("email"));
		mav.addObject("device", res.get("device"));
		mav.addObject("groups", res.get("groups"));
		mav.addObject("isDemoMode", ProfilerProperties.getInstance()
				.isDemoMode());
		return mav;
	}

	public ModelAndView removeSub(HttpServletRequest request,
			HttpServletResponse response) throws NumberFormatException,
			SQLException {
		// The outcome depends on the parameters: without subscriberId nothing is deleted and the
		// user list is shown; with subscriberId and UserId the subscriber is deleted and that
		// user's page is shown; with subscriberId only, the subscriber is deleted and the user
		// list is shown.
		String userId = request.getParameter("UserId");
		String subscriberId = request.getParameter("subscriberId");
		if (LOG.isInfoEnabled()) {
			LOG.info("userId: " + userId + " subscriberId: " + subscriberId);
		}
		if (subscriberId == null) {
			LOG.error("Subscriber Id from jsp is null so not deleting the Subscriber");
		} else {
			// A non-numeric subscriberId throws NumberFormatException here, before anything is
			// deleted.
			userManager.deleteSubscriber(Integer.parseInt(subscriberId));
			if (userId != null) {
				return new ModelAndView(new RedirectView(
						"UserInfo.do?actionName=showMainPage&UserId=" + userId));
			}
		}
		return new ModelAndView(new RedirectView(
				"UserList.do?actionName=showMainPage"));
	}

	/**
	 * this method deletes the subscription based on the id passed from the jsp
	 */
	public ModelAndView deleteSubscription(HttpServletRequest request,
			HttpServletResponse response) {
		if (LOG.isInfoEnabled()) {
			LOG.info("Inside UserInfoController::deleteSubscription");
		}
		// Both subscriptionId and UserId are required; the delete happens only after both are
		// read, so if either one fails to parse, nothing is deleted.
		int subscriptionId = Integer.parseInt(request
				.getParameter("subscriptionId"));
		String userId = request.getParameter("UserId").trim();
		userManager.deleteSubscription(subscriptionId);
		return new ModelAndView(new RedirectView(
				"UserInfo.do?actionName=showMainPage&UserId=" + userId));
	}

	/**
	 * this method writes the groups or devices the user can subscribe to as
	 * JSON
	 */
	public ModelAndView editSubscription(HttpServletRequest request,
			HttpServletResponse response)
			throws SQLException, IOException {
		// All three parameters are required and trimmed; subscriptionId is only logged.
		String currUserId = request.getParameter("UserId").trim();
		String typeValue = request.getParameter("typeValue").trim();
		String subscriptionId = request.getParameter("subscriptionId").trim();
		if (LOG.isInfoEnabled()) {
			LOG.info("values are: currUserId: " + currUserId + " typeValue: "
					+ typeValue + " subscriptionId: " + subscriptionId);
		}
		User currentUser = userManager.getUserInfo(Integer.parseInt(currUserId));

		List groups = null;
		List dev = null;

		// Users with isAdmin 1 see every device, or every group from loadGroupsSuperId plus the
		// "Unassigned" and "AllDevices" groups when they exist; other users see only the devices
		// or groups assigned to them.
		if (currentUser.getIsAdmin() == 1) {
			// The case-insensitive check means "Devices" selects devices, while any other
			// typeValue, such as "groups", selects groups.
			if (typeValue.equalsIgnoreCase("devices")) {
				dev = userManager.loadDevices(currentUser);
			} else {
				groups = userManager.loadGroupsSuperId();
				Groups unassigned = userManager.getGroup("Unassigned");
				if (unassigned != null) {
					groups.add(unassigned);
				}
				Groups allDevices = userManager.getGroup("AllDevices");
				if (allDevices != null) {
					groups.add(allDevices);
				}
			}
		} else {
			if (typeValue.equalsIgnoreCase("devices")) {
				dev = userManager.getDevicesForUser(currentUser);
			} else {
				groups = userManager.getGroupsForUser(currentUser);
			}
		}
		Map map = new HashMap();
		// Exactly one list key is written; when groups is null, "allDevices" is written even if
		// dev is also null.
		if (groups != null) {
			map.put("allDeviceGroups", groups);
		} else {
			map.put("allDevices", dev);
		}
		map.put("notificationType", typeValue);
		// json-lib turns the map into one JSON object, with each list serialised as a JSON array.
		JSONObject jsonObject = JSONObject.fromObject(map);
		PrintWriter writer = response.getWriter();
		response.setContentType("text/txt");
		try {
			writer.print(jsonObject.toString());
			writer.flush();
		} finally {
			writer.close();
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("Added the new Groups/Devices");
		}
		// Returning null tells Spring the response is already written, so no view is resolved.
		return null;
	}

}
