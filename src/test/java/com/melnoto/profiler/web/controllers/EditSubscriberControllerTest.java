/*
 * Adds, rejects and edits subscribers of user 1 through one controller, sending each request with
 * user 1 in the session and as a UserId parameter. The edit step uses the subscriberId created by
 * the add step. Rows with addresses matching sub%@example.com are removed before the test only.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.validation.BindingResult;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;
import org.springframework.web.servlet.view.RedirectView;

import com.melnoto.profiler.web.command.EditSubscriberCommand;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * A user's subscribers: added with the user's name as default, edited in place; a user has each
 * e-mail address once.
 */
public class EditSubscriberControllerTest {

	private final Controller controller = (Controller) WebAppContext.web().getBean("/EditSubscriber.do");
	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void clean() {
		jdbc.update("DELETE FROM subscribers WHERE emailAddress LIKE 'sub%@example.com'");
	}

	/**
	 * Every request gets user 1 in the session and as the UserId parameter.
	 */
	private ModelAndView handle(MockHttpServletRequest request) throws Exception {
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		request.addParameter("UserId", "1");
		return controller.handleRequest(request, new MockHttpServletResponse());
	}

	/**
	 * Builds a POST for user 1 with output type 3; the subscriber fields are bound through
	 * selectedSubscriber.id.
	 */
	private MockHttpServletRequest post(String name, String email) {
		MockHttpServletRequest post = new MockHttpServletRequest("POST", "/EditSubscriber.do");
		post.addParameter("userId", "1");
		post.addParameter("selectedSubscriber.id.subscriberName", name);
		post.addParameter("selectedSubscriber.id.emailAddress", email);
		post.addParameter("selectedSubscriber.outputId", "3");
		return post;
	}

	@Test
	public void addsAndEditsASubscriberButNotTheSameAddressTwice() throws Exception {
		ModelAndView form = handle(new MockHttpServletRequest("GET", "/EditSubscriber.do"));
		assertEquals("EditSubscriber", form.getViewName());
		EditSubscriberCommand command = (EditSubscriberCommand) form.getModel().get("editSubscriber");
		// A new subscriber defaults to the user's name, Administrator for user 1.
		assertEquals("Administrator", command.getSelectedSubscriber().getId().getSubscriberName());
		assertEquals(3, command.getAllOutputTypes().size());

		ModelAndView added = handle(post("Pager", "sub1@example.com"));
		// A successful add redirects to the user's main page.
		assertEquals("UserInfo.do?actionName=showMainPage&UserId=1", ((RedirectView) added.getView()).getUrl());
		int id = jdbc.queryForInt("SELECT subscriberId FROM subscribers WHERE emailAddress = 'sub1@example.com' AND userId = 1 AND outputId = 3");

		// Sending the same address under another name is refused: the form is shown again with one
		// binding error.
		ModelAndView twice = handle(post("Again", "sub1@example.com"));
		assertEquals("EditSubscriber", twice.getViewName());
		assertEquals(1, ((BindingResult) twice.getModel().get(BindingResult.MODEL_KEY_PREFIX + "editSubscriber")).getErrorCount());

		MockHttpServletRequest edit = post("Mail", "sub2@example.com");
		// With subscriberId present, the POST changes the existing row instead of adding another.
		edit.addParameter("subscriberId", String.valueOf(id));
		handle(edit);
		assertEquals("sub2@example.com", jdbc.queryForObject("SELECT emailAddress FROM subscribers WHERE subscriberId = ?", String.class, id));
	}
}
