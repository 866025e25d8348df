package com.melnoto.security;

import com.melnoto.domain.Group;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.ByteUtils;
import com.melnoto.utils.DuplicateException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Users, their groups and failed login attempts. Passwords are stored as MD5 hex strings.
 */
public class SecurityMetaData {

	private static final String DEFAULT_ADMIN_PASSWORD = "admin";

	private static final RowMapper<User> USER_MAPPER = new RowMapper<User>() {
		public User mapRow(ResultSet rs, int rowNum) throws SQLException {
			User user = new User(rs.getString("loginName"), rs.getString("userName"), rs.getString("password"),
					rs.getInt("isAdmin"), rs.getInt("startUpScreen"), rs.getInt("enterpriseReports"),
					rs.getInt("host"), rs.getInt("san"), rs.getInt("backup"), rs.getInt("app"),
					rs.getInt("storageGroups"), rs.getInt("lunGroups"), rs.getInt("virtualizationCenter"),
					rs.getInt("managementReports"));
			user.setUserId(rs.getInt("userId"));
			return user;
		}
	};

	public static String md5(String text) throws NoSuchAlgorithmException {
		return ByteUtils.createHexString(MessageDigest.getInstance("MD5").digest(text.getBytes()));
	}

	/**
	 * @return the user whose login name and password match, null otherwise; a hashed password
	 *         is compared as it is
	 */
	public static User checkLogin(String loginName, String password, boolean hashed) throws NoSuchAlgorithmException {
		if (loginName == null || loginName.length() == 0 || password == null) {
			return null;
		}
		List<User> users = SpringApplicationContext.createJdbcTemplate().query(
				"SELECT * FROM users WHERE loginName = ? AND password = ?", USER_MAPPER, loginName,
				hashed ? password : md5(password));
		return users.isEmpty() ? null : users.get(0);
	}

	/**
	 * @return true while the admin user still has the password the server ships with
	 */
	public static boolean isDefaultPasswordForAdmin() throws NoSuchAlgorithmException {
		return SpringApplicationContext.createJdbcTemplate().queryForInt(
				"SELECT COUNT(*) FROM users WHERE loginName = 'admin' AND password = ?", md5(DEFAULT_ADMIN_PASSWORD)) > 0;
	}

	/**
	 * @return the id of the user with this login name, 0 when there is none
	 */
	public static int getUserId(String loginName) {
		List<Integer> ids = SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT userId FROM users WHERE loginName = ?", Integer.class, loginName);
		return ids.isEmpty() ? 0 : ids.get(0).intValue();
	}

	/**
	 * @return the user, null when there is none with this id
	 */
	public static User getUser(int userId) {
		List<User> users = SpringApplicationContext.createJdbcTemplate().query(
				"SELECT * FROM users WHERE userId = ?", USER_MAPPER, userId);
		return users.isEmpty() ? null : users.get(0);
	}

	/**
	 * @return the groups the user belongs to
	 */
	public static List<Group> getGroups(int userId) {
		return SpringApplicationContext.createJdbcTemplate().query(
				"SELECT g.groupId, g.groupName FROM usertogroups ug INNER JOIN groups g ON g.groupId = ug.groupId"
						+ " WHERE ug.userId = ? ORDER BY g.groupName", new RowMapper<Group>() {
					public Group mapRow(ResultSet rs, int rowNum) throws SQLException {
						return new Group(rs.getInt("groupId"), rs.getString("groupName"));
					}
				}, userId);
	}

	/**
	 * Adds the user with the MD5 hash of its password, its groups and e-mail address.
	 */
	public static void addUser(User user, String[] groupIds, String email) throws DuplicateException,
			NoSuchAlgorithmException {
		if (getUserId(user.getLoginName()) != 0) {
			throw new DuplicateException("User " + user.getLoginName() + " already exists");
		}
		SpringApplicationContext.createJdbcTemplate().update(
				"INSERT INTO users (loginName, userName, password, email, isAdmin, startUpScreen, enterpriseReports, host,"
						+ " san, backup, app, storageGroups, lunGroups, virtualizationCenter, managementReports)"
						+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", user.getLoginName(),
				user.getUserName(), md5(user.getPassword()), email, user.getIsAdmin(), user.getStartUpScreen(),
				user.getEnterpriseReports(), user.getHost(), user.getSan(), user.getBackup(), user.getApp(),
				user.getStorageGroups(), user.getLUNGroups(), user.getVirtualizationCenter(),
				user.getManagementReports());
		user.setUserId(getUserId(user.getLoginName()));
		saveGroups(user.getUserId(), groupIds);
	}

	/**
	 * Saves the user's name, password (as given) and role, and replaces its groups.
	 */
	public static void saveEditUser(User user, String[] groupIds) throws NoSuchAlgorithmException {
		SpringApplicationContext.createJdbcTemplate().update(
				"UPDATE users SET userName = ?, password = ?, isAdmin = ?, startUpScreen = ? WHERE userId = ?",
				user.getUserName(), user.getPassword(), user.getIsAdmin(), user.getStartUpScreen(), user.getUserId());
		saveGroups(user.getUserId(), groupIds);
	}

	private static void saveGroups(int userId, String[] groupIds) {
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		jdbcTemplate.update("DELETE FROM usertogroups WHERE userId = ?", userId);
		for (String groupId : groupIds) {
			jdbcTemplate.update("INSERT INTO usertogroups (userId, groupId) VALUES (?, ?)", userId,
					Integer.parseInt(groupId));
		}
	}

	/**
	 * Records a failed login attempt.
	 */
	public static void addLogin(Loginattempt attempt) {
		SpringApplicationContext.createJdbcTemplate().update(
				"INSERT INTO loginattempts (attemptTime, loginName, password) VALUES (?, ?, ?)",
				attempt.getAttemptTime(), attempt.getLoginName(), attempt.getPassword());
	}

	/**
	 * @return the user, null when there is none with this id
	 */
	public static User getUserInfo(int userId) {
		return getUser(userId);
	}

	/**
	 * @return the user whose login name and (plain) password match, null otherwise
	 */
	public static User checkLogin(String loginName, String password) throws NoSuchAlgorithmException {
		return checkLogin(loginName, password, false);
	}
}
