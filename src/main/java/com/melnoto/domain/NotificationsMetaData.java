package com.melnoto.domain;

import java.util.Iterator;
import java.util.List;

import com.melnoto.spring.SpringApplicationContext;

/**
 * E-mail subscribers (table subscribers: subscriberId, subscriberName, emailAddress, userId),
 * the addresses reports and notifications can be sent to.
 */
public class NotificationsMetaData {

	public static List getAllSubscriberEmailAddresses() {
		return SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT DISTINCT emailAddress FROM subscribers ORDER BY emailAddress", String.class);
	}

	/** Addresses of the subscribers owned by users of the given groups. */
	public static List getSubscriberEmailAddressesForGroups(List groups) {
		StringBuffer ids = new StringBuffer("-1");
		for (Iterator it = groups.iterator(); it.hasNext();) {
			ids.append(",").append(((Group) it.next()).getGroupId());
		}
		return SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT DISTINCT s.emailAddress FROM subscribers s INNER JOIN usertogroups ug ON ug.userId = s.userId "
						+ "WHERE ug.groupId IN (" + ids + ") ORDER BY s.emailAddress", String.class);
	}

	/** Addresses of the user's own subscribers. */
	public static List<String> getSubscribersForUser(int userId) {
		return SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT emailAddress FROM subscribers WHERE userId = ? ORDER BY emailAddress", new Object[] { userId },
				String.class);
	}
}
