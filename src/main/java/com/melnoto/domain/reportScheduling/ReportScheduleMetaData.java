/*
 * Moves report schedules and their reports between the reporter_schedules, scheduled_reports and
 * scheduled_report_options tables and ReportSchedule and ScheduledReport objects, each call
 * building a fresh JdbcTemplate from SpringApplicationContext. Reading a schedule triggers a
 * nested read of its reports, and each report row a further query for its options. Inserts learn
 * their new key by reading MAX of the id afterwards, and deletes remove options before reports
 * before schedules so the subqueries still find the rows they link through.
 */
package com.melnoto.domain.reportScheduling;

import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.DuplicateException;
import com.melnoto.utils.TimeUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Reads and stores the report schedules (reporter_schedules) and the reports they run
 * (scheduled_reports, in executionOrder).
 */
public class ReportScheduleMetaData {

	/**
	 * SCHEDULE_MAPPER reads these columns by position (1 scheduleId to 10 frequency), so
	 * reordering the list changes what it maps.
	 */
	private static final String SCHEDULE_SQL = "SELECT scheduleId, name, userId, recipients, email, publish, fkFarepositoryId,"
			+ " shareCifs, nextRunTime, frequency FROM reporter_schedules";

	/**
	 * REPORT_MAPPER reads these fifteen columns by position, so the order here must match its
	 * index reads.
	 */
	private static final String REPORT_SQL = "SELECT scheduledReportId, scheduledReportName, scheduleId, reportId, reportName,"
			+ " timePeriodIndex, fieldsToChart, format, data, selectedGroup, selectedHosts, maxRows, timeZone, sendChartsOnly,"
			+ " numberOfCharts FROM scheduled_reports";

	private static final RowMapper SCHEDULE_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			int id = rs.getInt(1);
			// Arguments follow the ReportSchedule constructor, not the SELECT: the stored
			// nextRunTime becomes currentRunTime, so getNextRunTime on a loaded schedule gives the
			// run after the stored one, and shareCifs is true only for 1.
			return new ReportSchedule(id, rs.getInt(3), rs.getString(2), rs.getLong(9), rs.getString(10), rs.getString(4), rs.getInt(6),
					rs.getInt(5), getScheduledReports(id), rs.getInt(7), rs.getInt(8) == 1);
		}
	};

	private static final RowMapper REPORT_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			// fieldsToChart is stored as comma-separated ids: null or "" gives an empty array,
			// "3,7" gives {3,7}, and a non-numeric id throws NumberFormatException out of the
			// mapper.
			String[] ids = rs.getString(7) == null || rs.getString(7).length() == 0 ? new String[0] : rs.getString(7).split(",");
			int[] fields = new int[ids.length];
			for (int i = 0; i < ids.length; i++)
				fields[i] = Integer.parseInt(ids[i]);
			ScheduledReport r = new ScheduledReport(rs.getInt(1), rs.getString(2), rs.getInt(3), rs.getInt(4), rs.getString(5),
					rs.getInt(6), fields, rs.getString(8), rs.getString(9), rs.getString(10), rs.getString(11), rs.getInt(12),
					TimeUtils.getTekTimeZone(rs.getString(13)), rs.getInt(14) == 1, rs.getInt(15));
			Hashtable options = new Hashtable();
			List rows = SpringApplicationContext.createJdbcTemplate().queryForList(
					"SELECT optionName, optionValue FROM scheduled_report_options WHERE scheduledReportId = ?", rs.getInt(1));
			for (Iterator it = rows.iterator(); it.hasNext();) {
				Map row = (Map) it.next();
				// Option names are stored as text and grouped by their integer value, keeping
				// every value of a repeated name in one list; rows (5,a) and (5,b) give {5=[a,b]}.
				Integer fieldId = Integer.valueOf((String) row.get("optionName"));
				if (!options.containsKey(fieldId))
					options.put(fieldId, new ArrayList());
				((List) options.get(fieldId)).add(row.get("optionValue"));
			}
			r.setQuickReportOptions(options);
			return r;
		}
	};

	public static List getScheduledReports(int scheduleId) {
		// Ties in executionOrder fall back to scheduledReportId so reports keep a stable order.
		return SpringApplicationContext.createJdbcTemplate().query(REPORT_SQL + " WHERE scheduleId = ? ORDER BY executionOrder, scheduledReportId",
				new Object[] { scheduleId }, REPORT_MAPPER);
	}

	/** @return the schedule with its reports, or null when there is none with this id */
	public static ReportSchedule getSchedule(int scheduleId) {
		List l = SpringApplicationContext.createJdbcTemplate().query(SCHEDULE_SQL + " WHERE scheduleId = ?", new Object[] { scheduleId },
				SCHEDULE_MAPPER);
		return l.isEmpty() ? null : (ReportSchedule) l.get(0);
	}

	public static List getSchedulesForUser(int userId) {
		return SpringApplicationContext.createJdbcTemplate().query(SCHEDULE_SQL + " WHERE userId = ? ORDER BY name", new Object[] { userId },
				SCHEDULE_MAPPER);
	}

	/** @return the schedules due to run before the time */
	public static List getSchedulesByTime(long time) {
		// A stored time of 0 is never due, and neither is Long.MAX_VALUE, which getNextRunTime
		// returns when no matching day turns up; due schedules come earliest first.
		return SpringApplicationContext.createJdbcTemplate().query(SCHEDULE_SQL + " WHERE nextRunTime > 0 AND nextRunTime <= ? ORDER BY nextRunTime",
				new Object[] { time }, SCHEDULE_MAPPER);
	}

	public static ScheduledReport getScheduledReport(int scheduledReportId) {
		List l = SpringApplicationContext.createJdbcTemplate().query(REPORT_SQL + " WHERE scheduledReportId = ?",
				new Object[] { scheduledReportId }, REPORT_MAPPER);
		return l.isEmpty() ? null : (ScheduledReport) l.get(0);
	}

	/**
	 * @return the id of the new schedule
	 * @throws DuplicateException when the user has a schedule of that name
	 */
	public static synchronized int saveSchedule(ReportSchedule s) throws DuplicateException {
		checkDuplicate(s);
		JdbcTemplate jt = SpringApplicationContext.createJdbcTemplate();
		// nextRunTime is computed at save time from the frequency, after currentRunTime or after
		// now when that is 0.
		jt.update("INSERT INTO reporter_schedules (name, userId, recipients, email, publish, fkFarepositoryId, shareCifs, nextRunTime, frequency)"
				+ " VALUES (?,?,?,?,?,?,?,?,?)", s.getName(), s.getUserId(), s.getRecipients(), s.getEmail(), s.getPublish(),
				s.getFkFarepositoryId(), s.isShareCifs() ? 1 : 0, s.getNextRunTime(), s.getFrequency());
		// checkDuplicate has just refused another schedule of this user and name, so the MAX finds
		// the row just inserted.
		return jt.queryForInt("SELECT MAX(scheduleId) FROM reporter_schedules WHERE userId = ? AND name = ?", s.getUserId(), s.getName());
	}

	public static void updateSchedule(ReportSchedule s) throws DuplicateException {
		checkDuplicate(s);
		SpringApplicationContext.createJdbcTemplate().update("UPDATE reporter_schedules SET name = ?, recipients = ?, email = ?, publish = ?,"
				+ " fkFarepositoryId = ?, shareCifs = ?, nextRunTime = ?, frequency = ? WHERE scheduleId = ?", s.getName(), s.getRecipients(),
				s.getEmail(), s.getPublish(), s.getFkFarepositoryId(), s.isShareCifs() ? 1 : 0, s.getNextRunTime(), s.getFrequency(), s.getScheduleId());
	}

	/**
	 * The schedule's own id is excluded, so saving a schedule under its unchanged name does not
	 * count it against itself.
	 */
	private static void checkDuplicate(ReportSchedule s) throws DuplicateException {
		if (SpringApplicationContext.createJdbcTemplate().queryForInt(
				"SELECT COUNT(*) FROM reporter_schedules WHERE userId = ? AND name = ? AND scheduleId <> ?", s.getUserId(), s.getName(),
				s.getScheduleId()) > 0)
			throw new DuplicateException("A schedule named " + s.getName() + " already exists");
	}

	public static void updateScheduleRunTime(int scheduleId, long nextRunTime) {
		SpringApplicationContext.createJdbcTemplate().update("UPDATE reporter_schedules SET nextRunTime = ? WHERE scheduleId = ?", nextRunTime,
				scheduleId);
	}

	public static void deleteSchedule(int scheduleId) {
		JdbcTemplate jt = SpringApplicationContext.createJdbcTemplate();
		// Options go first because their subquery reaches them through scheduled_reports; deleted
		// later, those rows would be gone and the options left behind.
		jt.update("DELETE FROM scheduled_report_options WHERE scheduledReportId IN (SELECT scheduledReportId FROM scheduled_reports WHERE scheduleId = ?)", scheduleId);
		jt.update("DELETE FROM scheduled_reports WHERE scheduleId = ?", scheduleId);
		jt.update("DELETE FROM reporter_schedules WHERE scheduleId = ?", scheduleId);
	}

	public static synchronized void saveScheduledReport(ScheduledReport r) {
		JdbcTemplate jt = SpringApplicationContext.createJdbcTemplate();
		// Appends at the end: one more than the highest executionOrder, or 1 for an empty
		// schedule, where COALESCE turns the NULL into 0.
		int order = jt.queryForInt("SELECT COALESCE(MAX(executionOrder), 0) + 1 FROM scheduled_reports WHERE scheduleId = ?", r.getScheduleId());
		jt.update("INSERT INTO scheduled_reports (scheduledReportName, scheduleId, reportId, reportName, timePeriodIndex, fieldsToChart,"
				+ " format, data, selectedGroup, selectedHosts, maxRows, timeZone, sendChartsOnly, numberOfCharts, executionOrder)"
				+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", r.getScheduledReportName(), r.getScheduleId(), r.getReportId(),
				r.getReportName(), r.getTimePeriodIndex(), join(r.getFieldsToChart()), r.getFormat(), r.getData(), r.getSelectedGroup(),
				r.getSelectedHostsStr(), r.getMaxRows(), timeZoneId(r), r.getSendChartsOnly() ? 1 : 0, r.getNumberOfCharts(), order);
		// The new key is read back as the schedule's highest scheduledReportId; the method is
		// synchronized so two saves through this class cannot interleave between insert and read.
		saveOptions(jt.queryForInt("SELECT MAX(scheduledReportId) FROM scheduled_reports WHERE scheduleId = ?", r.getScheduleId()), r);
	}

	public static void updateScheduledReport(ScheduledReport r) {
		SpringApplicationContext.createJdbcTemplate().update("UPDATE scheduled_reports SET scheduledReportName = ?, reportId = ?, reportName = ?,"
				+ " timePeriodIndex = ?, fieldsToChart = ?, format = ?, data = ?, selectedGroup = ?, selectedHosts = ?, maxRows = ?,"
				+ " timeZone = ?, sendChartsOnly = ?, numberOfCharts = ? WHERE scheduledReportId = ?", r.getScheduledReportName(),
				r.getReportId(), r.getReportName(), r.getTimePeriodIndex(), join(r.getFieldsToChart()), r.getFormat(), r.getData(),
				r.getSelectedGroup(), r.getSelectedHostsStr(), r.getMaxRows(), timeZoneId(r), r.getSendChartsOnly() ? 1 : 0,
				r.getNumberOfCharts(), r.getScheduledReportId());
		// Options are rewritten in full after the row update, not merged with the stored ones.
		saveOptions(r.getScheduledReportId(), r);
	}

	private static void saveOptions(int scheduledReportId, ScheduledReport r) {
		JdbcTemplate jt = SpringApplicationContext.createJdbcTemplate();
		// Delete then insert replaces the whole option set; each list value becomes its own row,
		// so {5=[a,b]} gives rows with name "5" and values "a" and "b".
		jt.update("DELETE FROM scheduled_report_options WHERE scheduledReportId = ?", scheduledReportId);
		for (Iterator it = r.getQuickReportOptions().entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			for (Iterator values = ((List) e.getValue()).iterator(); values.hasNext();)
				jt.update("INSERT INTO scheduled_report_options (scheduledReportId, optionName, optionValue) VALUES (?,?,?)", scheduledReportId,
						String.valueOf(e.getKey()), String.valueOf(values.next()));
		}
	}

	private static String timeZoneId(ScheduledReport r) {
		// Stores the id of the wrapped java.util.TimeZone, or null; REPORT_MAPPER turns it back
		// through TimeUtils.getTekTimeZone.
		return r.getTimeZone() == null ? null : r.getTimeZone().getTimeZone().getID();
	}

	private static String join(int[] ids) {
		StringBuffer sb = new StringBuffer();
		// {3,7} gives "3,7"; null or empty gives "", which REPORT_MAPPER reads back as an empty
		// array.
		for (int i = 0; ids != null && i < ids.length; i++)
			sb.append(i == 0 ? "" : ",").append(ids[i]);
		return sb.toString();
	}

	public static void deleteScheduledReport(int scheduledReportId) {
		JdbcTemplate jt = SpringApplicationContext.createJdbcTemplate();
		jt.update("DELETE FROM scheduled_report_options WHERE scheduledReportId = ?", scheduledReportId);
		jt.update("DELETE FROM scheduled_reports WHERE scheduledReportId = ?", scheduledReportId);
	}

	/** Deletes the scheduled runs of a report that no longer exists. */
	public static void deleteAllScheduledReportsForReport(int reportId) {
		JdbcTemplate jt = SpringApplicationContext.createJdbcTemplate();
		// Options first, for the same subquery reason as in deleteSchedule.
		jt.update("DELETE FROM scheduled_report_options WHERE scheduledReportId IN (SELECT scheduledReportId FROM scheduled_reports WHERE reportId = ?)", reportId);
		jt.update("DELETE FROM scheduled_reports WHERE reportId = ?", reportId);
	}

	/**
	 * Moves the scheduled report one place earlier ("up") or later ("down") in the order its
	 * schedule runs (and publishes) the reports.
	 */
	public static synchronized void getExecutionOrder(int scheduledReportId, String order, int scheduleId) {
		List ids = SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT scheduledReportId FROM scheduled_reports WHERE scheduleId = ? ORDER BY executionOrder, scheduledReportId", Integer.class,
				scheduleId);
		int i = ids.indexOf(Integer.valueOf(scheduledReportId));
		// Any order other than "up", in any case, moves down; an unknown id (i is -1), moving the
		// first up or moving the last down changes nothing.
		int j = "up".equalsIgnoreCase(order) ? i - 1 : i + 1;
		if (i < 0 || j < 0 || j >= ids.size())
			return;
		ids.set(i, ids.get(j));
		ids.set(j, Integer.valueOf(scheduledReportId));
		// Every report is renumbered 1 to n rather than swapping two values, so gaps or duplicates
		// are evened out; ids [10,11,12] with 12 moved up become [10,12,11] with orders 1, 2, 3.
		for (int k = 0; k < ids.size(); k++)
			SpringApplicationContext.createJdbcTemplate().update("UPDATE scheduled_reports SET executionOrder = ? WHERE scheduledReportId = ?",
					k + 1, ids.get(k));
	}
}
