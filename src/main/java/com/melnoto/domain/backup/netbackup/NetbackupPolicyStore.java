/*
 * JDBC implementation of PolicyStore over Spring's JdbcTemplate. Reads build NetbackupPolicy
 * objects and then fill each one with its clients and schedules through separate queries. Writes
 * store the policy row and then rewrite all of its client and schedule rows. The audit walks every
 * active policy's schedule windows day by day and counts successful client backups inside each
 * window. No state is held between calls; each method obtains its templates from the application
 * context.
 */
package com.melnoto.domain.backup.netbackup;

import com.melnoto.domain.Device;
import com.melnoto.domain.backup.Client;
import com.melnoto.domain.backup.MissedSchedule;
import com.melnoto.domain.backup.Policy;
import com.melnoto.domain.backup.PolicyStore;
import com.melnoto.domain.backup.Schedule;
import com.melnoto.spring.SpringApplicationContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

/**
 * NetBackup policies in the bpa_policies, bpa_policy_clients and bpa_schedules tables; the audit
 * compares them with the client backups in ent_bu_client_summary.
 */
public class NetbackupPolicyStore implements PolicyStore {

	/**
	 * The shared "profiler" logger. The only thing written here is the missed-schedule count, at
	 * debug level.
	 */
	private static final Log LOG = LogFactory.getLog("profiler");

	/**
	 * Column order must match both the positional reads in loadDetails (1 to 20) and the values in
	 * writeDetails, where policyId is prepended as the first value.
	 */
	private static final String SCHEDULE_COLUMNS = "name, type, calendar, frequency, include_dates, exclude_dates,"
			+ " sun_open, sun_close, mon_open, mon_close, tue_open, tue_close, wed_open, wed_close,"
			+ " thu_open, thu_close, fri_open, fri_close, sat_open, sat_close";

	private JdbcTemplate jdbc() {
		return SpringApplicationContext.createJdbcTemplate();
	}

	public Collection selectPolicies(boolean activeOnly, String orderClause) {
		// activeOnly puts its WHERE before orderClause, which is appended verbatim. The order
		// clause therefore needs a leading space, and must not add its own WHERE when activeOnly
		// is set.
		return selectPolicies((activeOnly ? " WHERE bp.active = 1" : "") + (orderClause == null ? "" : orderClause), new Object[0]);
	}

	private List selectPolicies(String clauses, Object[] args) {
		// The first pass maps only the policy row; the Device is built from DeviceId alone.
		List policies = jdbc().query("SELECT bp.id, bp.name, bp.DeviceId, bp.active FROM bpa_policies bp" + clauses, args, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				Policy policy = new NetbackupPolicy();
				policy.setId(new Integer(rs.getInt(1)));
				policy.setName(rs.getString(2));
				policy.setDevice(new Device(rs.getInt(3)));
				policy.setActive(new Integer(rs.getInt(4)));
				return policy;
			}
		});
		// The second pass issues two queries per policy (clients, then schedules), so 10 policies
		// cost 1 + 20 = 21 queries.
		for (Iterator it = policies.iterator(); it.hasNext();) {
			loadDetails((Policy) it.next());
		}
		return policies;
	}

	public Policy findPolicy(int policyId) {
		// Reuses the list query with a bound id. An empty result gives null; otherwise the first
		// row is returned.
		List found = selectPolicies(" WHERE bp.id = ?", new Object[] { policyId });
		return found.isEmpty() ? null : (Policy) found.get(0);
	}

	private void loadDetails(Policy policy) {
		Object[] args = new Object[] { policy.getId() };
		// Clients come back sorted by name and are appended to the policy's list in that order.
		List clients = jdbc().query("SELECT bc.clientId, bc.name FROM bpa_policy_clients bc WHERE bc.policyId = ? ORDER BY bc.name",
				args, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						return newClient(rs.getInt(1), rs.getString(2));
					}
				});
		for (Iterator it = clients.iterator(); it.hasNext();) {
			policy.addClient((Client) it.next());
		}
		List schedules = jdbc().query("SELECT " + SCHEDULE_COLUMNS + " FROM bpa_schedules WHERE policyId = ? ORDER BY name",
				args, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						// Columns are read by position to match SCHEDULE_COLUMNS. getInt and
						// getLong turn SQL NULL into 0, so a loaded schedule never holds null
						// numbers.
						Schedule s = new NetbackupSchedule();
						s.setName(rs.getString(1));
						s.setType(new Integer(rs.getInt(2)));
						s.setCalendar(new Integer(rs.getInt(3)));
						s.setFrequency(new Long(rs.getLong(4)));
						s.setInclude_dates(rs.getString(5));
						s.setExclude_dates(rs.getString(6));
						s.setSun_open(new Long(rs.getLong(7)));
						s.setSun_close(new Long(rs.getLong(8)));
						s.setMon_open(new Long(rs.getLong(9)));
						s.setMon_close(new Long(rs.getLong(10)));
						s.setTue_open(new Long(rs.getLong(11)));
						s.setTue_close(new Long(rs.getLong(12)));
						s.setWed_open(new Long(rs.getLong(13)));
						s.setWed_close(new Long(rs.getLong(14)));
						s.setThu_open(new Long(rs.getLong(15)));
						s.setThu_close(new Long(rs.getLong(16)));
						s.setFri_open(new Long(rs.getLong(17)));
						s.setFri_close(new Long(rs.getLong(18)));
						s.setSat_open(new Long(rs.getLong(19)));
						s.setSat_close(new Long(rs.getLong(20)));
						return s;
					}
				});
		// addSchedule keys by name, so two rows with one name leave only the later one. ORDER BY
		// name keeps the LinkedHashMap in name order.
		for (Iterator it = schedules.iterator(); it.hasNext();) {
			policy.addSchedule((Schedule) it.next());
		}
	}

	private static Client newClient(int id, String name) {
		Client client = new NetbackupClient();
		client.setId(new Integer(id));
		client.setName(name);
		return client;
	}

	public Collection selectAvailableClients() {
		// Returns one client per ClientDevId. MAX picks a single name when a client has several,
		// and ORDER BY 2 sorts the result by that name.
		return jdbc().query("SELECT ClientDevId, MAX(clientName) FROM ent_bu_client_summary GROUP BY ClientDevId ORDER BY 2",
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						return newClient(rs.getInt(1), rs.getString(2));
					}
				});
	}

	/**
	 * Runs one count query per active policy × schedule × day with a window × client. For example,
	 * 2 policies with 3 schedules each, 7 days and 5 clients can issue up to 210 queries.
	 */
	public Collection selectMissedSchedules(long startTime, long endTime, String sortField, final String sortDirection) {
		List missed = new ArrayList();
		JdbcTemplate jdbcTemplate = jdbc();
		// The empty order clause leaves policies in database order; the sort below decides the
		// output order.
		for (Iterator pIt = selectPolicies(true, "").iterator(); pIt.hasNext();) {
			Policy policy = (Policy) pIt.next();
			for (Iterator sIt = policy.getSchedules().values().iterator(); sIt.hasNext();) {
				Schedule schedule = (Schedule) sIt.next();
				List excluded = schedule.getExclude_dates() == null || schedule.getExclude_dates().trim().equals("")
						? Collections.EMPTY_LIST : Arrays.asList(schedule.getExclude_dates().trim().split(" "));
				// Starts at local midnight, in the default time zone, of startTime's day, so a
				// window that opened earlier that day is still built and then rejected by the open
				// check below.
				Calendar day = Calendar.getInstance();
				day.setTimeInMillis(startTime);
				day.set(Calendar.HOUR_OF_DAY, 0);
				day.set(Calendar.MINUTE, 0);
				day.set(Calendar.SECOND, 0);
				day.set(Calendar.MILLISECOND, 0);
				// Visits each day whose midnight is at or before endTime. Calendar.add moves one
				// calendar day and keeps the time fields at 00:00.
				for (; day.getTimeInMillis() <= endTime; day.add(Calendar.DATE, 1)) {
					long midnight = day.getTimeInMillis();
					long[] window = schedule.getWindow(day.get(Calendar.DAY_OF_WEEK));
					// A duration of 0 means the schedule has no window that day.
					if (window[1] == 0 || excluded.contains(String.valueOf(midnight / 1000))) {
						continue;
					}
					// Seconds become ms. For example, open 7200 and duration 3600 on midnight M
					// give open M+7200000 and close M+10800000.
					long open = midnight + window[0] * 1000;
					long close = open + window[1] * 1000;
					// A window counts only if its opening lies inside [startTime, endTime]; its
					// close may fall after endTime.
					if (open < startTime || open > endTime) {
						continue;
					}
					for (Iterator cIt = policy.getClients().iterator(); cIt.hasNext();) {
						Client client = (Client) cIt.next();
						// Matches on the policy's backup server and the client's id. Any
						// Successful or Warning job that ended within the window, bounds
						// inclusive, means the client was backed up; a count of 0 records a miss.
						int done = jdbcTemplate.queryForInt("SELECT COUNT(*) FROM ent_bu_client_summary WHERE DeviceId = ?"
								+ " AND ClientDevId = ? AND finalStatus IN ('Successful', 'Warning')"
								+ " AND clientEndTime >= ? AND clientEndTime <= ?",
								new Object[] { policy.getDevice().getDeviceId(), client.getId(), open, close });
						if (done == 0) {
							missed.add(new MissedSchedule(policy, schedule, client, open, close));
						}
					}
				}
			}
		}
		// A null sortField sorts by client name, and key() also falls back to client name for any
		// unrecognised value.
		final String field = sortField == null ? "bc.name" : sortField;
		Collections.sort(missed, new Comparator() {
			public int compare(Object a, Object b) {
				// Names are compared case-insensitively, with ties broken by window opening time.
				// DESC negates the whole result, so equal names then list the latest window first.
				int c = key((MissedSchedule) a).compareToIgnoreCase(key((MissedSchedule) b));
				if (c == 0) {
					c = Long.compare(((MissedSchedule) a).getWindowOpen(), ((MissedSchedule) b).getWindowOpen());
				}
				return "DESC".equalsIgnoreCase(sortDirection) ? -c : c;
			}

			private String key(MissedSchedule m) {
				String k = field.equals("bp.name") ? m.getPolicy().getName()
						: field.equals("bs.name") ? m.getSchedule().getName() : m.getClient().getName();
				// Null names sort as the empty string, which puts them first in ascending order.
				return k == null ? "" : k;
			}
		});
		if (LOG.isDebugEnabled()) {
			LOG.debug("missed schedules: " + missed.size());
		}
		return missed;
	}

	public void insertPolicy(final Policy policy) {
		JdbcTemplate jdbcTemplate = jdbc();
		// The generated id is set on the policy before writeDetails, because every detail row
		// needs it as policyId.
		KeyHolder key = new GeneratedKeyHolder();
		jdbcTemplate.update(new PreparedStatementCreator() {
			public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
				PreparedStatement ps = con.prepareStatement("INSERT INTO bpa_policies (name, DeviceId, active) VALUES (?, ?, ?)",
						Statement.RETURN_GENERATED_KEYS);
				ps.setString(1, policy.getName());
				// The policy must have a Device, because getDeviceId is called on it.
				ps.setInt(2, policy.getDevice().getDeviceId());
				ps.setObject(3, policy.getActive());
				return ps;
			}
		}, key);
		policy.setId(new Integer(key.getKey().intValue()));
		writeDetails(jdbcTemplate, policy);
	}

	public void updatePolicy(Policy policy) {
		JdbcTemplate jdbcTemplate = jdbc();
		// Requires a stored policy: getId must be non-null, since both this row match and
		// deleteDetails use it.
		jdbcTemplate.update("UPDATE bpa_policies SET name = ?, DeviceId = ?, active = ? WHERE id = ?",
				new Object[] { policy.getName(), policy.getDevice().getDeviceId(), policy.getActive(), policy.getId() });
		// Details are replaced wholesale: all stored rows are deleted and the in-memory lists are
		// written back. A client removed from the Policy therefore disappears from storage.
		deleteDetails(jdbcTemplate, policy.getId().intValue());
		writeDetails(jdbcTemplate, policy);
	}

	public void deletePolicy(int policyId) {
		JdbcTemplate jdbcTemplate = jdbc();
		// Detail rows are removed before the policy row they refer to.
		deleteDetails(jdbcTemplate, policyId);
		jdbcTemplate.update("DELETE FROM bpa_policies WHERE id = ?", new Object[] { policyId });
	}

	private void deleteDetails(JdbcTemplate jdbcTemplate, int policyId) {
		jdbcTemplate.update("DELETE FROM bpa_policy_clients WHERE policyId = ?", new Object[] { policyId });
		jdbcTemplate.update("DELETE FROM bpa_schedules WHERE policyId = ?", new Object[] { policyId });
	}

	/**
	 * One INSERT per client and one per schedule. The schedule insert binds 21 values: policyId
	 * followed by the 20 SCHEDULE_COLUMNS in the same order.
	 */
	private void writeDetails(JdbcTemplate jdbcTemplate, Policy policy) {
		for (Iterator it = policy.getClients().iterator(); it.hasNext();) {
			Client c = (Client) it.next();
			jdbcTemplate.update("INSERT INTO bpa_policy_clients (policyId, clientId, name) VALUES (?, ?, ?)",
					new Object[] { policy.getId(), c.getId(), c.getName() });
		}
		for (Iterator it = policy.getSchedules().values().iterator(); it.hasNext();) {
			Schedule s = (Schedule) it.next();
			jdbcTemplate.update("INSERT INTO bpa_schedules (policyId, " + SCHEDULE_COLUMNS
					+ ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] { policy.getId(), s.getName(), s.getType(), s.getCalendar(), s.getFrequency(),
							s.getInclude_dates(), s.getExclude_dates(), s.getSun_open(), s.getSun_close(),
							s.getMon_open(), s.getMon_close(), s.getTue_open(), s.getTue_close(), s.getWed_open(),
							s.getWed_close(), s.getThu_open(), s.getThu_close(), s.getFri_open(), s.getFri_close(),
							s.getSat_open(), s.getSat_close() });
		}
	}
}
