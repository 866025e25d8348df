/*
 * Loads every drp_values row into DrpValues objects sorted by category and then type, and writes
 * back only the value of each given object. Rows are matched on the category and type pair, so
 * descriptions are never changed by an update.
 */
package com.melnoto.profiler.managers;

import com.melnoto.profiler.domain.DrpValues;
import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Reads and stores the data retention policy values (drp_values).
 */
public class DrpValuesManager {

	public List<DrpValues> findDRPValues() {
		return SpringApplicationContext.createJdbcTemplate().query(
				"SELECT category, type, description, value FROM drp_values ORDER BY category, type", new RowMapper<DrpValues>() {
					public DrpValues mapRow(ResultSet rs, int rowNum) throws SQLException {
						DrpValues v = new DrpValues();
						v.getId().setCategory(rs.getString(1));
						v.getId().setType(rs.getString(2));
						v.setDescription(rs.getString(3));
						// getInt returns 0 for an SQL NULL, so a NULL value arrives as 0 and never
						// as null.
						v.setValue(Integer.valueOf(rs.getInt(4)));
						return v;
					}
				});
	}

	public void updateDRPValues(List drpValuesList) {
		JdbcTemplate jt = SpringApplicationContext.createJdbcTemplate();
		// Each element must be a DrpValues or the cast throws; an element whose category and type
		// match no row updates nothing and raises no error.
		for (Iterator it = drpValuesList.iterator(); it.hasNext();) {
			DrpValues v = (DrpValues) it.next();
			jt.update("UPDATE drp_values SET value = ? WHERE category = ? AND type = ?", v.getValue(), v.getId().getCategory(),
					v.getId().getType());
		}
	}
}
