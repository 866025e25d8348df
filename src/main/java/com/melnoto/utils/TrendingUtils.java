package com.melnoto.utils;

import com.melnoto.spring.SpringApplicationContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Linear-regression forecasts of collected values (capacity trends).
 */
public class TrendingUtils {

	/** Percent-used levels whose dates the capacity forecast gives. */
	private static final int[] LEVELS = { 80, 90, 100 };

	/**
	 * Least-squares line through the field's values of a series (file system) of a device over
	 * time: { intercept, slope per ms }. Zeros when there are fewer than two points. A start or
	 * end of 0 leaves that side of the time range open.
	 */
	public static double[] calculateLRCoeff(String table, String series, int deviceId, String field, long startTime, long endTime) {
		List params = new ArrayList();
		StringBuilder sql = new StringBuilder("SELECT Time, " + field + " FROM " + table + " WHERE DeviceId = ? AND FileSystemId = ?");
		params.add(Integer.valueOf(deviceId));
		params.add(series);
		if (startTime > 0) {
			sql.append(" AND Time >= ?");
			params.add(Long.valueOf(startTime));
		}
		if (endTime > 0) {
			sql.append(" AND Time <= ?");
			params.add(Long.valueOf(endTime));
		}
		return regression(SpringApplicationContext.createJdbcTemplate().queryForList(sql.toString(), params.toArray()));
	}

	private static double[] regression(List rows) {
		int n = 0;
		double sx = 0, sy = 0, sxx = 0, sxy = 0;
		for (Iterator it = rows.iterator(); it.hasNext();) {
			Object[] v = ((Map) it.next()).values().toArray();
			if (v[0] == null || v[1] == null) {
				continue;
			}
			double x = ((Number) v[0]).doubleValue();
			double y = ((Number) v[1]).doubleValue();
			n++;
			sx += x;
			sy += y;
			sxx += x * x;
			sxy += x * y;
		}
		double d = n * sxx - sx * sx;
		if (n < 2 || d == 0) {
			return new double[] { 0, 0 };
		}
		double slope = (n * sxy - sx * sy) / d;
		return new double[] { (sy - slope * sx) / n, slope };
	}

	public static String[] getTrendingDates(int deviceId, String fileSystemId) {
		return getTrendingDates(deviceId, fileSystemId, true);
	}

	/**
	 * Dates at which the file system's percent used reaches 80, 90 and 100 at its current trend
	 * ("Never" when usage is not growing). daily: from the daily summary rows, else all rows.
	 */
	public static String[] getTrendingDates(int deviceId, String fileSystemId, boolean daily) {
		String sql = "SELECT Time, SUM(UsedMB) / SUM(TotalMB) * 100 FROM ent_host_disk_usage WHERE DeviceId = ? AND FileSystemId = ?"
				+ (daily ? " AND SummaryUnit = 'Daily'" : "") + " GROUP BY Time";
		double[] c = regression(SpringApplicationContext.createJdbcTemplate().queryForList(sql,
				new Object[] { Integer.valueOf(deviceId), fileSystemId }));
		String[] dates = new String[LEVELS.length];
		long now = System.currentTimeMillis();
		for (int i = 0; i < LEVELS.length; i++) {
			if (c[1] <= 0) {
				dates[i] = "Never";
			} else {
				long t = (long) ((LEVELS[i] - c[0]) / c[1]);
				dates[i] = t <= now ? "Now" : TimeUtils.convertToDateTime(t);
			}
		}
		return dates;
	}
}
