/*
 * Static access to saved report definitions and to report output. REPORT_MAPPER turns
 * reporter_reports rows into Report objects. reportValues turns a Report back into column values
 * in REPORT_COLUMNS order, for saveReport and updateReport. executeReport and the generate methods
 * build SQL, fetch rows as maps and pass them to writeHtmlReport or writeCsvReport. Those writers
 * save a file through writeReportFile and return its name. The status and forecast methods map
 * query rows into template objects. The only shared mutable state is CHARSET, which
 * setReportCharset changes for all later report files.
 */
package com.melnoto.domain.reporter;

import com.melnoto.domain.ConsoleForecastTemplate;
import com.melnoto.domain.DNSSummaryTemplate;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.EnterpriseMonitorHostTemplate;
import com.melnoto.domain.Field;
import com.melnoto.domain.FilterElement;
import com.melnoto.domain.OrderedField;
import com.melnoto.domain.PerformanceTemplate;
import com.melnoto.domain.Report;
import com.melnoto.domain.ReportTemplate;
import com.melnoto.domain.ReportTemplateMetaData;
import com.melnoto.domain.TopTenTemplate;
import com.melnoto.domain.enterpriseReports.EnterpriseReportMetaData;
import com.melnoto.domain.reportScheduling.TimePeriodTemplate;
import com.melnoto.security.User;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.PathUtils;
import com.melnoto.utils.TimeUtils;
import com.melnoto.utils.TrendingUtils;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Saved report definitions (reporter_reports) and the running of reports into files of the
 * output folder, plus the host status and forecast data of the consoles and monitors.
 */
public class ReporterMetaData {
	/**
	 * The logger is named "profiler" rather than after this class. executeReport logs its finished
	 * SQL here at debug level.
	 */
	private static final Log LOG = LogFactory.getLog("profiler");

	/** Character set of the report files (server setting stCharset). */
	public static String CHARSET = "UTF-8";

	/**
	 * Column order matters. The INSERT in saveReport binds ReportId and then the 13 values of
	 * reportValues, in exactly this order, to its 14 placeholders.
	 */
	private static final String REPORT_COLUMNS = "ReportId, UserId, ReportPermission, ReportName, TemplateId, SelectedFields, SortBy, filter, GroupByFieldId, numRows, access, TimeZone, description, os";

	/** Percent used of a file system from which the monitors show a warning, and an error. */
	private static final double WARNING_PERCENT = 80;
	/**
	 * The checks use >= and test the error level first. A file system 90 percent used is an error,
	 * 85 is a warning and 79.9 is normal.
	 */
	private static final double ERROR_PERCENT = 90;
	/** A host that has not reported for this long shows its agent as down. */
	private static final long AGENT_DOWN_AFTER = 24 * 3600000L;

	/**
	 * Each call asks SpringApplicationContext for a JdbcTemplate; nothing is cached in this class.
	 */
	private static JdbcTemplate jdbc() {
		return SpringApplicationContext.createJdbcTemplate();
	}

	public static void setReportCharset(String charset) {
		// A null or empty value resets to UTF-8, so both the HTML meta tag and the file encoding
		// always name a charset.
		CHARSET = (charset == null || charset.length() == 0) ? "UTF-8" : charset;
	}

	/**
	 * Escapes a value for XML text and drops characters XML cannot carry.
	 */
	public static String cleanForXML(String value) {
		if (value == null) {
			return null;
		}
		// Removes the control characters below 0x20 except tab, line feed and carriage return,
		// which XML 1.0 text allows. The rest is then escaped. For example, "a" + U+0001 + "<b"
		// becomes "a&lt;b".
		return StringEscapeUtils.escapeXml(value.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", ""));
	}

	public static boolean isFATargetDashBoardReport(int templateId) {
		return EnterpriseReportMetaData.isFATargetDashBoardReport(templateId);
	}

	// ---------------------------------------------------------------- report definitions

	private static final RowMapper REPORT_MAPPER = new RowMapper() {
		// The template can be null when TemplateId has no known template. In that case stored
		// fields and sort order are skipped, but filters are still decoded.
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			ReportTemplate template = ReportTemplateMetaData.getTemplate(rs.getInt("TemplateId"));
			Report report = new Report(template);
			report.setReportId(rs.getInt("ReportId"));
			report.setUserId(rs.getInt("UserId"));
			report.setReportPermission(rs.getInt("ReportPermission"));
			report.setReportName(rs.getString("ReportName"));
			report.setDescription(rs.getString("description"));
			report.setOs(rs.getString("os"));
			// A zero or negative stored row count leaves the Report's own row count untouched.
			if (rs.getInt("numRows") > 0) {
				report.setNumRows(rs.getInt("numRows"));
			}
			report.setTimeZone(TimeUtils.getTekTimeZone(rs.getString("TimeZone")));
			String selected = rs.getString("SelectedFields");
			// Stored field ids replace the fields the Report starts with only when the column is
			// not blank. A blank column keeps the template's own selection.
			if (template != null && selected != null && selected.trim().length() > 0) {
				report.clearFields();
				int[] ids = ReportTemplateMetaData.decodeArray(selected);
				for (int i = 0; i < ids.length; i++) {
					report.addField(ids[i]);
				}
			}
			String sortBy = rs.getString("SortBy");
			if (template != null && sortBy != null && sortBy.trim().length() > 0) {
				// SortBy holds comma separated "fieldId order" pairs, the same format reportValues
				// writes. For example, "12 DESC,7" sorts field 12 descending and then field 7
				// ascending, since ASC is the default. Ids missing from the template are dropped,
				// and a non-numeric id throws NumberFormatException.
				String[] sorts = sortBy.split(",");
				for (int i = 0; i < sorts.length; i++) {
					String[] parts = sorts[i].trim().split(" ");
					Field field = template.getAvailableField(Integer.parseInt(parts[0]));
					if (field != null) {
						report.addOrderBy(new OrderedField(field.getFieldId(), field.getActualName(), field.getDisplayName(),
								parts.length > 1 ? parts[1] : "ASC"));
					}
				}
			}
			String filter = rs.getString("filter");
			if (filter != null && filter.length() > 0) {
				// ReporterUtils decodes the string that reportValues builds from user filters,
				// using the template id to resolve field ids.
				for (Iterator it = ReporterUtils.decodeFilterString(filter, rs.getInt("TemplateId")).iterator(); it.hasNext();) {
					report.addFilter((FilterElement) it.next());
				}
			}
			return report;
		}
	};

	/**
	 * The where text is pasted into the SQL as is, and args binds its placeholders. Results are
	 * always ordered by report name.
	 */
	static List findReports(String where, Object[] args) {
		return jdbc().query("SELECT " + REPORT_COLUMNS + " FROM reporter_reports WHERE " + where + " ORDER BY ReportName", args, REPORT_MAPPER);
	}

	public static Report getReport(int reportId) {
		List reports = findReports("ReportId = ?", new Object[] { Integer.valueOf(reportId) });
		// Returns null when no row has the id.
		return reports.isEmpty() ? null : (Report) reports.get(0);
	}

	/**
	 * Adds nothing when onlyFavorites is null or false. Otherwise it limits results to the user's
	 * favorites, with userId written into the SQL text.
	 */
	private static String favorites(int userId, Boolean onlyFavorites) {
		return onlyFavorites != null && onlyFavorites.booleanValue()
				? " AND ReportId IN (SELECT reportId FROM user_favorite_reports WHERE userId = " + userId + ")" : "";
	}

	/**
	 * The quick reports (ids below 0) of an OS.
	 */
	public static List getAllQuickReportDefinitions(String os, int userId, Boolean onlyFavorites) {
		// Quick reports are stored with negative ids, which saveReport keeps as they are.
		return findReports("ReportId < 0 AND os = ?" + favorites(userId, onlyFavorites), new Object[] { os });
	}

	/**
	 * The reports a user saved for an OS.
	 */
	public static List getAllUserReportDefinitions(int userId, String os, Boolean onlyFavorites) {
		return findReports("ReportId > 0 AND UserId = ? AND os = ?" + favorites(userId, onlyFavorites), new Object[] { Integer.valueOf(userId), os });
	}

	/**
	 * Reports of other users shared with the user (permission 2) for an OS: of users in one of
	 * the user's groups, of all users for a root administrator.
	 */
	public static List getAllSharedReports(int userId, List userGroups, boolean rootAdmin, String os, Boolean onlyFavorites) {
		StringBuilder where = new StringBuilder("ReportId > 0 AND ReportPermission = 2 AND UserId <> ? AND os = ?");
		// A root administrator skips the group limit and sees shared reports of all other users.
		if (!rootAdmin) {
			where.append(" AND UserId IN (SELECT userId FROM usertogroups WHERE groupId IN (-1");
			// The IN list is seeded with -1 so it is valid SQL even when the user has no groups.
			// Each element is either a Group or something whose string form is an integer;
			// anything else makes parseInt throw.
			for (Iterator it = userGroups.iterator(); it.hasNext();) {
				Object g = it.next();
				where.append(',').append(g instanceof com.melnoto.domain.Group ? ((com.melnoto.domain.Group) g).getGroupId() : Integer.parseInt(String.valueOf(g)));
			}
			where.append("))");
		}
		return findReports(where + favorites(userId, onlyFavorites), new Object[] { Integer.valueOf(userId), os });
	}

	/**
	 * Builds the 13 values after ReportId, in REPORT_COLUMNS order. SelectedFields becomes ids
	 * joined by commas, for example "3,5,9". SortBy becomes pairs such as "3 DESC,5 ASC", which
	 * REPORT_MAPPER parses back.
	 */
	private static Object[] reportValues(int userId, Report report) {
		StringBuilder selected = new StringBuilder();
		for (Iterator it = report.getFields().iterator(); it.hasNext();) {
			selected.append(selected.length() > 0 ? "," : "").append(((Field) it.next()).getFieldId());
		}
		StringBuilder sortBy = new StringBuilder();
		for (Iterator it = report.getOrderBys().iterator(); it.hasNext();) {
			OrderedField of = (OrderedField) it.next();
			sortBy.append(sortBy.length() > 0 ? "," : "").append(of.getFieldId()).append(' ').append(of.getSortOrder());
		}
		StringBuilder filter = new StringBuilder();
		// Only user filters that have a field are stored. Each becomes
		// connector_fieldId_operator_value, and filters are joined with "_". For example, AND,
		// field 4, "=", "my_host" gives "AND_4_=_my<<UNDERSCORE>>host".
		for (Iterator it = report.getFilters().iterator(); it.hasNext();) {
			FilterElement fe = (FilterElement) it.next();
			if (fe.isUserFilter() && fe.getField() != null) {
				filter.append(filter.length() > 0 ? "_" : "").append(encode(fe.getConnector())).append('_').append(fe.getField().getFieldId())
						.append('_').append(encode(fe.getOperator())).append('_').append(encode(fe.getValue()));
			}
		}
		// Uses the report's own permission when it is positive. Otherwise it uses 3 for a quick
		// report (negative id) and 1 for any other report.
		int permission = report.getReportPermission() > 0 ? report.getReportPermission() : report.getReportId() < 0 ? 3 : 1;
		// GroupByFieldId and access are always written as 0. The time zone is written as its ID,
		// or as an empty string when the report has none.
		return new Object[] { Integer.valueOf(userId), Integer.valueOf(permission), report.getReportName(), Integer.valueOf(report.getTemplateId()),
				selected.toString(), sortBy.toString(), filter.toString(), Integer.valueOf(0), Integer.valueOf(report.getNumRows()), Integer.valueOf(0),
				report.getTimeZone() == null ? "" : report.getTimeZone().getTimeZone().getID(), report.getDescription(), report.getOs() };
	}

	/**
	 * Underscores and spaces inside a part are replaced by markers, so the stored string can be
	 * split on "_" back into connector, field, operator and value. A null part is written as
	 * empty.
	 */
	private static String encode(String part) {
		return part == null ? "" : part.replace("_", "<<UNDERSCORE>>").replace(" ", "<<SPACE>>");
	}

	/**
	 * Stores a new report for the user and returns its id (a quick report keeps its negative id).
	 */
	public static synchronized int saveReport(int userId, Report report) {
		// A quick report keeps its negative id. Any other report gets the highest positive id plus
		// 1, which is 1 in an empty table. The method is synchronized so two calls here do not
		// read the same maximum before either one inserts.
		int reportId = report.getReportId() < 0 ? report.getReportId()
				: jdbc().queryForInt("SELECT COALESCE(MAX(ReportId), 0) + 1 FROM reporter_reports WHERE ReportId > 0");
		// The id must be set before reportValues runs, because the permission it picks depends on
		// the sign of the id.
		report.setReportId(reportId);
		Object[] values = reportValues(userId, report);
		// ReportId goes in front because it is the first of REPORT_COLUMNS and reportValues does
		// not include it.
		Object[] args = new Object[values.length + 1];
		args[0] = Integer.valueOf(reportId);
		System.arraycopy(values, 0, args, 1, values.length);
		jdbc().update("INSERT INTO reporter_reports (" + REPORT_COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)", args);
		return reportId;
	}

	public static void updateReport(Report report) {
		// The owner is read from the table, so updating never changes UserId. Spring's queryForInt
		// throws when no row has this id.
		int userId = jdbc().queryForInt("SELECT UserId FROM reporter_reports WHERE ReportId = ?", new Object[] { Integer.valueOf(report.getReportId()) });
		Object[] values = reportValues(userId, report);
		Object[] args = new Object[values.length];
		// Skips userId at index 0 because the UPDATE does not set it. The 12 remaining values fill
		// the SET list in order, and ReportId goes last for the WHERE clause.
		System.arraycopy(values, 1, args, 0, values.length - 1);
		args[values.length - 1] = Integer.valueOf(report.getReportId());
		jdbc().update("UPDATE reporter_reports SET ReportPermission = ?, ReportName = ?, TemplateId = ?, SelectedFields = ?, SortBy = ?, filter = ?,"
				+ " GroupByFieldId = ?, numRows = ?, access = ?, TimeZone = ?, description = ?, os = ? WHERE ReportId = ?", args);
	}

	/**
	 * True when another report of the report's user has its name.
	 */
	public static boolean isReportNameDuplicate(Report report) {
		// Excludes the report's own id, so saving a report under its current name is not treated
		// as a duplicate.
		return jdbc().queryForInt("SELECT COUNT(*) FROM reporter_reports WHERE UserId = ? AND ReportName = ? AND ReportId <> ?",
				new Object[] { Integer.valueOf(report.getUserId()), report.getReportName(), Integer.valueOf(report.getReportId()) }) > 0;
	}

	public static void deleteReport(int reportId) {
		// Favorites are removed first, so no favorites row is left pointing at the deleted report.
		jdbc().update("DELETE FROM user_favorite_reports WHERE reportId = ?", new Object[] { Integer.valueOf(reportId) });
		jdbc().update("DELETE FROM reporter_reports WHERE ReportId = ?", new Object[] { Integer.valueOf(reportId) });
	}

	// ---------------------------------------------------------------- running reports

	/**
	 * Writes the rows as an HTML table report into the output folder and returns the file name.
	 */
	private static String writeHtmlReport(String title, String subtitle, List rows) {
		StringBuilder sb = new StringBuilder();
		sb.append("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=").append(CHARSET).append("\"><title>")
				.append(StringEscapeUtils.escapeHtml(title)).append("</title></head><body>\n<h2 class=\"titlepage\">")
				.append(StringEscapeUtils.escapeHtml(title)).append("</h2>\n");
		if (subtitle != null) {
			sb.append("<p class=\"titlepagelitexsm\">").append(StringEscapeUtils.escapeHtml(subtitle)).append("</p>\n");
		}
		sb.append("<table class=\"report\" cellspacing=\"0\">\n");
		// An empty result still produces a table, with one "No Data Available" cell and no header
		// row.
		if (rows.isEmpty()) {
			sb.append("<tr><td class=\"tabledata\">No Data Available</td></tr>\n");
		} else {
			sb.append("<tr>");
			// Headers come from the keys of the first row. Rows from JdbcTemplate.queryForList
			// keep the column order of the SELECT, so these headers line up with the values
			// written for every row.
			for (Iterator it = ((Map) rows.get(0)).keySet().iterator(); it.hasNext();) {
				sb.append("<th class=\"tableheader\">").append(StringEscapeUtils.escapeHtml(String.valueOf(it.next()))).append("</th>");
			}
			sb.append("</tr>\n");
			for (Iterator r = rows.iterator(); r.hasNext();) {
				sb.append("<tr>");
				for (Iterator it = ((Map) r.next()).values().iterator(); it.hasNext();) {
					Object v = it.next();
					// Every header and value is HTML-escaped, and a null value becomes an empty
					// cell.
					sb.append("<td class=\"tabledata\">").append(v == null ? "" : StringEscapeUtils.escapeHtml(String.valueOf(v))).append("</td>");
				}
				sb.append("</tr>\n");
			}
		}
		sb.append("</table>\n</body></html>\n");
		return writeReportFile(title, ".html", sb);
	}

	/**
	 * Writes the rows as comma separated values, a header line of the column names first, into the
	 * output folder and returns the file name.
	 */
	private static String writeCsvReport(String title, List rows) {
		StringBuilder sb = new StringBuilder();
		// The header line is written only when there are rows, so an empty result produces an
		// empty file.
		if (!rows.isEmpty()) {
			appendCsvLine(sb, ((Map) rows.get(0)).keySet());
		}
		for (Iterator r = rows.iterator(); r.hasNext();) {
			appendCsvLine(sb, ((Map) r.next()).values());
		}
		return writeReportFile(title, ".csv", sb);
	}

	private static void appendCsvLine(StringBuilder sb, Collection values) {
		for (Iterator it = values.iterator(); it.hasNext();) {
			Object v = it.next();
			// escapeCsv quotes a value that contains a comma, quote or line break, and doubles its
			// quotes. For example, a,b becomes "a,b". Each line ends with CR LF.
			sb.append(v == null ? "" : StringEscapeUtils.escapeCsv(String.valueOf(v))).append(it.hasNext() ? "," : "\r\n");
		}
	}

	private static String writeReportFile(String title, String extension, StringBuilder sb) {
		// Each run of non-alphanumeric characters in the title becomes "_", followed by "_" and
		// the current milliseconds. For example, "Disk Usage (Daily)" becomes "Disk_Usage_Daily__"
		// + millis + ".html". Only this name is returned, and it is appended to
		// PathUtils.getOutputPath() with no separator added.
		String name = title.replaceAll("[^A-Za-z0-9]+", "_") + "_" + System.currentTimeMillis() + extension;
		try {
			FileUtils.writeStringToFile(new File(PathUtils.getOutputPath() + name), sb.toString(), CHARSET);
		} catch (IOException e) {
			// The IOException is wrapped in an unchecked exception so callers need not declare it.
			// In that case no file name is returned.
			throw new IllegalStateException("Cannot write report " + name, e);
		}
		return name;
	}

	private static String timeRange(long start, long end) {
		return TimeUtils.convertToDateTime(start) + " - " + TimeUtils.convertToDateTime(end);
	}

	/**
	 * Runs the report: its selected fields from its template's table (summary table unless the
	 * summary unit is Raw) over its time range, devices and filters, grouped, and up to its number
	 * of rows. Writes the result to the output folder and returns the file name. Sorted by its order-by
	 * fields. withTimeRange puts the time range under the title.
	 */
	public static String executeReport(Report report, User user, boolean withTimeRange, String contextPath) {
		ReportTemplate template = report.getTemplate();
		List fields = report.getFields();
		// A report with no chosen fields runs with the template's default selection.
		if (fields.isEmpty()) {
			fields = template.getDefaultSelectedFields();
		}
		String summaryUnit = report.getSummaryUnit();
		// Reads the raw table when the unit is null or Raw, or when the template has no summary
		// table. Otherwise it reads the summary table, limited to the chosen unit.
		boolean raw = summaryUnit == null || "Raw".equalsIgnoreCase(summaryUnit) || template.getSummaryTableName() == null
				|| template.getSummaryTableName().length() == 0;
		StringBuilder sql = new StringBuilder("SELECT ");
		for (Iterator it = fields.iterator(); it.hasNext();) {
			sql.append(((Field) it.next()).getActualNameWithAlias()).append(it.hasNext() ? ", " : "");
		}
		sql.append(" FROM ").append(raw ? template.getRawTableName() : template.getSummaryTableName()).append(' ');
		// The join statement receives the range ends as text, in epoch millis.
		sql.append(template.getJoinStatement(String.valueOf(report.getStartTime()), String.valueOf(report.getEndTime())));
		List args = new ArrayList();
		// "1 = 1" lets every later condition start with AND, whichever ones are present.
		sql.append(" WHERE 1 = 1");
		// The time condition is added only when the start is positive and the template names a
		// time field. A range from 0 to 0, as the current period has, reads all times.
		if (report.getStartTime() > 0 && template.getTimeField() != null && template.getTimeField().length() > 0) {
			sql.append(" AND ").append(template.getTimeField()).append(" BETWEEN ? AND ?");
			args.add(Long.valueOf(report.getStartTime()));
			args.add(Long.valueOf(report.getEndTime()));
		}
		if (!raw) {
			sql.append(" AND SummaryUnit = ?");
			args.add(summaryUnit);
		}
		if (report.getDevices() != null && !report.getDevices().isEmpty() && template.getDeviceString() != null
				&& template.getDeviceString().length() > 0) {
			sql.append(" AND ").append(ReporterUtils.getDeviceFilter(report.getDevices(), template.getDeviceString()));
		}
		if (template.getFilter() != null && template.getFilter().trim().length() > 0) {
			sql.append(" AND (").append(template.getFilter()).append(')');
		}
		StringBuilder having = new StringBuilder();
		StringBuilder own = new StringBuilder();
		// User filters go inside "AND (1 = 1 ...)" so their OR connectors stay in parentheses. For
		// example, "host = 'a'" and "OR host = 'b'" give "AND (1 = 1 AND host = 'a' OR host =
		// 'b')". Template filters are collected in own and appended after the closing parenthesis.
		// Filters that ReporterUtils puts in HAVING follow GROUP BY instead.
		sql.append(" AND (1 = 1");
		for (Iterator it = report.getFilters().iterator(); it.hasNext();) {
			FilterElement fe = (FilterElement) it.next();
			if (ReporterUtils.filterBelongsInHaving(fe)) {
				having.append(having.length() == 0 ? " HAVING 1 = 1" : "").append(fe.getFilter(true));
			} else {
				String f = fe.getFilter(false).trim();
				String upper = f.toUpperCase();
				(fe.isUserFilter() ? sql : own).append(upper.startsWith("AND ") || upper.startsWith("OR ") || upper.startsWith("AND(") ? " " : " AND ").append(f);
			}
		}
		sql.append(')').append(own);
		// Grouping is skipped when the template's group-by is null, blank or the literal text
		// "null".
		if (template.getGroupBy() != null && template.getGroupBy().trim().length() > 0 && !"null".equals(template.getGroupBy())) {
			sql.append(" GROUP BY ").append(template.getGroupBy());
		}
		sql.append(having);
		String orderSep = " ORDER BY ";
		// The for-update replaces the separator with ", " after the first column. Any sort order
		// other than DESC is written as ASC.
		for (Iterator it = report.getOrderBys().iterator(); it.hasNext(); orderSep = ", ") {
			OrderedField of = (OrderedField) it.next();
			sql.append(orderSep).append(of.getActualName())
					.append("DESC".equalsIgnoreCase(of.getSortOrder()) ? " DESC" : " ASC");
		}
		// A LIMIT is added only for a positive row count, so 0 returns all rows.
		if (report.getNumRows() > 0) {
			sql.append(" LIMIT ").append(report.getNumRows());
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("Report " + report.getReportName() + " for " + (user == null ? "scheduler" : user.getUserName()) + ": " + sql);
		}
		List rows = jdbc().queryForList(sql.toString(), args.toArray());
		for (Iterator r = rows.iterator(); r.hasNext();) {
			Map row = (Map) r.next();
			for (Iterator it = fields.iterator(); it.hasNext();) {
				Field field = (Field) it.next();
				// Values are looked up by the field's display name. A column labelled otherwise
				// keeps its fetched value, and only numbers are converted in place.
				Object value = row.get(field.getDisplayName());
				if (value instanceof Number) {
					row.put(field.getDisplayName(), convert(field, (Number) value));
				}
			}
		}
		// CSV is chosen only for the format "CSV", ignoring case, and carries no time range line.
		// Any other format gives HTML.
		if ("CSV".equalsIgnoreCase(report.getFormat())) {
			return writeCsvReport(report.getReportName(), rows);
		}
		return writeHtmlReport(report.getReportName(), withTimeRange ? timeRange(report.getStartTime(), report.getEndTime()) : null, rows);
	}

	/**
	 * A value as its field's conversion method shows it: a time as date and time (1) or as its day
	 * of the week (30); bytes (39) or KB (40) as MB, MB as GB (1199495756), as the charts scale them.
	 */
	private static Object convert(Field field, Number value) {
		// Only numbers reach here. Code 39 divides by 1048576, so 5242880 becomes 5.0. Codes 40
		// and 1199495756 divide by 1024, so 2048 becomes 2.0. Other codes return the value
		// unchanged.
		switch (field.getConversionMethodIndex()) {
		case 1:
			return TimeUtils.convertToDateTime(value.longValue());
		case 30:
			return TimeUtils.convertToBuCycle(value.longValue());
		case 39:
			return Double.valueOf(value.doubleValue() / 1048576);
		case 40:
		case 1199495756:
			return Double.valueOf(value.doubleValue() / 1024);
		default:
			return value;
		}
	}

	/**
	 * DNS availability over the period: checks, failed checks, uptime percent and average
	 * response time of each monitored DNS server of the report.
	 */
	public static String generateDNSReport(TimePeriodTemplate timePeriod, Report report, String contextPath) {
		// Rows are grouped per device. Failures counts rows with nsSuccessful equal to 0, and
		// uptime is the successful share rounded to 2 places. For example, 200 checks with 3
		// failures give 98.50. Devices are filtered only when the report lists some.
		String sql = "SELECT d.DeviceHostName AS `DNS Server`, COUNT(*) AS Checks, SUM(m.nsSuccessful = 0) AS Failures,"
				+ " ROUND(100 * SUM(m.nsSuccessful <> 0) / COUNT(*), 2) AS `Uptime %`, ROUND(AVG(m.responseTime), 1) AS `Avg Response (ms)`"
				+ " FROM dns_monitor m JOIN devices d ON d.DeviceId = m.DeviceId WHERE m.Time BETWEEN ? AND ?"
				+ (report.getDevices() != null && !report.getDevices().isEmpty() ? " AND " + ReporterUtils.getDeviceFilter(report.getDevices(), "m.DeviceId") : "")
				+ " GROUP BY m.DeviceId, d.DeviceHostName ORDER BY d.DeviceHostName";
		List rows = jdbc().queryForList(sql, new Object[] { Long.valueOf(timePeriod.getStartTime()), Long.valueOf(timePeriod.getEndTime()) });
		return writeHtmlReport(report.getReportName(), timePeriod.getName() + ": " + timeRange(timePeriod.getStartTime(), timePeriod.getEndTime()), rows);
	}

	/**
	 * The latest share usage of the NAS hosts named (comma separated host names; all when empty).
	 */
	public static String generateNASShareSummaryReport(String selectedHosts, Report report, String contextPath) {
		StringBuilder sql = new StringBuilder("SELECT d.DeviceHostName AS Host, s.* FROM ent_nas_shares_usage_current s JOIN devices d ON d.DeviceId = s.DeviceId");
		List args = new ArrayList();
		// A null, blank or "-1" selection reads all NAS hosts. Otherwise each trimmed host name is
		// bound as its own parameter.
		if (selectedHosts != null && selectedHosts.trim().length() > 0 && !"-1".equals(selectedHosts.trim())) {
			String[] hosts = selectedHosts.split(",");
			sql.append(" WHERE d.DeviceHostName IN (");
			for (int i = 0; i < hosts.length; i++) {
				sql.append(i > 0 ? ",?" : "?");
				args.add(hosts[i].trim());
			}
			sql.append(')');
		}
		sql.append(" ORDER BY d.DeviceHostName");
		return writeHtmlReport(report.getReportName(), null, jdbc().queryForList(sql.toString(), args.toArray()));
	}

	/**
	 * Daily file system usage of the report's devices over its time range, ordered by the given
	 * field of the report's template (time when none).
	 */
	public static String generateUsageHistoryReport(Report report, String orderByFieldId, String orderDirection, int runReportState, String contextPath) {
		// Orders by time unless a field id is given that the template knows. A non-numeric id
		// makes parseInt throw.
		String orderBy = "u.Time";
		if (orderByFieldId != null) {
			Field field = report.getTemplate().getAvailableField(Integer.parseInt(orderByFieldId));
			if (field != null) {
				orderBy = field.getActualName();
			}
		}
		String direction = "DESC".equalsIgnoreCase(orderDirection) ? " DESC" : " ASC";
		// Only Daily summary rows are read. % Used is UsedMB over TotalMB rounded to one place, so
		// 750 of 1000 gives 75.0.
		StringBuilder sql = new StringBuilder("SELECT d.DeviceHostName AS Host, u.FileSystemId AS `File System`, FROM_UNIXTIME(u.Time / 1000) AS `Date`,"
				+ " u.UsedMB AS `Used MB`, u.FreeMB AS `Free MB`, u.TotalMB AS `Total MB`, ROUND(100 * u.UsedMB / u.TotalMB, 1) AS `% Used`"
				+ " FROM ent_host_disk_usage u JOIN devices d ON d.DeviceId = u.DeviceId WHERE u.SummaryUnit = 'Daily' AND u.Time BETWEEN ? AND ?");
		if (report.getDevices() != null && !report.getDevices().isEmpty()) {
			sql.append(" AND ").append(ReporterUtils.getDeviceFilter(report.getDevices(), "u.DeviceId"));
		}
		sql.append(" ORDER BY ").append(orderBy).append(direction);
		List rows = jdbc().queryForList(sql.toString(), new Object[] { Long.valueOf(report.getStartTime()), Long.valueOf(report.getEndTime()) });
		return writeHtmlReport(report.getReportName(), timeRange(report.getStartTime(), report.getEndTime()), rows);
	}

	/**
	 * The series of the template with the highest average of the field over the period, a page of
	 * rows at a time (pages from 1). deviceId &gt; 0 limits to that device, else to the devices.
	 */
	public static List getTopTen(ReportTemplate template, int fieldId, int deviceId, String series, String summaryUnit, List devices, String tableName,
			String extraFilter, long startTime, long endTime, int rows, int pageNum, boolean ascending, List filters) {
		Field field = template.getAvailableField(fieldId);
		StringBuilder sql = new StringBuilder("SELECT ").append(series).append(", AVG(").append(field.getActualName()).append(") FROM ").append(tableName)
				.append(" WHERE ").append(template.getTimeField()).append(" BETWEEN ? AND ?");
		List args = new ArrayList();
		args.add(Long.valueOf(startTime));
		args.add(Long.valueOf(endTime));
		if (summaryUnit != null && !"Raw".equalsIgnoreCase(summaryUnit)) {
			sql.append(" AND SummaryUnit = ?");
			args.add(summaryUnit);
		}
		// Falls back to a.DeviceId when the template names no device column. A positive deviceId
		// binds that single device. Otherwise the device list applies when it is not null.
		String deviceString = template.getDeviceString() == null || template.getDeviceString().length() == 0 ? "a.DeviceId" : template.getDeviceString();
		if (deviceId > 0) {
			sql.append(" AND ").append(deviceString).append(" = ?");
			args.add(Integer.valueOf(deviceId));
		} else if (devices != null) {
			sql.append(" AND ").append(ReporterUtils.getDeviceFilter(devices, deviceString));
		}
		if (extraFilter != null && extraFilter.trim().length() > 0) {
			sql.append(" AND (").append(extraFilter).append(')');
		}
		// Filters are grouped as in executeReport: user filters go inside the parentheses and the
		// others after them. There is no HAVING branch here.
		if (filters != null) {
			StringBuilder own = new StringBuilder();
			sql.append(" AND (1 = 1");
			for (Iterator it = filters.iterator(); it.hasNext();) {
				FilterElement fe = (FilterElement) it.next();
				String f = fe.getFilter(false).trim();
				String upper = f.toUpperCase();
				(fe.isUserFilter() ? sql : own).append(upper.startsWith("AND ") || upper.startsWith("OR ") || upper.startsWith("AND(") ? " " : " AND ").append(f);
			}
			sql.append(')').append(own);
		}
		// ORDER BY 2 sorts by the average. The offset is (pageNum - 1) * rows, and a pageNum of 1
		// or less gives 0. For example, rows 10 and page 3 give LIMIT 20, 10.
		sql.append(" GROUP BY ").append(series).append(" ORDER BY 2").append(ascending ? " ASC" : " DESC").append(" LIMIT ")
				.append(Math.max(0, pageNum - 1) * rows).append(", ").append(rows);
		return jdbc().query(sql.toString(), args.toArray(), new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				return new TopTenTemplate(rs.getString(1), rs.getDouble(2));
			}
		});
	}

	/**
	 * The values and times that a query of (value, time) rows returns for the device.
	 */
	public static PerformanceTemplate getPerformanceTemplate(com.melnoto.domain.Device device, String query, TimePeriodTemplate timePeriod) {
		final List values = new ArrayList();
		final List times = new ArrayList();
		// The query runs as given, with no bound arguments. Its first column is read as the value
		// and its second as the time, so the two lists stay index-aligned in row order. The mapper
		// returns null because the lists themselves carry the result.
		jdbc().query(query, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				values.add(Double.valueOf(rs.getDouble(1)));
				times.add(Long.valueOf(rs.getLong(2)));
				return null;
			}
		});
		return new PerformanceTemplate(device.getDeviceId(), values, times, timePeriod);
	}

	// ---------------------------------------------------------------- report options

	/**
	 * The user's devices of the template's OSes, of the named group unless "All Groups".
	 */
	public static List getHostsForReport(ReportTemplate reportTemplate, Report report, HttpServletRequest request, User user, String tableName,
			String selectedGroup) {
		// Lists only devices that are not retired and belong to the user. The group join is added
		// only when a group other than "All Groups" is named. DISTINCT keeps each device to one
		// row.
		StringBuilder sql = new StringBuilder("SELECT DISTINCT d.DeviceId, d.DeviceHostName FROM devices d");
		List args = new ArrayList();
		if (selectedGroup != null && !"All Groups".equals(selectedGroup)) {
			sql.append(" JOIN devicetogroups dg ON dg.DeviceId = d.DeviceId JOIN groups g ON g.groupId = dg.GroupId AND g.groupName = ?");
			args.add(selectedGroup);
		}
		sql.append(" WHERE d.Retire = 0 AND ").append(ReporterUtils.getDeviceFilter(DeviceMetaData.getDevicesForUser(user.getUserId()), "d.DeviceId"));
		List osList = reportTemplate.getOsList();
		// Each OS of the template is bound as a parameter. With no OS list, devices of every OS
		// are listed.
		if (osList != null && !osList.isEmpty()) {
			sql.append(" AND d.HostOS IN (");
			for (Iterator it = osList.iterator(); it.hasNext();) {
				args.add(String.valueOf(it.next()));
				sql.append('?').append(it.hasNext() ? "," : ")");
			}
		}
		sql.append(" ORDER BY d.DeviceHostName");
		List devices = new ArrayList();
		for (Iterator it = jdbc().queryForList(sql.toString(), args.toArray()).iterator(); it.hasNext();) {
			// Each id found is loaded as a full device through DeviceMetaData, in host name order.
			devices.add(DeviceMetaData.getDevice(((Number) ((Map) it.next()).get("DeviceId")).intValue()));
		}
		return devices;
	}

	/**
	 * Puts the values of each quick report option field of the template for the devices into the
	 * request, under the field's display name, with the selected hosts.
	 */
	public static void loadQuickReportOptions(ReportTemplate reportTemplate, Report report, HttpServletRequest request, List selectedHostNames,
			List userDevices, String tableName) {
		int[] options = reportTemplate.getQuickReportOptions();
		// A template without options sets no field attributes, but selectedHostNames is still set.
		for (int i = 0; options != null && i < options.length; i++) {
			Field field = reportTemplate.getAvailableField(options[i]);
			if (field == null) {
				continue;
			}
			// Data key fields take their values from ReporterUtils.getDkValues. Other fields take
			// their column values from the table, limited to the user's devices and the template
			// filter.
			List values = field.isDataKey()
					? ReporterUtils.getDkValues(field.getDataKeyTypeId(), userDevices, reportTemplate.getTables())
					: ReporterUtils.getValues(userDevices, field.getActualName(), tableName, 0, 0, reportTemplate.getFilter(), report);
			// An empty value list is not set, so the request has no attribute for that field.
			if (values.size() > 0) {
				request.setAttribute(field.getDisplayName(), values);
			}
		}
		request.setAttribute("selectedHostNames", selectedHostNames);
	}

	// ---------------------------------------------------------------- file analysis targets

	/**
	 * The data key id of a file analysis target's file system ("" when it has none).
	 */
	public static String findDKFileSystemIdForTarget(String targetName) {
		// Returns the first id when several match.
		List ids = jdbc().queryForList("SELECT dkId FROM sys_dk_values WHERE dkTypeId = 1 AND dkValue = ?", new Object[] { targetName }, String.class);
		return ids.isEmpty() ? "" : (String) ids.get(0);
	}

	/**
	 * The share path under which a target's file system was analysed ("" when unknown).
	 */
	public static String findBasePathForTarget(String dkFileSystemId, int targetType) {
		// Returns the first non-null share path found for the file system.
		List paths = jdbc().queryForList("SELECT sharePath FROM ent_user_file_analysis_current WHERE dkFileSystemId = ? AND sharePath IS NOT NULL LIMIT 1",
				new Object[] { dkFileSystemId }, String.class);
		return paths.isEmpty() ? "" : (String) paths.get(0);
	}

	/**
	 * The file age categories changed: the per-category counts were made with the old
	 * boundaries, so they are cleared; the next file analysis collection counts them anew.
	 */
	public static void updateFileAgeCategoryData() {
		// Clears every row of the table, for all targets.
		jdbc().update("DELETE FROM ent_file_age_cat_current");
	}

	// ---------------------------------------------------------------- status and forecasts

	/**
	 * Each file system of the devices with its percent used, its growth rate (MB a day, from its
	 * usage history) and the percent used it reaches in 30 and 180 days at that rate.
	 */
	public static List getConsoleTemplates(List devices) {
		// Reads only rows whose spType is 'FS', for the given devices.
		String sql = "SELECT c.DeviceId, d.DeviceHostName, d.HostOS, c.FileSystemId, c.TotalMB, c.UsedMB, c.FreeMB FROM ent_host_disk_usage_current c"
				+ " JOIN devices d ON d.DeviceId = c.DeviceId WHERE c.spType = 'FS' AND " + ReporterUtils.getDeviceFilter(devices, "c.DeviceId");
		return jdbc().query(sql, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				ConsoleForecastTemplate t = new ConsoleForecastTemplate();
				t.setDeviceId(rs.getInt(1));
				t.setHostName(rs.getString(2));
				t.setOs(rs.getString(3));
				t.setFileSystemId(rs.getString(4));
				double total = rs.getDouble(5);
				t.setUsedMb(rs.getDouble(6));
				t.setFreeMb(rs.getDouble(7));
				// Percent used is UsedMB over TotalMB. A total of 0 gives 0 instead of dividing by
				// zero.
				t.setCurSize(total > 0 ? (float) (100 * t.getUsedMb() / total) : 0f);
				double[] c = TrendingUtils.calculateLRCoeff("ent_host_disk_usage", t.getFileSystemId(), t.getDeviceId(), "UsedMB", 0L, 0L);
				// Multiplying the slope c[1] by 86400000, the milliseconds in a day, gives MB a
				// day. For example, 1000 MB used of 4000 at 10 MB a day reaches 32.5 percent in 30
				// days and 70 percent in 180.
				float rate = (float) (c[1] * 86400000d);
				t.setRate(Float.valueOf(rate));
				// Forecasts are left unset when the total is 0 or both coefficients are zero.
				if (total > 0 && (c[0] != 0 || c[1] != 0)) {
					t.setThirtyDays(Float.valueOf((float) (100 * (t.getUsedMb() + 30 * rate) / total)));
					t.setOneEightyDays(Float.valueOf((float) (100 * (t.getUsedMb() + 180 * rate) / total)));
				}
				return t;
			}
		});
	}

	/**
	 * Status of the devices from what they last collected: the agent is down when the device has
	 * not reported for a day; disk usage shows warning or error when a file system is 80 or 90
	 * percent used.
	 */
	public static List<EnterpriseMonitorHostTemplate> getNonRealTimeStatusInfo(List devices) {
		// now is read once, so every row is judged against the same moment and reports it as the
		// server time.
		final long now = System.currentTimeMillis();
		// The LEFT JOIN keeps devices that have no usage rows, whose maximum is then NULL. Only
		// rows with TotalMB > 0 are used, which avoids dividing by zero.
		String sql = "SELECT d.DeviceId, d.DeviceHostName, d.HostOS, d.LastCollectTime, MAX(100 * u.UsedMB / u.TotalMB) FROM devices d"
				+ " LEFT JOIN ent_host_disk_usage_current u ON u.DeviceId = d.DeviceId AND u.TotalMB > 0 WHERE "
				+ ReporterUtils.getDeviceFilter(devices, "d.DeviceId") + " GROUP BY d.DeviceId, d.DeviceHostName, d.HostOS, d.LastCollectTime ORDER BY d.DeviceHostName";
		return jdbc().query(sql, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				EnterpriseMonitorHostTemplate t = new EnterpriseMonitorHostTemplate();
				t.setDeviceId(rs.getInt(1));
				t.setHostName(rs.getString(2));
				t.setOs(rs.getString(3));
				t.setLastCollectTime(rs.getLong(4));
				t.setLastServerTime(now);
				// The agent status is -1 when the device never collected and ERROR when its last
				// collection is more than a day old, for example 25 hours ago. Otherwise it is
				// NORMAL.
				t.setAgtStatus(t.getLastCollectTime() <= 0 ? -1
						: now - t.getLastCollectTime() > AGENT_DOWN_AFTER ? EnterpriseMonitorHostTemplate.ERROR : EnterpriseMonitorHostTemplate.NORMAL);
				double used = rs.getDouble(5);
				// wasNull must be called right after getDouble(5), because it reports on the last
				// column read. NULL means no usage data and gives status -1.
				t.setDuStatus(rs.wasNull() ? -1
						: used >= ERROR_PERCENT ? EnterpriseMonitorHostTemplate.ERROR
								: used >= WARNING_PERCENT ? EnterpriseMonitorHostTemplate.WARNING : EnterpriseMonitorHostTemplate.NORMAL);
				t.setCpuStatus(-1);
				t.setDiskStatus(-1);
				t.setMemStatus(-1);
				t.setNetStatus(-1);
				t.setBuStatus(-1);
				t.setCfgStatus(-1);
				// The overall code is the larger of the agent and disk usage statuses, because the
				// other statuses are all -1.
				t.setStatusCode(Math.max(t.getAgtStatus(), t.getDuStatus()));
				return t;
			}
		});
	}

	/**
	 * The console header of a device: time since it last reported, host name, IP address, OS,
	 * agent version and description.
	 */
	public static String[] getHostStatusInfo(int deviceId) {
		List rows = jdbc().queryForList("SELECT LastCollectTime, DeviceHostName, DeviceIPAddress, HostOS, agentVersion, DeviceDescription FROM devices WHERE DeviceId = ?",
				new Object[] { Integer.valueOf(deviceId) });
		// When no device has the id, all six entries are returned as null.
		String[] status = new String[6];
		if (rows.isEmpty()) {
			return status;
		}
		// Values are taken by position, so they rely on the row map keeping the order of the
		// SELECT list.
		Object[] row = ((Map) rows.get(0)).values().toArray();
		long last = row[0] == null ? 0 : ((Number) row[0]).longValue();
		// "Never" is shown when the device has no collect time. A collect time later than now is
		// clamped to 0 elapsed.
		status[0] = last > 0 ? TimeUtils.getTimeStringShort(Math.max(0, System.currentTimeMillis() - last)) : "Never";
		for (int i = 1; i < 6; i++) {
			// Null columns become empty strings.
			status[i] = row[i] == null ? "" : String.valueOf(row[i]);
		}
		return status;
	}
}
