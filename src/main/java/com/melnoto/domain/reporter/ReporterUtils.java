package com.melnoto.domain.reporter;

import com.melnoto.domain.EnterpriseMonitorHostTemplate;
import com.melnoto.domain.Field;
import com.melnoto.domain.FieldMetaData;
import com.melnoto.domain.FilterElement;
import com.melnoto.domain.Report;
import com.melnoto.domain.ReportTemplate;
import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Helpers of the report engine: device filters, value lists for report options, filter coding,
 * color coding of usage bars and the host status of the monitors.
 */
public class ReporterUtils {
	private static final Log LOG = LogFactory.getLog("profiler");

	/** CSS class of a usage bar. "tabledata" means color coding is off. */
	public static class Color {
		private final String classStr;

		Color(String classStr) {
			this.classStr = classStr;
		}

		public String getClassStr() {
			return classStr;
		}
	}

	private static final Color NONE = new Color("tabledata");
	private static final Color NORMAL = new Color("barnormal");
	private static final Color WARNING = new Color("barwarning");
	private static final Color CRITICAL = new Color("barcritical");

	/** Warning and critical percent thresholds of each color coding setting; null = off. */
	private static final Map<String, double[]> colorCodings = new java.util.concurrent.ConcurrentHashMap<String, double[]>();

	/** Which hosts the enterprise monitor lists (server setting hostMonitorFilter). */
	private static int hostMonitorFilter = 0;

	/** Percent-used thresholds of the monitors' status: warning and error. */
	private static final double WARNING_PERCENT = 80;
	private static final double ERROR_PERCENT = 90;

	private static JdbcTemplate jdbc() {
		return SpringApplicationContext.createJdbcTemplate();
	}

	/**
	 * Sets a color coding from its setting value "warning,critical" (percent); an empty value or
	 * one that is not two numbers turns it off.
	 */
	public static void setColorCoding(String value, String name) {
		String[] parts = value == null ? new String[0] : value.split(",");
		try {
			if (parts.length == 2) {
				colorCodings.put(name, new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) });
				return;
			}
		} catch (NumberFormatException e) {
			LOG.warn("Bad color coding " + name + "=" + value);
		}
		colorCodings.remove(name);
	}

	/**
	 * The bar class of a percent usage value under the percentUsageColorCoding setting.
	 */
	public static Color getColor(double value) {
		double[] t = colorCodings.get("percentUsageColorCoding");
		if (t == null) {
			return NONE;
		}
		return value >= t[1] ? CRITICAL : value >= t[0] ? WARNING : NORMAL;
	}

	public static void setHostMonitorFilter(int filter) {
		hostMonitorFilter = filter;
	}

	public static int getHostMonitorFilter() {
		return hostMonitorFilter;
	}

	private static String deviceIdOf(Object o) {
		if (o instanceof com.melnoto.domain.Device) {
			return String.valueOf(((com.melnoto.domain.Device) o).getDeviceId());
		}
		if (o instanceof com.melnoto.profiler.domain.Device) {
			return String.valueOf(((com.melnoto.profiler.domain.Device) o).getDeviceId());
		}
		return String.valueOf(Integer.parseInt(String.valueOf(o).trim()));
	}

	/**
	 * " DeviceId IN (...) " over the given devices (Device objects or ids).
	 */
	public static String getDeviceFilter(List devices) {
		return getDeviceFilter(devices, "DeviceId");
	}

	/**
	 * " column IN (...) " over the given devices; " column IN (-1) " when there are none. It begins
	 * with a space, so callers may append it to a connector such as " AND".
	 */
	public static String getDeviceFilter(List devices, String column) {
		StringBuilder sb = new StringBuilder(" ").append(column).append(" IN (");
		if (devices == null || devices.isEmpty()) {
			sb.append("-1");
		} else {
			for (Iterator it = devices.iterator(); it.hasNext();) {
				sb.append(deviceIdOf(it.next()));
				if (it.hasNext()) {
					sb.append(',');
				}
			}
		}
		return sb.append(") ").toString();
	}

	/**
	 * The distinct values of field in the table (tableName may carry a join clause) for the
	 * devices; start and end of 0 leave the time open; filter is extra SQL.
	 */
	public static List getValues(List devices, String field, String tableName, long startTime, long endTime, String filter, Report report) {
		ReportTemplate template = report.getTemplate();
		String deviceString = template.getDeviceString();
		if (deviceString == null || deviceString.length() == 0) {
			deviceString = "a.DeviceId";
		}
		StringBuilder sql = new StringBuilder("SELECT DISTINCT ").append(field).append(" FROM ").append(tableName);
		sql.append(" WHERE ").append(getDeviceFilter(devices, deviceString));
		List args = new ArrayList();
		if (startTime > 0) {
			sql.append(" AND ").append(template.getTimeField()).append(" >= ?");
			args.add(Long.valueOf(startTime));
		}
		if (endTime > 0) {
			sql.append(" AND ").append(template.getTimeField()).append(" <= ?");
			args.add(Long.valueOf(endTime));
		}
		if (filter != null && filter.trim().length() > 0) {
			String f = filter.trim();
			sql.append(f.toUpperCase().startsWith("AND ") || f.toUpperCase().startsWith("OR ") ? " " : " AND ").append(f);
		}
		sql.append(" ORDER BY 1");
		return jdbc().queryForList(sql.toString(), args.toArray(), String.class);
	}

	/**
	 * Ids of the devices that have rows in any of the tables.
	 */
	public static List getDkDeviceIds(List tables) {
		List ids = new ArrayList();
		for (Iterator it = tables.iterator(); it.hasNext();) {
			Table table = (Table) it.next();
			List found = jdbc().queryForList("SELECT DISTINCT DeviceId FROM " + table.getTableName(), Integer.class);
			for (Iterator f = found.iterator(); f.hasNext();) {
				Object id = f.next();
				if (!ids.contains(id)) {
					ids.add(id);
				}
			}
		}
		return ids;
	}

	/**
	 * The data key values (sys_dk_values) of the type that the tables' data key fields of that
	 * type point at for the devices.
	 */
	public static List getDkValues(int dkTypeId, List devices, List tables) {
		List values = new ArrayList();
		for (Iterator it = tables.iterator(); it.hasNext();) {
			Table table = (Table) it.next();
			for (Iterator fi = table.getFields().iterator(); fi.hasNext();) {
				Field field = (Field) fi.next();
				if (!field.isDataKey() || field.getDataKeyTypeId() != dkTypeId) {
					continue;
				}
				String column = field.getActualName().substring(field.getActualName().lastIndexOf('.') + 1);
				List found = jdbc().queryForList("SELECT DISTINCT sdv.dkValue FROM " + table.getTableName() + " t JOIN sys_dk_values sdv ON sdv.dkId = t."
						+ column + " AND sdv.dkTypeId = ? WHERE " + getDeviceFilter(devices, "t.DeviceId") + " ORDER BY 1",
						new Object[] { Integer.valueOf(dkTypeId) }, String.class);
				for (Iterator f = found.iterator(); f.hasNext();) {
					Object v = f.next();
					if (!values.contains(v)) {
						values.add(v);
					}
				}
			}
		}
		return values;
	}

	public static Report getReport(int reportId) {
		return ReporterMetaData.getReport(reportId);
	}

	/**
	 * The saved reports of a template for an OS; only quick reports (negative ids) when quick.
	 */
	public static List getReportsForTemplate(int templateId, String os, boolean quick) {
		return ReporterMetaData.findReports("TemplateId = ? AND os = ?" + (quick ? " AND ReportId < 0" : " AND ReportId > 0"),
				new Object[] { Integer.valueOf(templateId), os });
	}

	/**
	 * Decodes a filter string "AND_fieldId_operator_value_OR_..." ("_" inside a part written as
	 * &lt;&lt;UNDERSCORE&gt;&gt;) into the template's filter elements.
	 */
	public static List decodeFilterString(String filterStr, int templateId) {
		List elements = new ArrayList();
		if (filterStr == null || filterStr.trim().length() == 0) {
			return elements;
		}
		String[] parts = filterStr.split("_");
		for (int i = 0; i + 3 < parts.length; i += 4) {
			Field field = FieldMetaData.getField(templateId, Integer.parseInt(decode(parts[i + 1])));
			if (field != null) {
				elements.add(new FilterElement(decode(parts[i]), field, decode(parts[i + 2]), decode(parts[i + 3]), true));
			}
		}
		return elements;
	}

	private static String decode(String part) {
		return part.replace("<<UNDERSCORE>>", "_").replace("<<SPACE>>", " ");
	}

	/**
	 * A filter on a summarised (aggregate) column must go in the HAVING clause.
	 */
	public static boolean filterBelongsInHaving(FilterElement filter) {
		Field field = filter.getField();
		if (field == null || field.getActualName() == null) {
			return false;
		}
		String name = field.getActualName().toUpperCase();
		return name.startsWith("SUM(") || name.startsWith("AVG(") || name.startsWith("MAX(") || name.startsWith("MIN(") || name.startsWith("COUNT(");
	}

	/**
	 * The template's fields named by the filters (as the HAVING clause needs them selected).
	 */
	public static List getFieldsFromFilters(List filters, int templateId) {
		List fields = new ArrayList();
		for (Iterator it = filters.iterator(); it.hasNext();) {
			FilterElement fe = (FilterElement) it.next();
			if (fe.getField() != null && fe.getField().getFieldId() > 0) {
				Field field = FieldMetaData.getField(templateId, fe.getField().getFieldId());
				if (field != null && !fields.contains(field)) {
					fields.add(field);
				}
			}
		}
		return fields;
	}

	/**
	 * The device's confidence interval of a real-time measure: critical high, warning high,
	 * warning low, critical low (mean plus/minus three and two standard deviations of its
	 * real-time samples). Zeros without samples.
	 */
	public static double[] getConfidenceIntervalValues(int deviceId, String ciField) {
		String column = "rtMemory".equals(ciField) ? "memoryPercent" : "rtDisk".equals(ciField) ? "diskPercent" : "cpuPercent";
		Map row = jdbc().queryForMap("SELECT AVG(" + column + ") AS m, STDDEV(" + column + ") AS s, COUNT(*) AS n FROM agent_rt_stats WHERE DeviceId = ?",
				new Object[] { Integer.valueOf(deviceId) });
		if (((Number) row.get("n")).intValue() == 0) {
			return new double[4];
		}
		double m = ((Number) row.get("m")).doubleValue();
		double s = ((Number) row.get("s")).doubleValue();
		return new double[] { m + 3 * s, m + 2 * s, Math.max(0, m - 2 * s), Math.max(0, m - 3 * s) };
	}

	/**
	 * Shortens a "command - pid" process name to the command's file name, with the pid when asked.
	 */
	public static String parseProcess(String process, boolean withPid) {
		if (process == null) {
			return null;
		}
		int idx = process.lastIndexOf(" - ");
		String cmd = idx < 0 ? process : process.substring(0, idx);
		String pid = idx < 0 ? "" : process.substring(idx);
		cmd = cmd.trim();
		int space = cmd.indexOf(' ');
		String exe = space < 0 ? cmd : cmd.substring(0, space);
		exe = exe.substring(Math.max(exe.lastIndexOf('/'), exe.lastIndexOf('\\')) + 1);
		return withPid ? exe + pid : exe;
	}

	private static int status(double percent) {
		return percent >= ERROR_PERCENT ? EnterpriseMonitorHostTemplate.ERROR
				: percent >= WARNING_PERCENT ? EnterpriseMonitorHostTemplate.WARNING : EnterpriseMonitorHostTemplate.NORMAL;
	}

	/**
	 * Status of each device from its latest real-time sample (cpu, memory, disk percent); a device
	 * without samples is unknown (-1).
	 */
	static List<EnterpriseMonitorHostTemplate> getStatusInfo(List devices, final int deviceType) {
		String sql = "SELECT d.DeviceId, d.DeviceHostName, d.HostOS, d.LastCollectTime, r.cpuPercent, r.memoryPercent, r.diskPercent, r.Time"
				+ " FROM devices d LEFT JOIN agent_rt_stats r ON r.DeviceId = d.DeviceId AND r.Time = (SELECT MAX(t.Time) FROM agent_rt_stats t WHERE t.DeviceId = d.DeviceId)"
				+ " WHERE " + getDeviceFilter(devices, "d.DeviceId") + " ORDER BY d.DeviceHostName";
		return jdbc().query(sql, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				EnterpriseMonitorHostTemplate t = new EnterpriseMonitorHostTemplate();
				t.setDeviceId(rs.getInt(1));
				t.setHostName(rs.getString(2));
				t.setOs(rs.getString(3));
				t.setDeviceType(deviceType);
				t.setLastCollectTime(rs.getLong(4));
				t.setLastServerTime(System.currentTimeMillis());
				boolean sampled = rs.getObject(8) != null;
				t.setCpuStatus(sampled ? status(rs.getDouble(5)) : -1);
				t.setMemStatus(sampled ? status(rs.getDouble(6)) : -1);
				t.setDiskStatus(sampled ? status(rs.getDouble(7)) : -1);
				t.setNetStatus(-1);
				t.setDuStatus(-1);
				t.setBuStatus(-1);
				t.setAgtStatus(sampled ? EnterpriseMonitorHostTemplate.NORMAL : -1);
				t.setCfgStatus(-1);
				t.setStatusCode(Math.max(t.getCpuStatus(), Math.max(t.getMemStatus(), t.getDiskStatus())));
				return t;
			}
		});
	}

	public static List<EnterpriseMonitorHostTemplate> getRealTimeStatusInfo(List devices) {
		return getStatusInfo(devices, 0);
	}

	/**
	 * Status of virtual machines, marked with device type 1.
	 */
	public static List<EnterpriseMonitorHostTemplate> getInfoForVm(List devices) {
		return getStatusInfo(devices, 1);
	}
}
