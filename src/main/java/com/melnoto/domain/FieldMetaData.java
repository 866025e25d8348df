/*
 * Static data access for the reporter_fields table. Each call gets its JdbcTemplate from
 * SpringApplicationContext.createJdbcTemplate(). The COLUMNS order is a positional contract shared
 * by four places: FIELD_MAPPER reads by index, saveField drops the leading FieldId to form its
 * insert list, values() supplies parameters in the same order, and updateField's SET clause
 * repeats it. Adding or moving a column means changing all four together.
 */
package com.melnoto.domain;

import com.melnoto.spring.SpringApplicationContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

/**
 * Reads and writes the fields of report templates (reporter_fields).
 */
public class FieldMetaData {

	/**
	 * These are 23 columns. Positions 1 to 22 match the arguments of Field's full constructor, and
	 * SortOrder comes last because that constructor does not take it.
	 */
	private static final String COLUMNS = "FieldId, TemplateId, ActualName, DisplayName, Selected, Units, ConversionMethod, DataType, Description, "
			+ "Chartable, PieChartable, Groupable, Trendable, Rulable, Forecastable, CurrentHistoricalType, RawSummaryType, SummaryFunction, "
			+ "SummaryFunctionCurrent, DataKeyTypeId, Access, AlwaysInclude, SortOrder";

	/**
	 * Builds a Field from one row, reading every column by its position in COLUMNS.
	 */
	private static final RowMapper FIELD_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			// Selected is read as a string and is true only when it equals "1", so a null value
			// gives false. The other flags are read through getBoolean.
			Field field = new Field(rs.getInt(1), rs.getInt(2), rs.getString(3), rs.getString(4), "1".equals(rs.getString(5)),
					rs.getString(6), rs.getInt(7), rs.getInt(8), rs.getString(9), rs.getBoolean(10), rs.getBoolean(11),
					rs.getBoolean(12), rs.getBoolean(13), rs.getBoolean(14), rs.getBoolean(15), rs.getInt(16), rs.getInt(17),
					rs.getInt(18), rs.getInt(19), rs.getInt(20), rs.getInt(21), rs.getBoolean(22));
			// Applied after construction because the full constructor has no sortOrder parameter.
			field.setSortOrder(rs.getInt(23));
			return field;
		}
	};

	/**
	 * Returns null when the template has no such field.
	 */
	public static Field getField(int templateId, int fieldId) {
		// If several rows match, only the first mapped Field is returned.
		List fields = SpringApplicationContext.createJdbcTemplate().query(
				"SELECT " + COLUMNS + " FROM reporter_fields WHERE TemplateId = ? AND FieldId = ?",
				new Object[] { templateId, fieldId }, FIELD_MAPPER);
		return fields.isEmpty() ? null : (Field) fields.get(0);
	}

	/**
	 * The template's fields in their sort order.
	 */
	@SuppressWarnings("unchecked")
	public static List<Field> getFieldsForTemplate(int templateId) {
		// Fields that share a SortOrder are then ordered by FieldId, which makes the order
		// repeatable.
		return SpringApplicationContext.createJdbcTemplate().query(
				"SELECT " + COLUMNS + " FROM reporter_fields WHERE TemplateId = ? ORDER BY SortOrder, FieldId",
				new Object[] { templateId }, FIELD_MAPPER);
	}

	/**
	 * Gives 22 values: every column except FieldId, in COLUMNS order. Selected is written as "1"
	 * or "0", the same form FIELD_MAPPER expects when it reads the column back.
	 */
	private static Object[] values(Field f) {
		return new Object[] { f.getTemplateId(), f.getActualName(), f.getDisplayName(), f.isSelected() ? "1" : "0", f.getUnits(),
				f.getConversionMethodIndex(), f.getDataType(), f.getDescription(), f.isChartable(), f.isPieChartable(),
				f.isGroupable(), f.isTrendable(), f.isRulable(), f.isForecastable(), f.getCurrentHistoricalType(),
				f.getRawSummaryType(), f.getSummaryFunction(), f.getSummaryFunctionCurrent(), f.getDataKeyTypeId(),
				f.getAccess(), f.isAlwaysInclude(), f.getSortOrder() };
	}

	/**
	 * Inserts the field under a new id and returns that id.
	 */
	public static int saveField(Field field) {
		// The array is final so the anonymous PreparedStatementCreator can use it.
		final Object[] args = values(field);
		KeyHolder keys = new GeneratedKeyHolder();
		SpringApplicationContext.createJdbcTemplate().update(new PreparedStatementCreator() {
			public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
				// Removing the "FieldId, " prefix leaves 22 columns, matching the 22 placeholders
				// and the 22 values. The field's own fieldId is ignored, and the statement asks
				// for the key the database generates.
				PreparedStatement ps = con.prepareStatement("INSERT INTO reporter_fields (" + COLUMNS.substring("FieldId, ".length())
						+ ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
				for (int i = 0; i < args.length; i++)
					ps.setObject(i + 1, args[i]);
				return ps;
			}
		}, keys);
		// Only the generated id is returned; the Field object passed in keeps its old fieldId.
		return keys.getKey().intValue();
	}

	public static void updateField(Field field) {
		Object[] v = values(field);
		// The 22 SET values are copied first, then fieldId is appended as parameter 23 for the
		// WHERE clause.
		Object[] args = new Object[v.length + 1];
		System.arraycopy(v, 0, args, 0, v.length);
		args[v.length] = field.getFieldId();
		SpringApplicationContext.createJdbcTemplate().update("UPDATE reporter_fields SET TemplateId = ?, ActualName = ?, DisplayName = ?, "
				+ "Selected = ?, Units = ?, ConversionMethod = ?, DataType = ?, Description = ?, Chartable = ?, PieChartable = ?, "
				+ "Groupable = ?, Trendable = ?, Rulable = ?, Forecastable = ?, CurrentHistoricalType = ?, RawSummaryType = ?, "
				+ "SummaryFunction = ?, SummaryFunctionCurrent = ?, DataKeyTypeId = ?, Access = ?, AlwaysInclude = ?, SortOrder = ? "
				+ "WHERE FieldId = ?", args);
	}

	public static void deleteField(Field field) {
		// A row is deleted only when both TemplateId and FieldId match. If no row matches, nothing
		// is removed.
		SpringApplicationContext.createJdbcTemplate().update("DELETE FROM reporter_fields WHERE TemplateId = ? AND FieldId = ?",
				field.getTemplateId(), field.getFieldId());
	}
}
