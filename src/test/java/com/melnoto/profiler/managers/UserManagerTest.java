/*
 * Seeds three groups, one of them a backup client sub group, and three users. It checks the user
 * list page for each viewer and the userManager bean's group, user and favourite lookups. setUp
 * runs tearDown first, which clears favourites, memberships, users and groups in the fixed id
 * ranges.
 */
package com.melnoto.profiler.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.profiler.domain.Groups;
import com.melnoto.profiler.domain.User;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.support.WebAppContext;

/**
 * A group administrator manages the users of its groups, a user only itself; a user's groups are
 * looked up with or without its backup client sub groups.
 */
public class UserManagerTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void setUp() {
		tearDown();
		jdbc.update("INSERT INTO groups (groupId, groupName, groupType) VALUES (345121, 'test um A', NULL), (345122, 'test um B', NULL),"
				+ " (345123, 'test um sub', 'osRoleGroupTypeBackupClients')");
		jdbc.update("INSERT INTO users (userId, loginName, isAdmin) VALUES (345204, 'testgadmin', 3), (345205, 'testmember', 5), (345206, 'testoutsider', 5)");
		// 345204 is in A and in the sub group, 345205 in A only, and 345206 in B only.
		jdbc.update("INSERT INTO usertogroups (userId, groupId) VALUES (345204, 345121), (345204, 345123), (345205, 345121), (345206, 345122)");
	}

	@After
	public void tearDown() {
		// Favourite rows the toggle check creates are cleared along with the users.
		jdbc.update("DELETE FROM user_favorite_reports WHERE userId BETWEEN 345204 AND 345206");
		jdbc.update("DELETE FROM usertogroups WHERE userId BETWEEN 345204 AND 345206");
		jdbc.update("DELETE FROM users WHERE userId BETWEEN 345204 AND 345206");
		jdbc.update("DELETE FROM groups WHERE groupId BETWEEN 345121 AND 345123");
	}

	/**
	 * Returns the login names from the model's allUsers list in the order the controller gives
	 * them.
	 */
	private static List<String> userList(int userId) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/UserList.do");
		request.addParameter("actionName", "showMainPage");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(userId));
		List<?> users = (List<?>) ((Controller) WebAppContext.web().getBean("/UserList.do")).handleRequest(request, new MockHttpServletResponse())
				.getModel().get("allUsers");
		List<String> logins = new ArrayList<String>();
		for (Object u : users)
			logins.add(((User) u).getId().getLoginName());
		return logins;
	}

	private static List<String> names(List<?> groups) {
		List<String> names = new ArrayList<String>();
		for (Object g : groups)
			names.add(((Groups) g).getGroupName());
		return names;
	}

	@Test
	public void findsTheUsersAndGroupsAUserMayManage() throws Exception {
		// 345204 sees itself and 345205, who share group A, but not 345206; 345205 sees only
		// itself.
		assertEquals(Arrays.asList("testgadmin", "testmember"), userList(345204));
		assertEquals(Arrays.asList("testmember"), userList(345205));
		// containsAll is used because user 1's list also holds the other users in the database.
		assertEquals(true, userList(1).containsAll(Arrays.asList("testgadmin", "testmember", "testoutsider")));

		UserManager manager = (UserManager) SpringApplicationContext.getBean("userManager");
		User gadmin = manager.getUserInfo(345204);
		// getGroupsForUser leaves out the backup client sub group that getGroups(345204) includes.
		assertEquals(Arrays.asList("test um A"), names(manager.getGroupsForUser(gadmin)));
		assertEquals(Arrays.asList("test um A", "test um sub"), names(manager.getGroups(345204)));
		assertEquals(Integer.valueOf(345122), manager.getGroup("test um B").getGroupId());
		// An unknown group name and an unknown user id both give null.
		assertNull(manager.getGroup("test um none"));
		assertNull(manager.getUserInfo(345299));

		// The first toggle adds the favourite and the second removes it; the last count spans all
		// reports of 345205, so no other row was left.
		manager.toggleFavoriteReport(345205, 7);
		assertEquals(1, jdbc.queryForInt("SELECT COUNT(*) FROM user_favorite_reports WHERE userId = 345205 AND reportId = 7"));
		manager.toggleFavoriteReport(345205, 7);
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM user_favorite_reports WHERE userId = 345205"));
	}
}
