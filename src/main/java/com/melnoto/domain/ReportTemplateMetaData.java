/*
 * Maps ReportTemplate objects to rows of reporter_templates through Spring's JdbcTemplate and
 * keeps their table links in reporter_templates_to_tables. COLUMNS fixes one column order that
 * SELECT, INSERT and UPDATE share. values() must produce its arguments in that exact order, while
 * TemplateMapper reads columns back by name. Lists and arrays are flattened to comma-separated
 * text on save and split again on load. Mapping a row issues a further query for the template's
 * field ids, and each field is then fetched through FieldMetaData.
 */
package com.melnoto.domain;

import com.melnoto.domain.reporter.ReportMetaData;
import com.melnoto.domain.reporter.Table;
import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Loads and stores reporter templates (reporter_templates, reporter_templates_to_tables; fields in
 * reporter_fields).
 */
public class ReportTemplateMetaData {

	private static final Log LOG = LogFactory.getLog("profiler");

	/**
	 * The 34 columns here match, one for one and in order, the 34 entries built by values().
	 * Adding or moving a column means changing both, together with the mapper.
	 */
	private static final String COLUMNS = "OS, Name, TemplateId, Category, RawTable, SummaryTable, Data, Chart, JoinStatement, LoopFor, "
			+ "QueryType, GroupBy, GroupByCurrent, TimeRangeIndexes, ScheduleTimeRangeIndexes, SummaryUnitIndexes, DefaultFieldToChart, "
			+ "DefaultTimeRange, QuickReportOptions, DefaultSortBy, filter, deviceType, timeField, display, chartingSeries, numRows, access, "
			+ "currentData, description, hasDataKeys, deviceString, limitRows, sortable, osString";

	/** "1,2,3" to {1,2,3}; null or blank gives an empty array. */
	public static int[] decodeArray(String values) {
		// Example: "1, 2,3" gives {1,2,3}. A non-numeric or empty part, as in "1,,2", makes
		// parseInt throw NumberFormatException.
		if (values == null || values.trim().length() == 0) {
			return new int[0];
		}
		String[] parts = values.split(",");
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = Integer.parseInt(parts[i].trim());
		}
		return result;
	}

	private static String encodeArray(int[] values) {
		StringBuffer sb = new StringBuffer();
		// A null array gives "", and {4,7} gives "4,7". This is the inverse of decodeArray.
		for (int i = 0; values != null && i < values.length; i++) {
			sb.append(i > 0 ? "," : "").append(values[i]);
		}
		return sb.toString();
	}

	private static String join(List values) {
		StringBuffer sb = new StringBuffer();
		for (Iterator it = values.iterator(); it.hasNext();) {
			// Each element's toString is written, with commas only between elements, so ["a","b"]
			// gives "a,b". A null list throws.
			sb.append(it.next()).append(it.hasNext() ? "," : "");
		}
		return sb.toString();
	}

	/** Runs each statement in order. */
	public static void executeBatchSql(List sqlStatements) {
		// Blank statements are skipped. Each statement runs on its own, and a failing one throws
		// and ends the loop, leaving the earlier statements applied.
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		for (Iterator it = sqlStatements.iterator(); it.hasNext();) {
			String sql = (String) it.next();
			if (sql.trim().length() > 0) {
				jdbcTemplate.execute(sql);
			}
		}
	}

	public static Table getTable(int tableId) {
		return ReportMetaData.getTable(tableId);
	}

	public static ReportTemplate getTemplate(int templateId) {
		// This form always loads the tables along with the template.
		return getTemplate(templateId, true);
	}

	/**
	 * Returns the template or null. With loadTables the template's tables are read as well.
	 */
	public static ReportTemplate getTemplate(int templateId, boolean loadTables) {
		// Only the first row is used, so TemplateId is treated as unique. No row gives null.
		List templates = SpringApplicationContext.createJdbcTemplate().query(
				"SELECT " + COLUMNS + " FROM reporter_templates WHERE TemplateId = ?", new Object[] {templateId}, new TemplateMapper());
		if (templates.isEmpty()) {
			return null;
		}
		ReportTemplate template = (ReportTemplate) templates.get(0);
		if (loadTables) {
			// Without loadTables, the template's own getTables() still loads the tables lazily on
			// first use.
			template.setTables(getTablesForTemplate(templateId));
		}
		return template;
	}

	/** All templates, by name; with loadTables their tables too. */
	public static List getAllTemplates(boolean loadTables) {
		List templates = SpringApplicationContext.createJdbcTemplate().query(
				"SELECT " + COLUMNS + " FROM reporter_templates ORDER BY Name", new TemplateMapper());
		if (loadTables) {
			for (Iterator it = templates.iterator(); it.hasNext();) {
				ReportTemplate t = (ReportTemplate) it.next();
				t.setTables(getTablesForTemplate(t.getTemplateId()));
			}
		}
		return templates;
	}

	/** Templates that apply to the given OS (all templates when os is null or empty). */
	public static List getTemplates(String os) {
		// Matching is an exact, case-sensitive contains on the trimmed OS entries that the mapper
		// split from the OS column.
		List all = getAllTemplates(false);
		if (os == null || os.length() == 0) {
			return all;
		}
		List result = new ArrayList();
		for (Iterator it = all.iterator(); it.hasNext();) {
			ReportTemplate t = (ReportTemplate) it.next();
			if (t.getOsList().contains(os)) {
				result.add(t);
			}
		}
		return result;
	}

	public static List getTablesForTemplate(int templateId) {
		List ids = SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT TableId FROM reporter_templates_to_tables WHERE TemplateId = ? ORDER BY TableId", new Object[] {templateId}, Integer.class);
		List tables = new ArrayList();
		for (Iterator it = ids.iterator(); it.hasNext();) {
			Table table = getTable(((Integer) it.next()).intValue());
			if (table != null) {
				tables.add(table);
			}
		}
		return tables;
	}

	/** Stores a new template with the next free id and returns the id. */
	public static synchronized int saveTemplate(ReportTemplate template) {
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		// The new id is the highest stored id plus one, or 1 when the table is empty. The
		// synchronized keyword serializes only callers of this method within this JVM. The
		// template object itself keeps its old templateId.
		int templateId = jdbcTemplate.queryForInt("SELECT COALESCE(MAX(TemplateId), 0) + 1 FROM reporter_templates");
		jdbcTemplate.update("INSERT INTO reporter_templates (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				values(template, templateId));
		// If the template has no tables set yet, getTables() loads them using the template's old
		// id, and those tables are then linked to the new id.
		saveTables(jdbcTemplate, templateId, template.getTables());
		return templateId;
	}

	public static void updateTemplate(ReportTemplate template) {
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		Object[] values = values(template, template.getTemplateId());
		Object[] args = new Object[values.length + 1];
		System.arraycopy(values, 0, args, 0, values.length);
		args[values.length] = template.getTemplateId();
		// Replacing every comma in COLUMNS with " = ?," and appending " = ?" gives "OS = ?, Name =
		// ?, ... osString = ?". The extra last argument fills the WHERE TemplateId placeholder.
		int updated = jdbcTemplate.update("UPDATE reporter_templates SET " + COLUMNS.replaceAll(",", " = ?,") + " = ? WHERE TemplateId = ?", args);
		// When no row matched, the same values are inserted with the template's own id, so this
		// method also creates missing rows.
		if (updated == 0) {
			jdbcTemplate.update("INSERT INTO reporter_templates (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					values);
		}
		saveTables(jdbcTemplate, template.getTemplateId(), template.getTables());
	}

	/** Deletes the template with its fields and table links. */
	public static void deleteTemplate(int templateId) {
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		// The dependent rows in reporter_fields and the table links are deleted before the
		// template row.
		jdbcTemplate.update("DELETE FROM reporter_fields WHERE TemplateId = ?", templateId);
		jdbcTemplate.update("DELETE FROM reporter_templates_to_tables WHERE TemplateId = ?", templateId);
		jdbcTemplate.update("DELETE FROM reporter_templates WHERE TemplateId = ?", templateId);
		LOG.info("Deleted report template " + templateId);
	}

	private static void saveTables(JdbcTemplate jdbcTemplate, int templateId, List tables) {
		// All existing links are removed and then the current list is re-inserted, so the stored
		// links end up equal to the list passed in.
		jdbcTemplate.update("DELETE FROM reporter_templates_to_tables WHERE TemplateId = ?", templateId);
		for (Iterator it = tables.iterator(); it.hasNext();) {
			jdbcTemplate.update("INSERT INTO reporter_templates_to_tables (TemplateId, TableId) VALUES (?, ?)",
					templateId, ((Table) it.next()).getTableId());
		}
	}

	private static Object[] values(ReportTemplate t, int templateId) {
		StringBuffer sortBys = new StringBuffer();
		if (t.getDefaultSortBy() != null) {
			for (Iterator it = t.getDefaultSortBy().iterator(); it.hasNext();) {
				OrderedField of = (OrderedField) it.next();
				// Each entry is written as fieldId:sortOrder, for example "12:DESC,3:ASC", which
				// the mapper splits back.
				sortBys.append(sortBys.length() > 0 ? "," : "").append(of.getFieldId()).append(":").append(of.getSortOrder());
			}
		}
		// Chart is stored as "t" or "f", while the three boolean flags are stored as 1 or 0. A
		// null default field is written as null, and a null osString as "".
		return new Object[] {join(t.getOsList()), t.getName(), templateId, t.getCategory(), t.getRawTableName(), t.getSummaryTableName(),
				t.getData(), t.isChartable() ? "t" : "f", t.getJoinStatement(), t.getLoopFor(), t.getQueryType(), t.getGroupBy(),
				t.getGroupByCurrent(), encodeArray(t.getTimeRangeIndexes()), encodeArray(t.getScheduleTimeRangeIndexes()),
				encodeArray(t.getSummaryUnits()), t.getDefaultFieldToChart() == null ? null : t.getDefaultFieldToChart().getFieldId(),
				t.getDefaultTimeRange(), encodeArray(t.getQuickReportOptions()), sortBys.toString(), t.getFilter(), t.getDeviceType(),
				t.getTimeField(), t.getDisplay(), t.getChartingSeries(), t.getNumRows(), t.getAccess(), t.getCurrentData(),
				t.getDescription(), t.hasDataKeys() ? 1 : 0, t.getDeviceString(), t.isLimitRows() ? 1 : 0, t.isSortable() ? 1 : 0,
				t.getOsString() == null ? "" : t.getOsString()};
	}

	/** Builds a template from a row of COLUMNS, its fields read through FieldMetaData. */
	private static class TemplateMapper implements RowMapper {
		/**
		 * Every mapped row runs an extra query for its field ids plus a FieldMetaData lookup per
		 * field, so loading N templates costs at least N further queries.
		 */
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			int templateId = rs.getInt("TemplateId");
			List fields = new ArrayList();
			List fieldIds = SpringApplicationContext.createJdbcTemplate().queryForList(
					"SELECT FieldId FROM reporter_fields WHERE TemplateId = ? ORDER BY SortOrder, FieldId", new Object[] {templateId}, Integer.class);
			for (Iterator it = fieldIds.iterator(); it.hasNext();) {
				fields.add(FieldMetaData.getField(templateId, ((Integer) it.next()).intValue()));
			}
			Field fieldToChart = null;
			List sortBys = new ArrayList();
			for (Iterator it = fields.iterator(); it.hasNext();) {
				Field f = (Field) it.next();
				// getInt reads a NULL DefaultFieldToChart as 0, so a field with id 0 would be
				// picked in that case. If several fields match, the last one wins.
				if (f.getFieldId() == rs.getInt("DefaultFieldToChart")) {
					fieldToChart = f;
				}
			}
			// "12:DESC,3" gives OrderedField 12 with DESC and OrderedField 3 with the default
			// "ASC". Ids that are not among the loaded fields are dropped.
			String sortBy = rs.getString("DefaultSortBy");
			if (sortBy != null && sortBy.trim().length() > 0) {
				String[] parts = sortBy.split(",");
				for (int i = 0; i < parts.length; i++) {
					String[] idOrder = parts[i].split(":");
					int fieldId = Integer.parseInt(idOrder[0].trim());
					for (Iterator it = fields.iterator(); it.hasNext();) {
						Field f = (Field) it.next();
						if (f.getFieldId() == fieldId) {
							sortBys.add(new OrderedField(fieldId, f.getActualName(), f.getDisplayName(), idOrder.length > 1 ? idOrder[1].trim() : "ASC"));
						}
					}
				}
			}
			String os = rs.getString("OS");
			List osList = new ArrayList();
			if (os != null && os.trim().length() > 0) {
				String[] parts = os.split(",");
				for (int i = 0; i < parts.length; i++) {
					osList.add(parts[i].trim());
				}
			}
			// Chart is true only for "t", in any case. The integer flags count as true when
			// greater than 0.
			ReportTemplate t = new ReportTemplate(templateId, rs.getString("Name"), rs.getString("Category"), osList,
					rs.getString("RawTable"), rs.getString("SummaryTable"), rs.getInt("Data"), "t".equalsIgnoreCase(rs.getString("Chart")),
					rs.getString("JoinStatement"), rs.getString("LoopFor"), rs.getString("chartingSeries"), rs.getInt("QueryType"),
					rs.getString("GroupBy"), rs.getString("GroupByCurrent"), decodeArray(rs.getString("TimeRangeIndexes")),
					decodeArray(rs.getString("ScheduleTimeRangeIndexes")), decodeArray(rs.getString("SummaryUnitIndexes")), fieldToChart,
					rs.getInt("DefaultTimeRange"), decodeArray(rs.getString("QuickReportOptions")), fields, sortBys, rs.getString("filter"),
					rs.getInt("deviceType"), rs.getString("deviceString"), rs.getString("timeField"), rs.getInt("display"), rs.getInt("numRows"),
					rs.getInt("access"), rs.getInt("currentData"), rs.getInt("hasDataKeys") > 0, rs.getInt("limitRows") > 0,
					rs.getInt("sortable") > 0, rs.getString("osString"));
			// The description is set apart from the constructor, so a null column replaces the ""
			// default with null.
			t.setDescription(rs.getString("description"));
			return t;
		}
	}
}
