/*
 * Reads and writes the monitor's site, device, contact and department rows through a Spring
 * JdbcTemplate, and sends a device's mode to the site's first address. Each entity type pairs a
 * fixed column list (a *_SELECT string) with a row mapper that reads those columns by position,
 * and orderBy takes the allowed sort columns from the same strings. Each save chooses insert or
 * update from the id, binding parameters in column order and appending the key last for an update.
 * Saving the site re-reads it and replaces the copy held by XiotechMonitorSiteSingleton, which
 * sendHeartBeatMessage reads.
 */
package com.melnoto.domain.xiotechMonitor;

import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Stores the Xiotech monitor site, devices, contacts and departments, and tells the heartbeat
 * server about device mode changes.
 */
public class XiotechMonitorMetaData {

	/**
	 * The mappers below read these columns by position, and orderBy parses these strings. Each
	 * must keep the form "SELECT a, b, ... FROM table" with ", " separators, and reordering its
	 * columns means changing the matching mapper.
	 */
	private static final String DEVICE_SELECT = "SELECT DeviceId, XiotechId, HostDeviceId, Name, IpAddress, Type, DepartmentId, ContactId, Mode FROM xiotech_monitor_devices";
	private static final String CONTACT_SELECT = "SELECT ContactId, XiotechId, Name, Page, Phone, Email, Note FROM xiotech_monitor_contacts";
	private static final String DEPARTMENT_SELECT = "SELECT DepartmentId, XiotechId, Name, ContactId, Mode FROM xiotech_monitor_departments";

	/**
	 * Reads by 1-based position in DEVICE_SELECT order, so position 2 is the long XiotechId and
	 * positions 7 to 9 are DepartmentId, ContactId and Mode.
	 */
	private static final RowMapper DEVICE_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			return new XiotechMonitorDevice(rs.getInt(1), rs.getLong(2), rs.getInt(3), rs.getString(4), rs.getString(5),
					rs.getString(6), rs.getInt(7), rs.getInt(8), rs.getInt(9));
		}
	};

	/**
	 * Position 2 is the long XiotechId, and positions 3 to 7 are the strings Name, Page, Phone,
	 * Email and Note, in CONTACT_SELECT order.
	 */
	private static final RowMapper CONTACT_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			return new XiotechMonitorContact(rs.getInt(1), rs.getLong(2), rs.getString(3), rs.getString(4), rs.getString(5),
					rs.getString(6), rs.getString(7));
		}
	};

	/**
	 * Reads in DEPARTMENT_SELECT order, with ContactId at position 4 and Mode at position 5.
	 */
	private static final RowMapper DEPARTMENT_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			return new XiotechMonitorDepartment(rs.getInt(1), rs.getLong(2), rs.getString(3), rs.getInt(4), rs.getInt(5));
		}
	};

	public static List getAllDevices(String sortField, String sortDirection) {
		// An unknown or null sortField sorts by Name, and the order is ascending unless the
		// direction is DESC.
		return jdbc().query(DEVICE_SELECT + orderBy(DEVICE_SELECT, sortField, sortDirection), DEVICE_MAPPER);
	}

	public static List getDevicesForDepartment(int departmentId, String sortField, String sortDirection) {
		// The WHERE clause must come before the ORDER BY that orderBy returns, or the SQL is
		// invalid.
		return jdbc().query(DEVICE_SELECT + " WHERE DepartmentId = ?" + orderBy(DEVICE_SELECT, sortField, sortDirection),
				new Object[] {new Integer(departmentId)}, DEVICE_MAPPER);
	}

	public static XiotechMonitorDevice getDevice(int deviceId) {
		List rows = jdbc().query(DEVICE_SELECT + " WHERE DeviceId = ?", new Object[] {new Integer(deviceId)}, DEVICE_MAPPER);
		// Returns the first matching row, or null when no row matches.
		return rows.isEmpty() ? null : (XiotechMonitorDevice) rows.get(0);
	}

	public static List getAllContacts() {
		// Null sort arguments make orderBy fall back to Name ascending.
		return getAllContacts(null, null);
	}

	public static List getAllContacts(String sortField, String sortDirection) {
		return jdbc().query(CONTACT_SELECT + orderBy(CONTACT_SELECT, sortField, sortDirection), CONTACT_MAPPER);
	}

	/**
	 * @return the contact, or null when there is none with the id
	 */
	public static XiotechMonitorContact getContact(int contactId) {
		List rows = jdbc().query(CONTACT_SELECT + " WHERE ContactId = ?", new Object[] {new Integer(contactId)}, CONTACT_MAPPER);
		return rows.isEmpty() ? null : (XiotechMonitorContact) rows.get(0);
	}

	public static List getAllDepartments() {
		return getAllDepartments(null, null);
	}

	public static List getAllDepartments(String sortField, String sortDirection) {
		return jdbc().query(DEPARTMENT_SELECT + orderBy(DEPARTMENT_SELECT, sortField, sortDirection), DEPARTMENT_MAPPER);
	}

	public static XiotechMonitorDepartment getDepartment(int departmentId) {
		List rows = jdbc().query(DEPARTMENT_SELECT + " WHERE DepartmentId = ?", new Object[] {new Integer(departmentId)},
				DEPARTMENT_MAPPER);
		return rows.isEmpty() ? null : (XiotechMonitorDepartment) rows.get(0);
	}

	/**
	 * @return the monitoring modes a device or department can be set to, as rows (Mode, Name, IntervalMinutes)
	 */
	public static List getAllModeIntervals() {
		// queryForList returns each row as a map from column name to value, not as a mapped
		// object.
		return jdbc().queryForList("SELECT Mode, Name, IntervalMinutes FROM xiotech_monitor_mode_intervals ORDER BY Mode");
	}

	/**
	 * @return the saved site, or null when none is saved
	 */
	public static XiotechMonitorSite getSite() {
		// Reads only the row with the lowest SiteId, so any other site rows are never returned.
		List rows = jdbc().query("SELECT SiteId, XiotechId, Name, IpOne, IpTwo, IpThree, ContactId FROM xiotech_monitor_site ORDER BY SiteId LIMIT 1",
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						return new XiotechMonitorSite(rs.getInt(1), rs.getLong(2), rs.getString(3), rs.getString(4), rs.getString(5),
								rs.getString(6), rs.getInt(7));
					}
				});
		return rows.isEmpty() ? null : (XiotechMonitorSite) rows.get(0);
	}

	/**
	 * Saves the site in place of the existing one (inserts it when there is none) and makes it the current site.
	 */
	public static void saveSite(XiotechMonitorSite site, XiotechMonitorSite existingSite) {
		// The parameters follow both the INSERT column list and the UPDATE SET list. The update
		// adds the existing SiteId as its last parameter.
		Object[] values = {new Long(site.getXiotechId()), site.getName(), site.getIpOne(), site.getIpTwo(), site.getIpThree(),
				new Integer(site.getContactId())};
		if (existingSite == null) {
			jdbc().update("INSERT INTO xiotech_monitor_site (XiotechId, Name, IpOne, IpTwo, IpThree, ContactId) VALUES (?, ?, ?, ?, ?, ?)", values);
		} else {
			// The row updated is the one with existingSite's SiteId, not site's, so the site
			// passed in need not carry an id.
			jdbc().update("UPDATE xiotech_monitor_site SET XiotechId = ?, Name = ?, IpOne = ?, IpTwo = ?, IpThree = ?, ContactId = ? WHERE SiteId = ?",
					append(values, new Integer(existingSite.getSiteId())));
		}
		// Re-reading after the write puts the stored row in the cache, including the SiteId the
		// database assigned on insert. Without it the singleton would keep serving the old site.
		XiotechMonitorSiteSingleton.setSite(getSite());
	}

	/**
	 * Inserts a device with id 0 or below, else updates it.
	 */
	public static void saveDevice(XiotechMonitorDevice device) {
		Object[] values = {new Long(device.getXiotechId()), new Integer(device.getHostDeviceId()), device.getName(),
				device.getIpAddress(), device.getType(), new Integer(device.getDepartmentId()), new Integer(device.getContactId()),
				new Integer(device.getMode())};
		// For example, a device built with id 0 is inserted, while id 5 updates the row WHERE
		// DeviceId = 5.
		if (device.getDeviceId() <= 0) {
			jdbc().update("INSERT INTO xiotech_monitor_devices (XiotechId, HostDeviceId, Name, IpAddress, Type, DepartmentId, ContactId, Mode) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", values);
		} else {
			jdbc().update("UPDATE xiotech_monitor_devices SET XiotechId = ?, HostDeviceId = ?, Name = ?, IpAddress = ?, Type = ?, DepartmentId = ?, ContactId = ?, Mode = ? WHERE DeviceId = ?",
					append(values, new Integer(device.getDeviceId())));
		}
	}

	/**
	 * Inserts a contact with id 0 or below, else updates it.
	 */
	public static void saveContact(XiotechMonitorContact contact) {
		Object[] values = {new Long(contact.getXiotechId()), contact.getName(), contact.getPage(), contact.getPhone(),
				contact.getEmail(), contact.getNote()};
		if (contact.getContactId() <= 0) {
			jdbc().update("INSERT INTO xiotech_monitor_contacts (XiotechId, Name, Page, Phone, Email, Note) VALUES (?, ?, ?, ?, ?, ?)", values);
		} else {
			jdbc().update("UPDATE xiotech_monitor_contacts SET XiotechId = ?, Name = ?, Page = ?, Phone = ?, Email = ?, Note = ? WHERE ContactId = ?",
					append(values, new Integer(contact.getContactId())));
		}
	}

	/**
	 * Inserts a department with id 0 or below, else updates it.
	 */
	public static void saveDepartment(XiotechMonitorDepartment department) {
		Object[] values = {new Long(department.getXiotechId()), department.getName(), new Integer(department.getContactId()),
				new Integer(department.getMode())};
		if (department.getDepartmentId() <= 0) {
			jdbc().update("INSERT INTO xiotech_monitor_departments (XiotechId, Name, ContactId, Mode) VALUES (?, ?, ?, ?)", values);
		} else {
			jdbc().update("UPDATE xiotech_monitor_departments SET XiotechId = ?, Name = ?, ContactId = ?, Mode = ? WHERE DepartmentId = ?",
					append(values, new Integer(department.getDepartmentId())));
		}
	}

	/**
	 * Tells the heartbeat server of the site the device's current mode.
	 */
	public static void sendHeartBeatMessage(XiotechMonitorDevice device) throws XiotechMonitorException,
			HeartbeatServerDownException, IncompleteConfigException {
		// The singleton loads the site from the database on first use, so this also fails when no
		// site row is stored.
		XiotechMonitorSite site = XiotechMonitorSiteSingleton.getSite();
		if (site == null) {
			throw new IncompleteConfigException("No Xiotech monitor site is configured.");
		}
		// The message goes only to ipOne, as alternating name/value strings. For example,
		// XiotechId 42 in mode 2 sends {"id", "42", "mode", "2"}.
		XiotechMonitorItem.send(site.getIpOne(), "mode", new String[] {"id", String.valueOf(device.getXiotechId()),
				"mode", String.valueOf(device.getMode())});
	}

	/**
	 * @return an ORDER BY on the selected column named like sortField (any case), by Name when none is
	 */
	private static String orderBy(String select, String sortField, String sortDirection) {
		// Name is the fallback because every *_SELECT here contains it.
		String column = "Name";
		// substring(7) skips "SELECT ", and the text up to " FROM " is the column list. For
		// example, DEPARTMENT_SELECT yields DepartmentId, XiotechId, Name, ContactId, Mode.
		String[] columns = select.substring(7, select.indexOf(" FROM ")).split(", ");
		for (int i = 0; i < columns.length; i++) {
			// Only a listed column name, in its declared case, reaches the SQL.
			// equalsIgnoreCase(null) is false, so a null sortField keeps Name.
			if (columns[i].equalsIgnoreCase(sortField)) {
				column = columns[i];
			}
		}
		// Any direction other than DESC in any case, including null, gives ASC. For example,
		// ("ipaddress", "desc") on DEVICE_SELECT gives " ORDER BY IpAddress DESC".
		return " ORDER BY " + column + ("DESC".equalsIgnoreCase(sortDirection) ? " DESC" : " ASC");
	}

	/**
	 * Copies values and adds last as the final element, which is the key bound to the WHERE
	 * placeholder of an UPDATE.
	 */
	private static Object[] append(Object[] values, Object last) {
		Object[] all = new Object[values.length + 1];
		System.arraycopy(values, 0, all, 0, values.length);
		all[values.length] = last;
		return all;
	}

	/**
	 * Each call gets its template from SpringApplicationContext; this class holds no template of
	 * its own.
	 */
	private static JdbcTemplate jdbc() {
		return SpringApplicationContext.createJdbcTemplate();
	}
}
