/*
 * Posts account forms to the /UserAcct.do controller as user 1 and checks the rows written to
 * users, usertogroups and subscribers. create() builds the shared new-account post for login
 * testnewbie, and clean() deletes those rows before each test. With no after-step, the data of the
 * last test stays until the next run. The first test covers the empty form, a first save and a
 * second save of the same login; the second covers edits with an unchanged and a changed password.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.validation.BindingResult;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;
import org.springframework.web.servlet.view.RedirectView;

import com.melnoto.profiler.web.command.UserAcctCommand;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The user account form: a new user is stored with its MD5 password, group and e-mail subscriber;
 * a taken login name comes back to the form; an edit hashes a changed password only.
 */
public class UserAcctControllerTest {

	private final Controller controller = (Controller) WebAppContext.web().getBean("/UserAcct.do");
	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void clean() {
		jdbc.update("DELETE FROM subscribers WHERE emailAddress = 'newbie@example.com'");
		// usertogroups is cleared through the users row, so it has to run before that row is
		// deleted.
		jdbc.update("DELETE FROM usertogroups WHERE userId IN (SELECT userId FROM users WHERE loginName = 'testnewbie')");
		jdbc.update("DELETE FROM users WHERE loginName = 'testnewbie'");
	}

	private ModelAndView handle(MockHttpServletRequest request) throws Exception {
		// Every request is handled with user 1 in the session.
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		return controller.handleRequest(request, new MockHttpServletResponse());
	}

	/**
	 * Returns a new request on each call, so the duplicate check can post the same login a second
	 * time. accountState createAccount marks a new account, and the dotted names bind to the
	 * command's currentUser.
	 */
	private MockHttpServletRequest create() {
		MockHttpServletRequest post = new MockHttpServletRequest("POST", "/UserAcct.do");
		post.addParameter("accountState", "createAccount");
		post.addParameter("currentUser.id.loginName", "testnewbie");
		post.addParameter("currentUser.userName", "New Bie");
		post.addParameter("currentUser.password", "secret");
		post.addParameter("currentUser.isAdmin", "5");
		post.addParameter("currentUser.startUpScreen", "10");
		post.addParameter("email", "newbie@example.com");
		return post;
	}

	@Test
	public void createsAUserAndRefusesItsLoginNameTwice() throws Exception {
		// INSERT IGNORE keeps the insert from failing when group 7701 is still there from an
		// earlier run; no step in this class deletes it.
		jdbc.update("INSERT IGNORE INTO groups (groupId, groupName) VALUES (7701, 'testgroup')");
		ModelAndView form = handle(new MockHttpServletRequest("GET", "/UserAcct.do"));
		assertEquals("UserAcct", form.getViewName());
		assertEquals("createAccount", ((UserAcctCommand) form.getModel().get("userAcct")).getAccountState());
		assertTrue(!((java.util.List) form.getModel().get("adminOptions")).isEmpty());

		MockHttpServletRequest post = create();
		post.addParameter("selectedUserGroup", "7701");
		ModelAndView saved = handle(post);
		int id = jdbc.queryForInt("SELECT userId FROM users WHERE loginName = 'testnewbie'");
		// The redirect targets the new user's page, so its id must match the one read back from
		// the table.
		assertEquals("UserInfo.do?actionName=showMainPage&UserId=" + id, ((RedirectView) saved.getView()).getUrl());
		// The stored password is the MD5 of the posted plain text.
		assertEquals(SecurityMetaData.md5("secret"), jdbc.queryForObject("SELECT password FROM users WHERE userId = ?", String.class, id));
		assertEquals(1, jdbc.queryForInt("SELECT COUNT(*) FROM usertogroups WHERE userId = ? AND groupId = 7701", id));
		assertEquals(1, jdbc.queryForInt("SELECT COUNT(*) FROM subscribers WHERE userId = ? AND emailAddress = 'newbie@example.com'", id));

		// A second post with the same login returns the form view with one field error on the
		// login name instead of redirecting.
		ModelAndView again = handle(create());
		assertEquals("UserAcct", again.getViewName());
		// Spring keeps the errors under its model key prefix joined with the command name
		// userAcct.
		BindingResult errors = (BindingResult) again.getModel().get(BindingResult.MODEL_KEY_PREFIX + "userAcct");
		assertEquals(1, errors.getFieldErrorCount("currentUser.id.loginName"));
	}

	@Test
	public void anEditHashesOnlyAChangedPassword() throws Exception {
		handle(create());
		int id = jdbc.queryForInt("SELECT userId FROM users WHERE loginName = 'testnewbie'");
		String hash = SecurityMetaData.md5("secret");

		MockHttpServletRequest edit = new MockHttpServletRequest("POST", "/UserAcct.do");
		// This post carries currentUserId and no accountState, and the asserts show it updates the
		// existing row.
		edit.addParameter("currentUserId", String.valueOf(id));
		edit.addParameter("currentUser.userName", "Renamed");
		// Posting the stored hash itself counts as unchanged: the column keeps that value rather
		// than hashing it again.
		edit.addParameter("currentUser.password", hash);
		handle(edit);
		assertEquals("Renamed", jdbc.queryForObject("SELECT userName FROM users WHERE userId = ?", String.class, id));
		assertEquals(hash, jdbc.queryForObject("SELECT password FROM users WHERE userId = ?", String.class, id));

		// The old value is removed first, since addParameter would append a second value under the
		// same name.
		edit.removeParameter("currentUser.password");
		edit.addParameter("currentUser.password", "changed");
		handle(edit);
		assertEquals(SecurityMetaData.md5("changed"), jdbc.queryForObject("SELECT password FROM users WHERE userId = ?", String.class, id));
	}
}
