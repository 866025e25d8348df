/*
 * Adds, repeats and edits a device-group subscription of user 1 through the subscriptions
 * controller, checking the rows in subscriptions and subscription_subscribers. The test clears the
 * rows for group 7704 and the subs%@example.com subscribers before it starts, makes sure the group
 * exists, then creates two subscribers. The rows it makes are removed only at the start of the
 * next run.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.validation.BindingResult;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;
import org.springframework.web.servlet.view.RedirectView;

import com.melnoto.profiler.web.command.SubscriptionsCommand;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * A subscription sends a device group's events to some of the user's subscribers; the same group
 * with the same subscribers is refused; an edit replaces the subscribers.
 */
public class SubscriptionsControllerTest {

	private final Controller controller = (Controller) WebAppContext.web().getBean("/Subscriptions.do");
	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	/**
	 * Each request carries user 1 both in the session and as the UserId parameter; the redirect
	 * after a save includes that UserId.
	 */
	private ModelAndView handle(MockHttpServletRequest request) throws Exception {
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		request.addParameter("UserId", "1");
		return controller.handleRequest(request, new MockHttpServletResponse());
	}

	/**
	 * Returns the generated id by looking it up by e-mail, which works because each call uses a
	 * distinct address.
	 */
	private int subscriber(String email) {
		jdbc.update("INSERT INTO subscribers (subscriberName, emailAddress, userId) VALUES ('S', ?, 1)", email);
		return jdbc.queryForInt("SELECT subscriberId FROM subscribers WHERE emailAddress = ?", email);
	}

	/**
	 * Builds a save for group 7704 with one selSubscriber parameter per subscriber id; both new
	 * and edited subscriptions start from it.
	 */
	private MockHttpServletRequest post(int... subscribers) {
		MockHttpServletRequest post = new MockHttpServletRequest("POST", "/Subscriptions.do");
		post.addParameter("subscription.id.userId", "1");
		post.addParameter("notificationType", "deviceGroup");
		post.addParameter("subscription.groupId", "7704");
		for (int s : subscribers) post.addParameter("selSubscriber", String.valueOf(s));
		return post;
	}

	@Test
	public void subscribesAGroupOnceAndEditsItsSubscribers() throws Exception {
		// Link rows are deleted before the subscriptions they belong to, which are found by group
		// id.
		jdbc.update("DELETE FROM subscription_subscribers WHERE subscriptionId IN (SELECT subscriptionId FROM subscriptions WHERE groupId = 7704)");
		jdbc.update("DELETE FROM subscriptions WHERE groupId = 7704");
		jdbc.update("DELETE FROM subscribers WHERE emailAddress LIKE 'subs%@example.com'");
		// INSERT IGNORE leaves an existing group 7704 as it is, so the insert does not fail on
		// later runs.
		jdbc.update("INSERT IGNORE INTO groups (groupId, groupName) VALUES (7704, 'testsubscribed')");
		int first = subscriber("subs1@example.com");
		int second = subscriber("subs2@example.com");

		MockHttpServletRequest get = new MockHttpServletRequest("GET", "/Subscriptions.do");
		get.addParameter("typeValue", "deviceGroup");
		ModelAndView form = handle(get);
		assertEquals("Subscriptions", form.getViewName());
		assertEquals("deviceGroup", ((SubscriptionsCommand) form.getModel().get("subscriptions")).getNotificationType());

		ModelAndView added = handle(post(first));
		assertEquals("UserInfo.do?actionName=showMainPage&UserId=1", ((RedirectView) added.getView()).getUrl());
		int id = jdbc.queryForInt("SELECT subscriptionId FROM subscriptions WHERE groupId = 7704 AND userId = 1");
		assertEquals(first, jdbc.queryForInt("SELECT subscriberId FROM subscription_subscribers WHERE subscriptionId = ?", id));

		// The same group with the same subscriber again is rejected: the form comes back with
		// exactly one binding error.
		ModelAndView twice = handle(post(first));
		assertEquals("Subscriptions", twice.getViewName());
		assertEquals(1, ((BindingResult) twice.getModel().get(BindingResult.MODEL_KEY_PREFIX + "subscriptions")).getErrorCount());

		// Adding subscriptionId turns the post into an edit: the links become the two subscribers
		// and no second subscription row is made.
		MockHttpServletRequest edit = post(first, second);
		edit.addParameter("subscriptionId", String.valueOf(id));
		handle(edit);
		assertEquals(2, jdbc.queryForInt("SELECT COUNT(*) FROM subscription_subscribers WHERE subscriptionId = ?", id));
		assertEquals(1, jdbc.queryForInt("SELECT COUNT(*) FROM subscriptions WHERE groupId = 7704"));
	}
}
