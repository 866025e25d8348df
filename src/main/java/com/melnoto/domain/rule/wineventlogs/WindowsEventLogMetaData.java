/*
 * Serves the steps of building a Windows event log rule and then stores it. The list queries
 * narrow the catalogue in wel_event_ids from log to source to event id, each returning a new
 * ArrayList of distinct, sorted strings. getEventIdConfig and getWELRule read existing wel_rules
 * rows through the shared MAPPER. Storing takes two steps: insertWELRule adds a row holding only
 * the rule id, then editRule writes every other column, so new and changed rules go through the
 * same UPDATE. The rule id must already be set on the WindowsEventLogRule, since neither method
 * creates one.
 */
package com.melnoto.domain.rule.wineventlogs;

import com.melnoto.domain.rule.Rule;
import com.melnoto.domain.rule.RulesMetaData;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.DuplicateException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

/**
 * Reads the known Windows event logs, sources and event ids (wel_event_ids) and stores the
 * Windows event log rules (wel_rules).
 */
public class WindowsEventLogMetaData extends RulesMetaData {

	/** Class id of the Windows event log rules. */
	public static final int WELCLASSID = 2;

	/**
	 * This column order fixes the indexes MAPPER reads, 1 to 16, so adding or moving a column
	 * means changing both.
	 */
	private static final String COLUMNS = "ruleId, ruleName, eventLog, eventSource, eventId, eventType, recordEventError,"
			+ " recordEventWarning, recordEventInfo, recordEventSuccessAudit, recordEventFailureAudit, notifyEventError,"
			+ " notifyEventWarning, notifyEventInfo, notifyEventSuccessAudit, notifyEventFailureAudit";

	/**
	 * The flag columns are read with getInt, so a NULL in the database becomes 0.
	 */
	private static final RowMapper MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			WindowsEventLogRule w = new WindowsEventLogRule();
			w.setRuleId(rs.getInt(1));
			w.setRuleName(rs.getString(2));
			w.setEventLog(rs.getString(3));
			w.setEventSource(rs.getString(4));
			w.setEventId(rs.getString(5));
			w.setEventType(rs.getString(6));
			w.setRecordEventError(rs.getInt(7));
			w.setRecordEventWarning(rs.getInt(8));
			w.setRecordEventInfo(rs.getInt(9));
			w.setRecordEventSuccessAudit(rs.getInt(10));
			w.setRecordEventFailureAudit(rs.getInt(11));
			w.setNotifyEventError(rs.getInt(12));
			w.setNotifyEventWarning(rs.getInt(13));
			w.setNotifyEventInfo(rs.getInt(14));
			w.setNotifyEventSuccessAudit(rs.getInt(15));
			w.setNotifyEventFailureAudit(rs.getInt(16));
			return w;
		}
	};

	public static List getAllLogs() {
		return new ArrayList(SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT DISTINCT eventLog FROM wel_event_ids ORDER BY eventLog", String.class));
	}

	public static List getSourcesForLog(String eventLog) {
		return new ArrayList(SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT DISTINCT eventSource FROM wel_event_ids WHERE eventLog = ? ORDER BY eventSource", String.class, eventLog));
	}

	/**
	 * Returns the event ids of a log across all its sources; DISTINCT folds an id shared by
	 * several sources into one entry.
	 */
	public static List getEventIdsForAllSource(String eventLog) {
		return new ArrayList(SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT DISTINCT eventId FROM wel_event_ids WHERE eventLog = ? ORDER BY eventId", String.class, eventLog));
	}

	/**
	 * Returns only the ids of one source within the log, e.g. for the log System and one of its
	 * sources.
	 */
	public static List getEventIdsForLogSources(String eventLog, String eventSource) {
		return new ArrayList(SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT DISTINCT eventId FROM wel_event_ids WHERE eventLog = ? AND eventSource = ? ORDER BY eventId", String.class,
				eventLog, eventSource));
	}

	/**
	 * @return the rules already set up for this log, source and event id, as WindowsEventLogRule
	 */
	public static List getEventIdConfig(String eventLog, String eventSource, String eventId) {
		// Returns all matching rows, or an empty list when none match.
		return new ArrayList(SpringApplicationContext.createJdbcTemplate().query(
				"SELECT " + COLUMNS + " FROM wel_rules WHERE eventLog = ? AND eventSource = ? AND eventId = ?",
				new Object[] { eventLog, eventSource, eventId }, MAPPER));
	}

	public static WindowsEventLogRule getWELRule(int ruleId) {
		List l = SpringApplicationContext.createJdbcTemplate().query("SELECT " + COLUMNS + " FROM wel_rules WHERE ruleId = ?",
				new Object[] { ruleId }, MAPPER);
		// Returns null when no row has the id.
		return l.isEmpty() ? null : (WindowsEventLogRule) l.get(0);
	}

	public static void insertWELRule(Rule rule, WindowsEventLogRule w) throws SQLException, DuplicateException {
		// The row is created with only its id so that editRule's UPDATE, which matches on ruleId,
		// has a row to fill. Without it the UPDATE would change nothing.
		SpringApplicationContext.createJdbcTemplate().update("INSERT INTO wel_rules (ruleId) VALUES (?)", w.getRuleId());
		editRule(w);
	}

	public static void editRule(WindowsEventLogRule w) throws SQLException, DuplicateException {
		// The shared rule name is updated first, then all fifteen SET columns of the wel_rules
		// row, keyed by ruleId.
		updateRuleName(w.getRuleId(), w.getRuleName());
		SpringApplicationContext.createJdbcTemplate().update("UPDATE wel_rules SET ruleName = ?, eventLog = ?, eventSource = ?,"
				+ " eventId = ?, eventType = ?, recordEventError = ?, recordEventWarning = ?, recordEventInfo = ?, recordEventSuccessAudit = ?,"
				+ " recordEventFailureAudit = ?, notifyEventError = ?, notifyEventWarning = ?, notifyEventInfo = ?,"
				+ " notifyEventSuccessAudit = ?, notifyEventFailureAudit = ? WHERE ruleId = ?",
				w.getRuleName(), w.getEventLog(), w.getEventSource(), w.getEventId(), w.getEventType(), w.getRecordEventError(),
				w.getRecordEventWarning(), w.getRecordEventInfo(), w.getRecordEventSuccessAudit(), w.getRecordEventFailureAudit(),
				w.getNotifyEventError(), w.getNotifyEventWarning(), w.getNotifyEventInfo(), w.getNotifyEventSuccessAudit(),
				w.getNotifyEventFailureAudit(), w.getRuleId());
	}
}
