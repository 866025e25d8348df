/*
 * Exercises the /UserInfo.do controller for user 1 through several actionName values, each request
 * built by request() with UserId 1 and user 1 in the session. The first test seeds a subscriber, a
 * subscription to group 7702 and the link between them. It reads the page model, then deletes the
 * subscription and the subscriber in turn and checks that both rows are gone. The second test
 * reads the JSON the editSubscription action writes for a new subscription.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;
import org.springframework.web.servlet.view.RedirectView;

import com.melnoto.profiler.domain.User;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * A user's page: details, subscribers with their output, subscriptions with their addresses and
 * device; removing a subscriber or subscription; the groups offered for a new subscription.
 */
public class UserInfoControllerTest {

	private final Controller controller = (Controller) WebAppContext.web().getBean("/UserInfo.do");
	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	private MockHttpServletRequest request(String action) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/UserInfo.do");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		request.addParameter("actionName", action);
		request.addParameter("UserId", "1");
		return request;
	}

	@Test
	public void showsTheUserWithSubscribersAndSubscriptionsAndRemovesThem() throws Exception {
		// Removes a subscriber left by a run that stopped before removeSub, because the id is then
		// looked up by address.
		jdbc.update("DELETE FROM subscribers WHERE emailAddress = 'info@example.com'");
		jdbc.update("INSERT INTO subscribers (subscriberName, emailAddress, userId, outputId) VALUES ('Info', 'info@example.com', 1, 2)");
		int subscriber = jdbc.queryForInt("SELECT subscriberId FROM subscribers WHERE emailAddress = 'info@example.com'");
		jdbc.update("INSERT INTO subscriptions (userId, groupId) VALUES (1, 7702)");
		// MAX is used because user 1 can hold other subscriptions; the row just inserted is taken
		// to have the highest id.
		int subscription = jdbc.queryForInt("SELECT MAX(subscriptionId) FROM subscriptions WHERE userId = 1");
		jdbc.update("INSERT INTO subscription_subscribers (subscriptionId, subscriberId) VALUES (?, ?)", subscription, subscriber);
		// INSERT IGNORE leaves group 7702 in place across runs; the page resolves the
		// subscription's group name from this row.
		jdbc.update("INSERT IGNORE INTO groups (groupId, groupName) VALUES (7702, 'testinfo')");

		ModelAndView page = controller.handleRequest(request("showMainPage"), new MockHttpServletResponse());
		assertEquals("UserInfo", page.getViewName());
		Map model = page.getModel();
		assertEquals("admin", ((User) model.get("currentUser")).getId().getLoginName());
		assertEquals("Root Administrator", model.get("userOptions"));
		// outputTypeStr, email and groups are maps keyed by subscriber or subscription id; the
		// subscriber's output 2 is shown as Plain text e-mail.
		assertEquals("Plain text e-mail", ((Map) model.get("outputTypeStr")).get(subscriber));
		// The subscription's address is reached through the subscription_subscribers link to the
		// subscriber.
		assertEquals("info@example.com", ((Map) model.get("email")).get(subscription));
		assertEquals("testinfo", ((Map) model.get("groups")).get(subscription));
		assertEquals(Boolean.FALSE, model.get("isDemoMode"));

		MockHttpServletRequest delete = request("deleteSubscription");
		delete.addParameter("subscriptionId", String.valueOf(subscription));
		// Deleting a subscription redirects back to the same user's main page.
		assertEquals("UserInfo.do?actionName=showMainPage&UserId=1",
				((RedirectView) controller.handleRequest(delete, new MockHttpServletResponse()).getView()).getUrl());
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM subscriptions WHERE subscriptionId = ?", subscription));

		MockHttpServletRequest remove = request("removeSub");
		remove.addParameter("subscriberId", String.valueOf(subscriber));
		// The view returned by removeSub is not checked, only the row count.
		controller.handleRequest(remove, new MockHttpServletResponse());
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM subscribers WHERE subscriberId = ?", subscriber));
	}

	@Test
	public void offersEveryTopGroupToARootAdministratorAsJson() throws Exception {
		jdbc.update("INSERT IGNORE INTO groups (groupId, groupName) VALUES (7703, 'testoffered')");
		MockHttpServletRequest request = request("editSubscription");
		request.addParameter("typeValue", "deviceGroup");
		// An empty subscriptionId asks for the offer for a new subscription.
		request.addParameter("subscriptionId", "");
		MockHttpServletResponse response = new MockHttpServletResponse();
		controller.handleRequest(request, response);
		// This action writes JSON to the response body instead of filling a model.
		JSONObject json = JSONObject.fromObject(response.getContentAsString());
		assertEquals("deviceGroup", json.getString("notificationType"));
		assertTrue(json.getJSONArray("allDeviceGroups").toString().contains("testoffered"));
	}
}
