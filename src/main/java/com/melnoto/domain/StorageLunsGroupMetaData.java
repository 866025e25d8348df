package com.melnoto.domain;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

import com.melnoto.spring.SpringApplicationContext;

/**
 * User defined storage LUN groups (groups of type osRoleGroupTypeLun or holding LUNs) and the current
 * snapshot of the backing storage (BSSD) to storage volume map.
 */
public class StorageLunsGroupMetaData {

	private static final Log LOG = LogFactory.getLog("profiler");

	public static final String LUN_GROUP_TYPE = "osRoleGroupTypeLun";

	/** LUN groups the user may see; a root admin (isAdmin 1) sees all of them. */
	public static List getStorageLunsGroupsForUser(int userId) {
		return SpringApplicationContext.createJdbcTemplate().query(
				"SELECT DISTINCT g.groupId, g.groupName FROM groups g LEFT JOIN usertogroups ug ON ug.groupId = g.groupId "
						+ "WHERE (g.groupType = ? OR g.groupId IN (SELECT a.GroupId FROM luns_allocation a)) AND (ug.userId = ? OR EXISTS (SELECT 1 FROM users u WHERE u.userId = ? AND u.isAdmin = 1)) "
						+ "ORDER BY g.groupName", new Object[] { LUN_GROUP_TYPE, userId, userId }, GroupMetaData.GROUP_MAPPER);
	}

	/** Replaces the current BSSD to volume snapshot with the newest collected rows. */
	public static void updateCurrentSnapshotOfBSSDToVolume() {
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		jdbcTemplate.update("DELETE FROM bssd_to_volume_current");
		int rows = jdbcTemplate.update("INSERT INTO bssd_to_volume_current (DeviceId, Time, bssdId, volumeDeviceId, volumeName) "
				+ "SELECT b.DeviceId, b.Time, b.bssdId, b.volumeDeviceId, b.volumeName FROM bssd_to_volume b "
				+ "WHERE b.Time = (SELECT MAX(t.Time) FROM bssd_to_volume t WHERE t.DeviceId = b.DeviceId)");
		LOG.debug(rows + " BSSD to volume rows current");
	}
}
