package com.melnoto.profiler.managers;

import com.melnoto.domain.DeviceMetaData;
import com.melnoto.profiler.domain.Groups;
import com.melnoto.profiler.domain.Subscribers;
import com.melnoto.profiler.domain.SubscribersId;
import com.melnoto.profiler.domain.Subscriptions;
import com.melnoto.profiler.domain.SubscriptionsId;
import com.melnoto.profiler.domain.User;
import com.melnoto.profiler.domain.UserId;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.utils.DuplicateException;

import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;

/**
 * Users (users, usertogroups), their e-mail subscribers (subscribers, with an output type of
 * subscriber_output_types), their notification subscriptions (subscriptions, sent to the
 * subscribers of subscription_subscribers, about a device or a device group) and their favourite
 * reports (user_favorite_reports). Roles (users.isAdmin): 1 root administrator, 3 group
 * administrator, 5 user, 6 backup monitor only user, 7 read only administrator.
 */
public class UserManager {

	private static final Log LOG = LogFactory.getLog("profiler");

	/** The columns USER_MAPPER reads, of the users table as alias u. */
	static final String USER_COLUMNS = "SELECT u.userId, u.loginName, u.userName, u.password, u.isAdmin, u.startUpScreen FROM users u ";

	static final RowMapper USER_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			UserId id = new UserId();
			id.setUserId(rs.getInt(1));
			id.setLoginName(rs.getString(2));
			User user = new User();
			user.setId(id);
			user.setUserName(rs.getString(3));
			user.setPassword(rs.getString(4));
			user.setIsAdmin(rs.getInt(5));
			user.setStartUpScreen(rs.getInt(6));
			return user;
		}
	};

	private static final String SUBSCRIBER_COLUMNS = "SELECT s.subscriberId, s.subscriberName, s.emailAddress, s.userId, s.outputId FROM subscribers s ";

	private static final RowMapper SUBSCRIBER_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			SubscribersId id = new SubscribersId();
			id.setSubscriberId(rs.getInt(1));
			id.setSubscriberName(rs.getString(2));
			id.setEmailAddress(rs.getString(3));
			Subscribers s = new Subscribers();
			s.setId(id);
			s.setUserId(rs.getInt(4));
			s.setOutputId(rs.getInt(5));
			return s;
		}
	};

	private static final String GROUP_SELECT = "SELECT g.groupId FROM groups g ";

	private JdbcTemplate jdbcTemplate;

	private GroupsManager groupsManager = new GroupsManager();

	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
		groupsManager.setDataSource(dataSource);
	}

	/* ------------------------------------------------------------ users */

	/**
	 * Null when there is no such user.
	 */
	public User getUserInfo(int userId) {
		return groupsManager.getUserByUserId(userId);
	}

	/**
	 * The users the user may manage: all for a root administrator (isAdmin 1), the members of
	 * the user's groups for a group administrator (3), else the user alone.
	 */
	public List findUsers(int isAdmin, int userId) {
		Integer id = new Integer(userId);
		if (isAdmin == 1)
			return jdbcTemplate.query(USER_COLUMNS + "ORDER BY u.loginName", USER_MAPPER);
		if (isAdmin == 3)
			return jdbcTemplate.query(USER_COLUMNS + "WHERE u.userId = ? OR u.userId IN (SELECT ug.userId FROM usertogroups ug WHERE ug.groupId IN "
					+ "(SELECT groupId FROM usertogroups WHERE userId = ?)) ORDER BY u.loginName", new Object[] { id, id }, USER_MAPPER);
		return jdbcTemplate.query(USER_COLUMNS + "WHERE u.userId = ?", new Object[] { id }, USER_MAPPER);
	}

	public long countUsers(int isAdmin, int userId) {
		return findUsers(isAdmin, userId).size();
	}

	/**
	 * Adds the user (password hashed) with every screen of the GUI, its groups (id strings) and,
	 * when an e-mail address is given, a subscriber of that address.
	 *
	 * @return the new user's id
	 */
	public int addUser(User user, List groupIds, String email) throws DuplicateException, NoSuchAlgorithmException {
		com.melnoto.security.User u = new com.melnoto.security.User(user.getId().getLoginName(), user.getUserName(), user.getPassword(),
				user.getIsAdmin(), user.getStartUpScreen(), 1, 1, 1, 1, 1, 1, 1, 1, 1);
		SecurityMetaData.addUser(u, toArray(groupIds), email);
		user.getId().setUserId(u.getUserId());
		if (email != null && email.trim().length() > 0) {
			Subscribers s = new Subscribers();
			s.getId().setSubscriberName(user.getUserName());
			s.getId().setEmailAddress(email.trim());
			s.setUserId(u.getUserId());
			s.setOutputId(1);
			addSub(s);
		}
		LOG.info("Added user " + u.getLoginName() + " (" + u.getUserId() + ")");
		return u.getUserId();
	}

	/**
	 * Saves the user's name, password (as given), role and startup screen and replaces its groups.
	 */
	public void saveEditUser(User user, List groupIds) throws NoSuchAlgorithmException {
		com.melnoto.security.User u = new com.melnoto.security.User(user.getId().getLoginName(), user.getUserName(), user.getPassword(),
				user.getIsAdmin(), user.getStartUpScreen(), 0, 0, 0, 0, 0, 0, 0, 0, 0);
		u.setUserId(user.getId().getUserId());
		SecurityMetaData.saveEditUser(u, toArray(groupIds));
	}

	/**
	 * Sets the password (stored as its MD5 hash) of the user with the login name.
	 */
	public void updatePassword(String loginName, String password) throws NoSuchAlgorithmException {
		if (jdbcTemplate.update("UPDATE users SET password = ? WHERE loginName = ?", new Object[] { SecurityMetaData.md5(password), loginName }) == 0)
			throw new IllegalArgumentException("No user " + loginName);
	}

	/**
	 * Removes the user with its groups, subscribers, subscriptions and favourite reports.
	 */
	public void deleteUser(int userId) {
		Integer id = new Integer(userId);
		String[] statements = { "DELETE FROM subscription_subscribers WHERE subscriptionId IN (SELECT subscriptionId FROM subscriptions WHERE userId = ?)",
				"DELETE FROM subscription_subscribers WHERE subscriberId IN (SELECT subscriberId FROM subscribers WHERE userId = ?)",
				"DELETE FROM subscriptions WHERE userId = ?", "DELETE FROM subscribers WHERE userId = ?", "DELETE FROM usertogroups WHERE userId = ?",
				"DELETE FROM user_favorite_reports WHERE userId = ?", "DELETE FROM users WHERE userId = ?" };
		for (int i = 0; i < statements.length; i++)
			jdbcTemplate.update(statements[i], new Object[] { id });
		LOG.info("Deleted user " + userId);
	}

	/**
	 * Adds the report to the user's favourites, or removes it when it is one already.
	 */
	public void toggleFavoriteReport(int userId, int reportId) {
		Object[] args = new Object[] { new Integer(userId), new Integer(reportId) };
		if (jdbcTemplate.update("DELETE FROM user_favorite_reports WHERE userId = ? AND reportId = ?", args) == 0)
			jdbcTemplate.update("INSERT INTO user_favorite_reports (userId, reportId) VALUES (?, ?)", args);
	}

	private static String[] toArray(List ids) {
		return ids == null ? new String[0] : (String[]) ids.toArray(new String[ids.size()]);
	}

	/* ------------------------------------------------------------ groups and devices */

	public Groups getGroup(int groupId) {
		return groupsManager.findGroup(groupId);
	}

	/**
	 * Null when there is no group of that name.
	 */
	public Groups getGroup(String groupName) {
		List ids = jdbcTemplate.queryForList(GROUP_SELECT + "WHERE g.groupName = ?", new Object[] { groupName }, Integer.class);
		return ids.isEmpty() ? null : getGroup(((Integer) ids.get(0)).intValue());
	}

	/**
	 * The groups the user belongs to, sub groups included.
	 */
	public List getGroups(int userId) {
		return groups(GROUP_SELECT + "INNER JOIN usertogroups ug ON ug.groupId = g.groupId WHERE ug.userId = ? ORDER BY g.groupName",
				new Object[] { new Integer(userId) });
	}

	/**
	 * Every group and sub group.
	 */
	public List getGroupSubGroups() {
		return groups(GROUP_SELECT + "ORDER BY g.groupName", new Object[0]);
	}

	/**
	 * The groups that are no sub group, less the Unassigned and AllDevices groups.
	 */
	public List loadGroupsSuperId() {
		return groups(GROUP_SELECT + "WHERE (g.SuperGroupId IS NULL OR g.SuperGroupId <= 0) AND (g.groupType IS NULL OR g.groupType <> "
				+ "'osRoleGroupTypeBackupClients') AND g.groupName NOT IN ('Unassigned', 'AllDevices') ORDER BY g.groupName", new Object[0]);
	}

	/**
	 * The groups of the user that are no sub group.
	 */
	public List getGroupsForUser(User user) {
		return groups(GROUP_SELECT + "INNER JOIN usertogroups ug ON ug.groupId = g.groupId WHERE ug.userId = ? AND (g.SuperGroupId IS NULL OR "
				+ "g.SuperGroupId <= 0) AND (g.groupType IS NULL OR "
				+ "g.groupType <> 'osRoleGroupTypeBackupClients') ORDER BY g.groupName", new Object[] { new Integer(user.getId().getUserId()) });
	}

	private List groups(String sql, Object[] args) {
		List groups = new ArrayList();
		for (Iterator it = jdbcTemplate.queryForList(sql, args, Integer.class).iterator(); it.hasNext();)
			groups.add(getGroup(((Integer) it.next()).intValue()));
		return groups;
	}

	/**
	 * The groups less the selected ones.
	 */
	public List updateAllGrp(List groups, List selected) {
		List result = new ArrayList(groups);
		if (selected != null)
			result.removeAll(selected);
		return result;
	}

	/**
	 * The devices the user may see: all for a root administrator, else those of the user's groups.
	 */
	public List getDevicesForUser(User user) {
		return DeviceManager.toDevices(DeviceMetaData.getDevicesForUser(user.getId().getUserId()));
	}

	public List loadDevices(User user) {
		return DeviceManager.toDevices(DeviceMetaData.loadDevices(user.getIsAdmin(), user.getId().getUserId()));
	}

	/* ------------------------------------------------------------ subscribers */

	public List getSubscribers(int userId) {
		return jdbcTemplate.query(SUBSCRIBER_COLUMNS + "WHERE s.userId = ? ORDER BY s.subscriberName", new Object[] { new Integer(userId) },
				SUBSCRIBER_MAPPER);
	}

	public List getSubscribersForUser(int userId) {
		return getSubscribers(userId);
	}

	public List getSubscriberBySubId(int subscriberId) {
		return jdbcTemplate.query(SUBSCRIBER_COLUMNS + "WHERE s.subscriberId = ?", new Object[] { new Integer(subscriberId) }, SUBSCRIBER_MAPPER);
	}

	/**
	 * The output types (rows of outputId, outputName): all for an id of -1, else that one.
	 */
	public List getOutputTypes(int outputId) {
		return jdbcTemplate.queryForList("SELECT outputId, outputName FROM subscriber_output_types WHERE ? = -1 OR outputId = ? ORDER BY outputId",
				new Object[] { new Integer(outputId), new Integer(outputId) });
	}

	/**
	 * Subscriber id to the name of its output type; empty for no subscribers (null).
	 */
	public Map getOutputTypeStrMap(List subscribers) {
		Map names = new HashMap();
		for (Iterator it = getOutputTypes(-1).iterator(); it.hasNext();) {
			Map row = (Map) it.next();
			names.put(new Integer(((Number) row.get("outputId")).intValue()), row.get("outputName"));
		}
		Map result = new LinkedHashMap();
		for (Iterator it = subscribers == null ? new ArrayList().iterator() : subscribers.iterator(); it.hasNext();) {
			Subscribers s = (Subscribers) it.next();
			result.put(new Integer(s.getId().getSubscriberId()), names.get(new Integer(s.getOutputId())));
		}
		return result;
	}

	/**
	 * Removes the selected subscribers from all of them; returns the output types of those left.
	 */
	public Map updateAllSub(List subscribers, List selected) {
		Set ids = new HashSet();
		for (Iterator it = selected == null ? new ArrayList().iterator() : selected.iterator(); it.hasNext();)
			ids.add(new Integer(((Subscribers) it.next()).getId().getSubscriberId()));
		for (Iterator it = subscribers.iterator(); it.hasNext();)
			if (ids.contains(new Integer(((Subscribers) it.next()).getId().getSubscriberId())))
				it.remove();
		return getOutputTypeStrMap(subscribers);
	}

	private void checkDuplicateSub(Subscribers sub, int subscriberId) throws DuplicateException {
		if (jdbcTemplate.queryForInt("SELECT COUNT(*) FROM subscribers WHERE userId = ? AND emailAddress = ? AND subscriberId <> ?", new Object[] {
				new Integer(sub.getUserId()), sub.getId().getEmailAddress(), new Integer(subscriberId) }) > 0)
			throw new DuplicateException("A subscriber with the e-mail address " + sub.getId().getEmailAddress() + " already exists");
	}

	/**
	 * Adds the subscriber; a user has each e-mail address once.
	 */
	public void addSub(Subscribers sub) throws DuplicateException {
		checkDuplicateSub(sub, -1);
		jdbcTemplate.update("INSERT INTO subscribers (subscriberName, emailAddress, userId, outputId) VALUES (?, ?, ?, ?)", new Object[] {
				sub.getId().getSubscriberName(), sub.getId().getEmailAddress(), new Integer(sub.getUserId()), new Integer(sub.getOutputId()) });
	}

	/**
	 * Saves the subscriber (new values) in place of the old one.
	 */
	public void editSub(Subscribers sub, Subscribers oldSub) throws DuplicateException {
		int id = oldSub.getId().getSubscriberId();
		checkDuplicateSub(sub, id);
		jdbcTemplate.update("UPDATE subscribers SET subscriberName = ?, emailAddress = ?, outputId = ? WHERE subscriberId = ?", new Object[] {
				sub.getId().getSubscriberName(), sub.getId().getEmailAddress(), new Integer(sub.getOutputId()), new Integer(id) });
	}

	public void deleteSubscriber(int subscriberId) {
		jdbcTemplate.update("DELETE FROM subscription_subscribers WHERE subscriberId = ?", new Object[] { new Integer(subscriberId) });
		jdbcTemplate.update("DELETE FROM subscribers WHERE subscriberId = ?", new Object[] { new Integer(subscriberId) });
	}

	/* ------------------------------------------------------------ subscriptions */

	/**
	 * "subscriptions": the user's subscriptions; per subscription id, "email": its subscribers'
	 * addresses, "device": the host name of its device, "groups": the name of its group.
	 */
	public Map getAllDeviceSubscriptionsForUser(int userId) {
		return subscriptionInfo("s.userId = ?", userId);
	}

	/**
	 * As getAllDeviceSubscriptionsForUser, for the one subscription.
	 */
	public Map getSubscriptionInfo(int subscriptionId) {
		return subscriptionInfo("s.subscriptionId = ?", subscriptionId);
	}

	private Map subscriptionInfo(String where, int arg) {
		final List subscriptions = new ArrayList();
		final Map email = new LinkedHashMap();
		final Map device = new LinkedHashMap();
		final Map groups = new LinkedHashMap();
		jdbcTemplate.query("SELECT s.subscriptionId, s.userId, d.DeviceHostName, g.groupName, (SELECT GROUP_CONCAT(b.emailAddress ORDER BY b.emailAddress "
				+ "SEPARATOR ', ') FROM subscription_subscribers ss INNER JOIN subscribers b ON b.subscriberId = ss.subscriberId WHERE ss.subscriptionId = "
				+ "s.subscriptionId), s.deviceId, s.groupId FROM subscriptions s LEFT JOIN devices d ON d.DeviceId = s.deviceId LEFT JOIN groups g ON g.groupId = s.groupId WHERE "
				+ where + " ORDER BY s.subscriptionId", new Object[] { new Integer(arg) }, new RowCallbackHandler() {
			public void processRow(ResultSet rs) throws SQLException {
				Integer id = new Integer(rs.getInt(1));
				Subscriptions s = new Subscriptions();
				s.getId().setSubscriptionId(id.intValue());
				s.getId().setUserId(rs.getInt(2));
				s.setDeviceId(rs.getInt(6));
				s.setGroupId(rs.getInt(7));
				subscriptions.add(s);
				email.put(id, rs.getString(5));
				if (rs.getString(3) != null)
					device.put(id, rs.getString(3));
				if (rs.getString(4) != null)
					groups.put(id, rs.getString(4));
			}
		});
		Map result = new HashMap();
		result.put("subscriptions", subscriptions);
		result.put("email", email);
		result.put("device", device);
		result.put("groups", groups);
		return result;
	}

	public List getSelectedSubscribers(int subscriptionId) {
		return jdbcTemplate.query(SUBSCRIBER_COLUMNS + "INNER JOIN subscription_subscribers ss ON ss.subscriberId = s.subscriberId "
				+ "WHERE ss.subscriptionId = ? ORDER BY s.subscriberName", new Object[] { new Integer(subscriptionId) }, SUBSCRIBER_MAPPER);
	}

	/**
	 * Adds the subscription of its user for the subscribers (id strings).
	 */
	public void addSubscription(String[] subscriberIds, Subscriptions subscription) throws DuplicateException {
		checkDuplicateSubscription(-1, subscription, subscriberIds);
		jdbcTemplate.update("INSERT INTO subscriptions (userId, deviceId, groupId) VALUES (?, ?, ?)", new Object[] { new Integer(subscription.getId().getUserId()),
				new Integer(subscription.getDeviceId()), new Integer(subscription.getGroupId()) });
		int id = jdbcTemplate.queryForInt("SELECT MAX(subscriptionId) FROM subscriptions WHERE userId = ?", new Object[] { new Integer(
				subscription.getId().getUserId()) });
		subscription.getId().setSubscriptionId(id);
		saveSubscribers(id, subscriberIds);
	}

	/**
	 * Replaces the subscribers of the subscription.
	 */
	public void editSubscription(int subscriptionId, String[] subscriberIds, Subscriptions subscription) throws DuplicateException {
		checkDuplicateSubscription(subscriptionId, subscription, subscriberIds);
		jdbcTemplate.update("UPDATE subscriptions SET deviceId = ?, groupId = ? WHERE subscriptionId = ?", new Object[] {
				new Integer(subscription.getDeviceId()), new Integer(subscription.getGroupId()), new Integer(subscriptionId) });
		saveSubscribers(subscriptionId, subscriberIds);
	}

	public void deleteSubscription(int subscriptionId) {
		jdbcTemplate.update("DELETE FROM subscription_subscribers WHERE subscriptionId = ?", new Object[] { new Integer(subscriptionId) });
		jdbcTemplate.update("DELETE FROM subscriptions WHERE subscriptionId = ?", new Object[] { new Integer(subscriptionId) });
	}

	private void saveSubscribers(int subscriptionId, String[] subscriberIds) {
		jdbcTemplate.update("DELETE FROM subscription_subscribers WHERE subscriptionId = ?", new Object[] { new Integer(subscriptionId) });
		for (int i = 0; subscriberIds != null && i < subscriberIds.length; i++)
			jdbcTemplate.update("INSERT IGNORE INTO subscription_subscribers (subscriptionId, subscriberId) VALUES (?, ?)", new Object[] {
					new Integer(subscriptionId), Integer.valueOf(subscriberIds[i].trim()) });
	}

	/**
	 * A user's subscriptions of the same device or group must differ in their subscribers.
	 */
	private void checkDuplicateSubscription(int subscriptionId, Subscriptions subscription, String[] subscriberIds) throws DuplicateException {
		List ids = new ArrayList();
		for (int i = 0; subscriberIds != null && i < subscriberIds.length; i++)
			ids.add(Integer.valueOf(subscriberIds[i].trim()));
		java.util.Collections.sort(ids);
		StringBuffer key = new StringBuffer();
		for (Iterator it = ids.iterator(); it.hasNext();)
			key.append(key.length() == 0 ? "" : ",").append(it.next());
		if (jdbcTemplate.queryForInt("SELECT COUNT(*) FROM (SELECT s.subscriptionId, COALESCE(GROUP_CONCAT(ss.subscriberId ORDER BY ss.subscriberId), '') "
				+ "AS ids FROM subscriptions s LEFT JOIN subscription_subscribers ss ON ss.subscriptionId = s.subscriptionId WHERE s.userId = ? "
				+ "AND s.subscriptionId <> ? AND s.deviceId = ? AND s.groupId = ? GROUP BY s.subscriptionId) x WHERE x.ids = ?", new Object[] {
				new Integer(subscription.getId().getUserId()), new Integer(subscriptionId), new Integer(subscription.getDeviceId()),
				new Integer(subscription.getGroupId()), key.toString() }) > 0)
			throw new DuplicateException("A subscription for these subscribers already exists");
	}
}
