/*
 * Reads services_monitor rows joined to their devices into ServicesMonitorTemplate objects for a
 * chosen set of devices, and separately reports the newest time stored in that table.
 * getServicesTemplates builds one SQL string from a device filter and an optional checked ORDER
 * BY, and maps each row by column position. When the sort field is HostOS, it then re-sorts the
 * list in memory by service type. Each method creates its own JdbcTemplate from the Spring
 * context, so nothing is kept between calls.
 */
package com.melnoto.domain;

import com.melnoto.dataaccess.DbNames;
import com.melnoto.domain.reportScheduling.TimePeriodConstants;
import com.melnoto.domain.reporter.ReporterUtils;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.AgentTypeConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class ServicesMetaData implements DbNames, ServerConstants, TimePeriodConstants { // loads services monitor templates from the database
    private static final Log logger = LogFactory.getLog("profiler");

    public static List getServicesTemplates(List devices, String sortField, String sortDir) {
        JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
        // The filter built against b.DeviceId is the whole WHERE condition, and any ORDER BY is
        // appended straight after it.
        String deviceFilter = ReporterUtils.getDeviceFilter(devices, "b.DeviceId");

        // only plain column names and a fixed direction go into the ORDER BY clause
        String orderDir = "DESC".equalsIgnoreCase(sortDir) ? "DESC" : "ASC";
        // For example, "DeviceHostName" with "desc" gives " ORDER BY DeviceHostName DESC". A null
        // field, or one with spaces or quotes, gives an empty string, so rows come back in
        // database order.
        String orderBy = (sortField != null && sortField.matches("[A-Za-z0-9_.]+")) ? " ORDER BY " + sortField + " " + orderDir : "";

        // The column order here fixes the positions 1 to 8 that mapRow reads below.
        String query = "select b.deviceId, DeviceHostName, DeviceIPAddress, Parameters, b.Time, status, message, responseTime FROM services_monitor b inner join devices a on a.DeviceId = b.deviceId WHERE " + deviceFilter + orderBy;
        List templates = jdbcTemplate.query(query, new RowMapper() {
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                String parameters = rs.getString(4);
                // The first comma-separated token of Parameters is read as the numeric service
                // type. For example, "12,abc" gives type 12.
                StringTokenizer st = new StringTokenizer(parameters, ",");
                String deviceType = st.nextToken();
                int type = AgentTypeConstants.INTERNET_SERVICE_TYPE_IDS[0];

                try {
                    type = Integer.parseInt(deviceType);
                } catch (Exception e) { // falls back to the default service type
                	type = AgentTypeConstants.INTERNET_SERVICE_TYPE_IDS[0];
                }

                ServicesMonitorTemplate template = new ServicesMonitorTemplate(rs.getInt(1), rs.getString(2), rs.getString(3),
                        type, rs.getLong(5), rs.getInt(6), rs.getString(7), rs.getLong(8));
                return template;
            }
        });

        if ("HostOS".equals(sortField)) {
            // Only the exact string "DESC" picks this order: type 1454 first, then 1453, then
            // 1452, then all other types. Collections.sort is stable, so rows of equal rank keep
            // the order the query returned them in.
            if (sortDir.equals("DESC")) { //sorting by OS
                Collections.sort(templates, new Comparator() {
                    public int compare(Object object1, Object object2) {
                        ServicesMonitorTemplate tempA = (ServicesMonitorTemplate) object1;
                        ServicesMonitorTemplate tempB = (ServicesMonitorTemplate) object2;

                        int typeA = tempA.getType();
                        int typeB = tempB.getType();

                        if (typeA == typeB)
                            return 0;
                        else if (typeA == 1454)
                            return -1;
                        else if (typeB == 1454)
                            return 1;
                        else if (typeA == 1453)
                            return -1;
                        else if (typeB == 1453)
                            return 1;
                        else if (typeA == 1452)
                            return -1;
                        else if (typeB == 1452)
                            return 1;
                        else
                            return 0;
                    }
                });
            } else {
                Collections.sort(templates, new Comparator() {
                    public int compare(Object object1, Object object2) {
                        ServicesMonitorTemplate tempA = (ServicesMonitorTemplate) object1;
                        ServicesMonitorTemplate tempB = (ServicesMonitorTemplate) object2;

                        // Swapping the two types negates the comparison above, which gives the
                        // reverse order: other types first, then 1452, 1453 and 1454 last.
                        int typeB = tempA.getType();
                        int typeA = tempB.getType();
                        if (typeA == typeB)
                            return 0;
                        else if (typeA == 1454)
                            return -1;
                        else if (typeB == 1454)
                            return 1;
                        else if (typeA == 1453)
                            return -1;
                        else if (typeB == 1453)
                            return 1;
                        else if (typeA == 1452)
                            return -1;
                        else if (typeB == 1452)
                            return 1;
                        else
                            return 0;
                    }
                });
            }
        }
        return templates;
    }

    public static long getLatestServicesTime() {
        logger.debug("In getLatestServicesTime()...");
        long time = 0L;

        JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
        String query = "select MAX(time) from services_monitor";
        // MAX over an empty table yields one row holding NULL, which is why the first element is
        // checked for null as well as the list for emptiness. In both cases the method returns 0.
        List results = jdbcTemplate.queryForList(query, Long.class);
        if (!results.isEmpty())
            if (results.get(0) != null)
                time = (Long) results.get(0);

        return time;
    }
}
