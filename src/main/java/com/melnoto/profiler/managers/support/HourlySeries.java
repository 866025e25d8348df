package com.melnoto.profiler.managers.support;

import com.melnoto.domain.reportScheduling.TimePeriodTemplate;
import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

/**
 * Reads hourly performance series of one device from a summary table (…_sum_perf).
 */
public final class HourlySeries {

	private HourlySeries() {
	}

	/**
	 * @param table a summary table named by the calling manager
	 * @param columns comma-separated columns of the table named by the calling manager
	 * @return one list of Doubles per column, then the list of times (Longs), in time order, of the
	 *         hourly rows within the period
	 */
	public static List[] read(String table, String columns, Object deviceId, TimePeriodTemplate timePeriod) {
		final List[] series = new List[columns.split(",").length + 1];
		for (int i = 0; i < series.length; i++)
			series[i] = new ArrayList();
		SpringApplicationContext.createJdbcTemplate().query(
				"SELECT " + columns + ", Time FROM " + table + " WHERE DeviceId = ? AND Time > ? AND Time <= ? AND SummaryUnit = 'Hourly' ORDER BY Time ASC",
				new Object[] {deviceId, timePeriod.getStartTime(), timePeriod.getEndTime()}, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						for (int i = 0; i < series.length - 1; i++)
							series[i].add(new Double(rs.getDouble(i + 1)));
						series[series.length - 1].add(new Long(rs.getLong(series.length)));
						return null;
					}
				});
		return series;
	}
}
