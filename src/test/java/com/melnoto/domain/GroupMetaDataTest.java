/*
 * Checks which groups GroupMetaData returns for a plain member and for user 1, who sees every
 * group. The setup seeds four groups: A is untyped, B holds backup servers, "sub" holds backup
 * clients under A, and "ports" holds FC port groups. It also adds one member of A and a Linux
 * device in A plus a Windows device in B. The results are filtered down to the seeded names, so
 * groups already in the shared database do not change the expected lists.
 */
package com.melnoto.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.melnoto.support.WebAppContext;

/**
 * A user's groups are those it belongs to, a root administrator's all of them; backup client sub
 * groups come with the groups above them; group types pick the dashboards' groups.
 */
public class GroupMetaDataTest {

	/**
	 * Non-root user (isAdmin 5) whose only group is A.
	 */
	private static final int VIEWER = 345203;

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void setUp() {
		// Removes leftovers first, so the fixed ids can be inserted again.
		tearDown();
		jdbc.update("INSERT INTO groups (groupId, groupName, groupType, SuperGroupId) VALUES (345111, 'test gm A', NULL, NULL),"
				+ " (345112, 'test gm B', 'osRoleGroupTypeBackupServers', NULL), (345113, 'test gm sub', 'osRoleGroupTypeBackupClients', 345111),"
				+ " (345114, 'test gm ports', 'osRoleGroupTypeFcPortGroups', NULL)");
		jdbc.update("INSERT INTO users (userId, loginName, isAdmin) VALUES (345203, 'testmember', 5)");
		jdbc.update("INSERT INTO usertogroups (userId, groupId) VALUES (345203, 345111)");
		jdbc.update("INSERT INTO devices (DeviceId, DeviceHostName, HostOS) VALUES (345021, 'test-gm-linux', 'Linux'), (345022, 'test-gm-win', 'Windows')");
		jdbc.update("INSERT INTO devicetogroups (DeviceId, GroupId) VALUES (345021, 345111), (345022, 345112)");
	}

	@After
	public void tearDown() {
		// Link rows go before the groups, users and devices they refer to.
		jdbc.update("DELETE FROM devicetogroups WHERE GroupId BETWEEN 345111 AND 345114");
		jdbc.update("DELETE FROM usertogroups WHERE userId = 345203");
		jdbc.update("DELETE FROM users WHERE userId = 345203");
		jdbc.update("DELETE FROM groups WHERE groupId BETWEEN 345111 AND 345114");
		jdbc.update("DELETE FROM devices WHERE DeviceId IN (345021, 345022)");
	}

	/**
	 * Keeps only the names starting with "test gm", in the order the call returned them.
	 */
	private static List<String> names(List<?> groups) {
		List<String> names = new ArrayList<String>();
		for (Object g : groups)
			if (((Group) g).getGroupName().startsWith("test gm"))
				names.add(((Group) g).getGroupName());
		return names;
	}

	@Test
	public void findsTheGroupsOfAUserOrOfEveryone() {
		assertEquals(Arrays.asList("test gm A"), names(GroupMetaData.getGroupsForUser(VIEWER)));
		assertEquals(Arrays.asList("test gm A", "test gm B", "test gm ports"), names(GroupMetaData.getGroupsForUser(1)));
		// The member gets "sub" because its SuperGroupId is A, a group the member belongs to.
		assertEquals(Arrays.asList("test gm sub"), names(GroupMetaData.getSubGroupsForUser(VIEWER)));
		// A is untyped, so the member has no backup dashboard group. User 1 gets only B, the
		// backup servers group.
		assertEquals(Arrays.asList(), names(GroupMetaData.getGroupsForUserForBackupDashBoard(VIEWER)));
		assertEquals(Arrays.asList("test gm B"), names(GroupMetaData.getGroupsForUserForBackupDashBoard(1)));
		// The member's only group, A, is not a port group.
		assertFalse(GroupMetaData.isUserInPortGroups(VIEWER));
		assertEquals(Arrays.asList("test gm ports"), names(GroupMetaData.getPortGroupsForUser(1)));

		List<Integer> devices = Arrays.asList(345021, 345022);
		List<String> both = Arrays.asList("Linux", "Windows");
		// The member sees only A, although device 345022 is in B.
		assertEquals(Arrays.asList("test gm A"), names(GroupMetaData.getGroupsForDevices(devices, VIEWER, both)));
		assertEquals(Arrays.asList("test gm A", "test gm B"), names(GroupMetaData.getGroupsForDevices(devices, 1, both)));
		// Passing the single OS "Windows" leaves only the Windows device, so only B remains.
		assertEquals(Arrays.asList("test gm B"), names(GroupMetaData.getGroupsForDevices(devices, 1, "Windows")));
	}
}
