/*
 * Runs the /UserList.do controller as user 1. It first lists every user, then deletes a user it
 * inserted and checks that the user's subscriber row goes with it. contains() matches users in a
 * model list by login name.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.profiler.domain.User;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The user list: a root administrator sees every user and deletes one with its subscribers.
 */
public class UserListControllerTest {

	private final Controller controller = (Controller) WebAppContext.web().getBean("/UserList.do");
	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	private ModelAndView handle(MockHttpServletRequest request) throws Exception {
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		return controller.handleRequest(request, new MockHttpServletResponse());
	}

	/**
	 * Casts each entry to User, so a list of any other type fails with ClassCastException.
	 */
	private static boolean contains(List users, String loginName) {
		for (Object u : users) {
			if (((User) u).getId().getLoginName().equals(loginName)) return true;
		}
		return false;
	}

	@Test
	public void listsTheUsersAndDeletesOne() throws Exception {
		// Removes a user left by an earlier run so the id lookup finds one row; subscribers of
		// such a user are not cleared here.
		jdbc.update("DELETE FROM users WHERE loginName = 'testlisted'");
		jdbc.update("INSERT INTO users (loginName, userName, password, isAdmin) VALUES ('testlisted', 'Listed', 'x', 5)");
		int id = jdbc.queryForInt("SELECT userId FROM users WHERE loginName = 'testlisted'");
		jdbc.update("INSERT INTO subscribers (subscriberName, emailAddress, userId) VALUES ('Listed', 'listed@example.com', ?)", id);

		MockHttpServletRequest show = new MockHttpServletRequest("GET", "/UserList.do");
		show.addParameter("actionName", "showMainPage");
		ModelAndView page = handle(show);
		assertEquals("UserList", page.getViewName());
		List users = (List) page.getModel().get("allUsers");
		assertTrue(contains(users, "admin") && contains(users, "testlisted"));
		// sspValue is held as the string "false", not a Boolean.
		assertEquals("false", page.getModel().get("sspValue"));

		MockHttpServletRequest delete = new MockHttpServletRequest("POST", "/UserList.do");
		delete.addParameter("actionName", "deleteAccount");
		delete.addParameter("userId", String.valueOf(id));
		// deleteAccount returns the refreshed list in its own model, so the deleted user is
		// checked there.
		assertTrue(!contains((List) handle(delete).getModel().get("allUsers"), "testlisted"));
		// The user's subscriber row, inserted above, is removed along with the account.
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM subscribers WHERE userId = ?", id));
	}
}
