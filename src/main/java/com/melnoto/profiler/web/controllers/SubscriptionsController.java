/*
 * Drives a form for creating or editing one user's notification subscription. referenceData
 * supplies the device and device-group choices. formBackingObject builds a SubscriptionsCommand
 * holding the user's subscribers and, when a subscriptionId is given, the stored subscription with
 * its selected subscribers. onSubmit then edits or adds the subscription through UserManager. In
 * both methods a non-empty subscriptionId is what separates edit from add, and all data access
 * goes through the injected userManager.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.profiler.domain.Groups;
import com.melnoto.profiler.domain.Subscriptions;
import com.melnoto.profiler.domain.SubscriptionsId;
import com.melnoto.profiler.domain.User;
import com.melnoto.profiler.managers.UserManager;
import com.melnoto.profiler.web.command.SubscriptionsCommand;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.DuplicateException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class SubscriptionsController extends SimpleFormController implements
		ServerConstants{
	private static final Log LOG = LogFactory.getLog("profiler");

	/**
	 * Injected through setUserManager; every handler method depends on it, so it must be set
	 * before any request is served.
	 */
	private UserManager userManager;

	public UserManager getUserManager() {
		return userManager;
	}

	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}

	List selectedSubscribersPrev = null;
	

	/**
	 * Admins get every device, the groups from loadGroupsSuperId, and the named Unassigned and
	 * AllDevices groups when they exist; other users get only their own devices and groups.
	 * Integer.parseInt throws NumberFormatException if UserId is missing or non-numeric.
	 */
	protected Map referenceData(HttpServletRequest req) throws Exception {

		int currUserId = Integer.parseInt(req.getParameter("UserId"));
		if (LOG.isInfoEnabled()) {
			LOG.info("Build reference data for UserId=" + currUserId);
		}
		User currentUser = this.userManager.getUserInfo(currUserId);
		List groups = null;
		List dev = null;
		if (currentUser.getIsAdmin() == 1) {
			dev = userManager.loadDevices(currentUser);
			groups = userManager.loadGroupsSuperId();
			Groups g1 = userManager.getGroup("Unassigned");
			// Appends to the list the manager returned, so that list must accept additions; a
			// group that is not found is skipped.
			if (g1 != null)
				groups.add(g1);
			g1 = userManager.getGroup("AllDevices");
			if (g1 != null)
				groups.add(g1);
		} else {
			dev = userManager.getDevicesForUser(currentUser);
			groups = userManager.getGroupsForUser(currentUser);
		}
		Map referenceData = new HashMap();
		referenceData.put("allDeviceGroups", groups);
		referenceData.put("allDevices", dev);
		return referenceData;
}
	
	protected Object formBackingObject(HttpServletRequest req)
			throws SQLException{
		if (LOG.isInfoEnabled())
			LOG.info("Inside SubscriptionsController::formBackingObject");
		HttpSession session = req.getSession(true);
		com.melnoto.security.User user = (com.melnoto.security.User) session.getAttribute("sessionCurrentUser");
		SubscriptionsCommand subCmd = new SubscriptionsCommand();
		subCmd.setUser(user);
		String currUserId =null;
		String typeValue =null;
		String subscriptionId = null;
		List allSubscribers = null;
		// A subscriptionId means edit, and UserId is then read and trimmed as well. A UserId alone
		// means a new subscription, with typeValue preselecting the notification type. With
		// neither parameter, currUserId stays null and the parseInt below throws.
		if (req.getParameter("subscriptionId") != null) {
			subscriptionId = req.getParameter("subscriptionId").trim();
			currUserId = req.getParameter("UserId").trim();
			if(LOG.isDebugEnabled())
				LOG.debug("SubscriptionsController::formBackingObject and subscriptionId: "
					+ subscriptionId);
		}else if(req.getParameter("UserId")!=null){
			currUserId = req.getParameter("UserId").trim();
			typeValue = req.getParameter("typeValue");
		}
		subCmd.setUserId(Integer.parseInt(currUserId));
		User currentUser = userManager.getUserInfo(subCmd.getUserId());
		subCmd.setCurrentUser(currentUser);
		subCmd.setSubscriptionId(subscriptionId);
		subCmd.setNotificationType(typeValue);
		
		// to fill the list incase of both new subscription add and existing one
		allSubscribers = userManager.getSubscribers(currentUser.getId().getUserId());
		// For a new subscription this map is final; when editing, it is replaced below by the one
		// from updateAllSub.
		if(allSubscribers!=null){
			Map outputTypeStr = userManager.getOutputTypeStrMap(allSubscribers);
			subCmd.setOutputTypeStr(outputTypeStr);
			subCmd.setAllSubscribers(allSubscribers);
		}
				// Empty defaults, so that even a new subscription binds against a non-null
				// subscription, selection array, map and list.
				Subscriptions sp = new Subscriptions();
				SubscriptionsId spId = new SubscriptionsId();
				sp.setId(spId);
				subCmd.setSubscription(sp);
				subCmd.setSelSubscriber(new String[] {});
				subCmd.setOutputTypeStrSel(new HashMap());
				subCmd.setSelectedSubscribers(new ArrayList());
		// A subscriptionId that was blank before trimming is treated like no id, so the form stays
		// in add mode.
		if ((subscriptionId != null)&&(!subscriptionId.equalsIgnoreCase(""))) {
			if(LOG.isInfoEnabled())
				LOG
				.info("Inside SubscriptionsController::formBackingObject and subscripId:"
						+ subscriptionId + " is not null");
			Map res = userManager.getSubscriptionInfo(Integer.parseInt(subscriptionId));
				subCmd.setSubscriptions((List) res.get("subscriptions"));
			// The first entry of the returned list is taken as the subscription being edited; an
			// empty list would throw IndexOutOfBoundsException.
			subCmd.setSubscription((Subscriptions)subCmd.getSubscriptions().get(0));
			
			
			List selectedSubscribersPrev = userManager.getSelectedSubscribers(Integer.parseInt(subscriptionId));
			// Checked in this order, so when both the device and group maps are non-empty the type
			// ends as deviceGroup. When both are empty it stays null, because typeValue is not
			// read on the edit path.
			if(!((Map)res.get("device")).isEmpty()){
				subCmd.setNotificationType("devices");
			}
			if(!((Map)res.get("groups")).isEmpty()){
				subCmd.setNotificationType("deviceGroup");
			}
			// to fill the list incase  existing one
			
			if(allSubscribers!=null){
				// Recomputes the map against the previously selected subscribers, replacing the
				// one set earlier.
				Map outputTypeStr = userManager.updateAllSub(allSubscribers, selectedSubscribersPrev);
				subCmd.setOutputTypeStr(outputTypeStr);
				subCmd.setAllSubscribers(allSubscribers);
			}
			Map outputTypeStrSel = userManager.getOutputTypeStrMap(selectedSubscribersPrev);
			subCmd.setOutputTypeStrSel(outputTypeStrSel);
			subCmd.setSelectedSubscribers(selectedSubscribersPrev);
			
		}
		if(LOG.isInfoEnabled())
			LOG.info("SubscriptionsController::formBackingObject returning to Subscriptions.jsp");
		return subCmd;
	}

	protected ModelAndView onSubmit(HttpServletRequest req, HttpServletResponse resp,
			Object obj, BindException be) throws Exception{
		SubscriptionsCommand subCmd = (SubscriptionsCommand) obj;
		if (LOG.isDebugEnabled())
			LOG.debug("Inside SubscriptionsController::onSubmit");
		// Read before the try, so the stored selection is captured before editSubscription runs; a
		// new subscription gets an empty list. The catch branch reuses it to redraw the selected
		// list.
		List selectedSubscribersPrev = ((subCmd.getSubscriptionId() != null)&&(!subCmd.getSubscriptionId().equalsIgnoreCase(""))) ? userManager.getSelectedSubscribers(Integer.parseInt(subCmd.getSubscriptionId())) : new ArrayList();
		try{
		if ((subCmd.getSubscriptionId() != null)&&(!subCmd.getSubscriptionId().equalsIgnoreCase(""))) {
			userManager.editSubscription(Integer.parseInt(subCmd.getSubscriptionId()),
					subCmd.getSelSubscriber(),subCmd.getSubscription());
			if (LOG.isDebugEnabled())
				LOG
				.debug("SubscriptionsController::saveSubscription Updated the Subscription with subscriptionId: "
						+ subCmd.getSubscriptionId());
		} else {
			userManager.addSubscription(subCmd.getSelSubscriber(),subCmd.getSubscription());
			if (LOG.isDebugEnabled())
				LOG.debug("SubscriptionsController::saveSubscription Added the Subscription");
		}
		// On success the browser is redirected to the user's main page, so a refresh does not post
		// the form again.
		return new ModelAndView(new RedirectView("UserInfo.do?actionName=showMainPage&UserId="
						+ subCmd.getCurrentUser().getId().getUserId()));
	}catch(DuplicateException ex){
		// Records the duplicate message against errorSubscrip, rebuilds the subscriber lists and
		// maps the same way formBackingObject does for an edit, and re-renders the Subscriptions
		// view with the submitted command.
		be.rejectValue("errorSubscrip","errorSubscrip",ex.getMessage());
		List allSubscribers = userManager.getSubscribers(subCmd.getCurrentUser().getId().getUserId());
		if(allSubscribers!=null){
			Map outputTypeStr = userManager.updateAllSub(allSubscribers, selectedSubscribersPrev);
			subCmd.setOutputTypeStr(outputTypeStr);
			subCmd.setAllSubscribers(allSubscribers);
		}
		Map outputTypeStrSel = userManager.getOutputTypeStrMap(selectedSubscribersPrev);
		subCmd.setOutputTypeStrSel(outputTypeStrSel);
		subCmd.setSelectedSubscribers(selectedSubscribersPrev);
		return showForm(req,be,"Subscriptions");
	}
}

}
