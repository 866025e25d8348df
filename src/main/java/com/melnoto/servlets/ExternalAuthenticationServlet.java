/*
 * Authenticates a login name and password taken from request parameters, puts the user in a new
 * session, and then forwards to a console page. The target comes from the first rule that applies:
 * an explicit device id, then a numeric page code from 0 to 5, and finally a host device found
 * from an HBA WWN, an ip or a hostname. handleRequest drives the whole flow. deviceIdsMapFromWwn
 * and getDeviceIdFromDevicesTable query the database through a JdbcTemplate built from the Spring
 * "dataSource" bean. getDeviceId picks the first id in the OS category 1 list that a lookup map
 * contains, and sendToErrorPage sends every failure back to the login JSP with a message. Each
 * branch forwards at most once and then returns.
 */
package com.melnoto.servlets;

import com.melnoto.dataaccess.DbNames;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.security.User;
import com.melnoto.spring.SpringApplicationContext;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class ExternalAuthenticationServlet extends
        AbstractExternalServlet implements ServerConstants, DbNames
{
    /**
     * The logger is obtained under the shared name "profiler", not this class, so its debug output
     * follows that category's level.
     */
    private final static Log LOG = LogFactory.getLog("profiler");
    
    public ExternalAuthenticationServlet() {

    }

    public void handleRequest(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException,
            SQLException, Exception
    {

        // A session is opened before credentials are checked; it is thrown away after a successful
        // login.
        HttpSession session = request.getSession(true);
        
        String loginName = request.getParameter("loginName");
        // A missing loginName, a missing password and a rejected login all show the same message,
        // so the page does not reveal which check failed.
        if (loginName == null) {
            sendToErrorPage(request, response, "Storage Manager's authentication failed.");
            return;
        }
        
        String password = request.getParameter("password");
        if (password == null) {
            sendToErrorPage(request, response, "Storage Manager's authentication failed.");
            return;
        }
        
        // A null result means the credentials were rejected.
        User currentUser = SecurityMetaData.checkLogin(loginName, password);
        if (currentUser == null) {
            sendToErrorPage(request, response, "Storage Manager's authentication failed.");
            return;

        }
        
        // Invalidating the pre-login session and creating a new one puts the authenticated user
        // under a session id issued only after the password passed.
        session.invalidate();
        session = request.getSession(true);
        session.setAttribute("sessionCurrentUser", currentUser);

        String deviceIdStr = null;
        // The camel-case "deviceId" parameter wins when both spellings are sent; "deviceid" is
        // read only when it is absent.
        if (request.getParameter("deviceId") != null) {
            deviceIdStr = request.getParameter("deviceId");
        } else {
            deviceIdStr = request.getParameter("deviceid");
        }
        // A blank or whitespace-only id is ignored and falls through to page handling, but a
        // non-blank id is appended untrimmed to the forward URL.
        if (deviceIdStr != null && !deviceIdStr.trim().equalsIgnoreCase("")) {
            String url = "/ConsoleHostFrameServlet?DeviceId=" + deviceIdStr;
            LOG.debug("url:" + url);
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
            LOG.debug("After forwarding to the url");
            return;
        }

        // A missing, empty or literal "null" page, or any non-numeric value such as "abc" that
        // makes parseInt throw, all end as -1, which matches no page branch.
        int page = -1;
        String pageStr = request.getParameter("page");
        if (pageStr == null || pageStr.equals("null") || pageStr.equals("")) {
            pageStr = "-1";
        }
        try {
            page = Integer.parseInt(pageStr);
        } catch (Exception e) {
            page = -1;
        }
        // Pages 0 to 5 each map to a fixed target, and only page 0 passes the user id along; any
        // other number, such as 7 or -1, continues to the host lookup below.
        if (page == 0) {
            String url = "/ConsoleMainServlet?userId="+currentUser.getUserId();
            if (LOG.isDebugEnabled()) {
            	LOG.debug("url:" + url);
            }
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
            if (LOG.isDebugEnabled()) {
            	LOG.debug("After forwarding to the url");
            }
            return;
            
        } else if (page == 1) {
            String url = "/EventMonitor.do?actionName=main";
            if (LOG.isDebugEnabled()) {
            	LOG.debug("url:" + url);
            }
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
            if (LOG.isDebugEnabled()) {
            	LOG.debug("After forwarding to the url");
            }
            return;
        } else if (page == 2) {
            String url = "/ServerMonitor.do?actionName=main";
            if (LOG.isDebugEnabled()) {
            	LOG.debug("url:" + url);
            }
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
            if (LOG.isDebugEnabled()) {
            	LOG.debug("After forwarding to the url");
            }
            return;
        } else if (page == 3) {
            String url = "/BackupMonitorServlet?state=frame";
            if (LOG.isDebugEnabled()) {
            	LOG.debug("url:" + url);
            }
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
            if (LOG.isDebugEnabled()) {
            	LOG.debug("After forwarding to the url");
            }
            return;
        }
        else if( page == 4 )
        {
            String url = "/EnterpriseBackupSummaryServlet?view=Server%20Groups";
            if (LOG.isDebugEnabled()) {
            	LOG.debug("url:" + url);
            }
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
            if (LOG.isDebugEnabled()) {
            	LOG.debug("After forwarding to the url");
            }
            return;
        }
        else if( page == 5 )
        {
            String url = "/EnterpriseBackupSummaryServlet?view=Client%20Groups";
            if (LOG.isDebugEnabled()) {
            	LOG.debug("url:" + url);
            }
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
            if (LOG.isDebugEnabled()) {
            	LOG.debug("After forwarding to the url");
            }
        	return;
        }

        // Each flag stays true unless its lookup finds a device, and it also stays true when its
        // parameter is absent, so the error page is shown only when no supplied identifier
        // matched.
        boolean wwnNoDevice = true;
        boolean hostIpNoDevice = true;
        String wwnNoDeviceError = "";
        String hostIpNoDeviceError = "";
        String hbaWwnString = request.getParameter("wwn");
        String hostName = request.getParameter("hostname");
        String ip = request.getParameter("ip");
        // Checking for hba and hostname parameters.
        if (hbaWwnString == null && hostName == null && ip == null) {
            // At least one of wwn, hostname or ip must be present to look up a host.
            sendToErrorPage(request, response, "Storage Manager detected that the link is incorrect.");
            return;
        }

        // Getting deviceId based on the hba wwn.
        int deviceId = -1;
        if (hbaWwnString != null) {
            // If it has no delimiter, insert dots between the byte pairs
            if (hbaWwnString.indexOf(".") == -1) {
                if (hbaWwnString.length() == 16) {
                    StringBuffer sb = new StringBuffer(26);
                    sb.append(hbaWwnString.substring(0, 2));
                    sb.append(".");
                    sb.append(hbaWwnString.substring(2, 4));
                    sb.append(".");
                    sb.append(hbaWwnString.substring(4, 6));
                    sb.append(".");
                    sb.append(hbaWwnString.substring(6, 8));
                    sb.append(".");
                    sb.append(hbaWwnString.substring(8, 10));
                    sb.append(".");
                    sb.append(hbaWwnString.substring(10, 12));
                    sb.append(".");
                    sb.append(hbaWwnString.substring(12, 14));
                    sb.append(".");
                    sb.append(hbaWwnString.substring(14));
                    hbaWwnString = sb.toString().trim();
                }
                else {
                    wwnNoDeviceError = "The HBA wwn " + hbaWwnString + " is not 16 characters length.\n";
                }
            }
            // When the query fails, deviceIdsMapFromWwn has already forwarded to the error JSP, so
            // a committed response means stop here instead of forwarding a second time.
            Map devMap = deviceIdsMapFromWwn(request, response, hbaWwnString);
            if (response.isCommitted()) {
                return;
            }
            List devDasList = DeviceMetaData.getDeviceIdListForOsCategory(1);
            // -1 means none of the ids listed for OS category 1 matched this WWN.
            deviceId = getDeviceId(devMap, devDasList);
            if( deviceId == -1)
            {            	
            	// The text is appended so that a length error and a not-found error can both reach
            	// the user.
            	wwnNoDeviceError = wwnNoDeviceError + "The HBA wwn " + hbaWwnString + " is not in any host.\n";
            }
            else {
                wwnNoDevice = false;
            }
        }
        if (ip != null || hostName != null) {
        	// When both are sent, ip is used and hostname is ignored.
        	String hostIdentity = "";               //'ip' || 'hostname'
        	String errorMsg = "";
        	if (ip != null) {
        		hostIdentity = ip;
        		errorMsg = "There is no active host with this ip - " + ip + ".";
        	}
        	else if (hostName != null) {
        		hostIdentity = hostName;
        		errorMsg = "There is no active host with this hostname - " + hostName + ".";
        	}
			List devDasList = DeviceMetaData
					.getDeviceIdListForOsCategory(1);
			Map devMap = DeviceMetaData
					.getDeviceIdsForHostIdentity(hostIdentity);
			// This replaces any id already found from the wwn, so when ip or hostname matches a host,
			// the host lookup decides the forwarded id.
			int wwnDeviceId = deviceId;
			deviceId = getDeviceId(devMap, devDasList);

			if (LOG.isDebugEnabled()) {
				LOG.debug("For ip, hostname, deviceId:" + deviceId);
			}

			if (deviceId == -1) {
				// Fall back to a lookup of non-retired hosts in the devices table
				deviceId = getDeviceIdFromDevicesTable(hostIdentity);
			}

			// When the host lookup fails, the WWN result is restored, so a WWN match still gets
			// forwarded; this error text is shown only if the WWN also failed.
			if (deviceId == -1) {
				hostIpNoDeviceError = errorMsg;
				deviceId = wwnDeviceId;
			}
			else {
				hostIpNoDevice = false;
			}
        }

        // For example, if the WWN matched but the ip did not, wwnNoDevice is false and the request
        // is forwarded with the WWN's device id.
        if( wwnNoDevice == true && hostIpNoDevice == true)
        {
        	sendToErrorPage(request, response, wwnNoDeviceError + hostIpNoDeviceError);
        	return;
        }
        else
        {
        	if (LOG.isDebugEnabled()) {
        		LOG.debug("After try catch of db deviceId:" + deviceId);
        	}
        }
		// The host frame is always opened with GroupId 0, type Host and externalLink=true.
		String url = "/ConsoleHostFrameServlet?DeviceId=" + deviceId + "&GroupId=0&type=Host&externalLink=true";
		if (LOG.isDebugEnabled()) {
			LOG.debug("url:" + url);
		}
		ServletContext context = getServletContext();
		RequestDispatcher rd = context.getRequestDispatcher(url);
		rd.forward(request, response);

		if (LOG.isDebugEnabled()) {
			LOG.debug("After forwarding to the url");
		}
    }
    
    /**
     * Collects the distinct DeviceIds recorded for one HBA WWN into a map whose keys and values
     * are the same Integer, which serves as a set for getDeviceId. On any query failure it logs
     * the error, forwards to the error JSP with the exception as a request attribute, and still
     * returns the map, empty or partly filled, so the caller must check whether the response is
     * committed.
     */
    public Map deviceIdsMapFromWwn(HttpServletRequest request,
            HttpServletResponse response, String hbaWwnString) throws ServletException, IOException
    {
        JdbcTemplate jdbcTemplate = new JdbcTemplate(
                (DataSource)SpringApplicationContext.getBean("dataSource"));

        final Map devIdsMap = new HashMap();

        // The WWN is bound as a parameter, so it must match the stored hbaWWN text exactly,
        // including the dotted format.
        String sqlQuery = " SELECT DISTINCT DeviceId FROM hba_attributes WHERE\thbaWWN=?";
        if (LOG.isDebugEnabled()) {
        	LOG.debug("sqlQuery:" + sqlQuery);
        }
        try {
            if (LOG.isDebugEnabled()) {
            	LOG.debug("About to execute query:" + sqlQuery);
            }
            jdbcTemplate.query(sqlQuery, new Object[] { hbaWwnString }, new RowMapper()
                    {
                public Object mapRow(ResultSet rs, int rowNum)
                        throws SQLException {
                    // mapRow fills the map as a side effect and returns null, so the list built by
                    // query is not used.
                    devIdsMap.put(new Integer(rs.getInt("DeviceId")),
                            new Integer(rs.getInt("DeviceId")));
                    return null;
                }
            });
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            String url = "/jsp/error.jsp";
            request.setAttribute("exception", e);
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
        }
        return devIdsMap;

    }
    
    /**
     * Walks devDasList in order and returns the first id present in devMap, or -1 when none
     * matches or the list is empty, so the list's order decides which id wins among several
     * matches. Every element must be a numeric String, because the cast and new Integer(String)
     * throw otherwise.
     */
    public int getDeviceId(Map devMap, List devDasList) {
        int deviceId = -1;
        for (int i = 0; i < devDasList.size(); i++) {
            Integer devInteger = new Integer((String) devDasList.get(i));
            if (devMap.containsKey(devInteger)) {
                deviceId = devInteger.intValue();
                break;
            }
        }
        return deviceId;
    }
    
    /**
     * Forwards to the login JSP with the message and the default-admin-password flag as request
     * attributes. Any exception is logged and swallowed, so callers simply return after calling
     * it.
     */
    public void sendToErrorPage(HttpServletRequest request,
            HttpServletResponse response, String msg) throws ServletException, IOException
    {
        try {
            String url = "/jsp/Login.jsp";
            request.setAttribute("ErrorMessage", msg);
            request.setAttribute("isDefaultPasswordForAdmin", SecurityMetaData.isDefaultPasswordForAdmin());
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
    }
    
    /**
     * Finds a non-retired device whose IP address or host name equals the given value; the same
     * value is bound to both placeholders. The inner joins mean only devices that have at least
     * one agent-type row can match. With no ORDER BY, the row returned first is not fixed when
     * several match. The result is that row's DeviceId, or -1 when there are no rows, and query
     * exceptions propagate to handleRequest.
     */
    public static int getDeviceIdFromDevicesTable(final String hostidentity ) {
        final String sql = new StringBuilder()
        .append("SELECT a.")	.append("DeviceId").append(" DeviceId ")
		.append("FROM ")		.append("devices").append(" a ")
		.append(",")			.append("device_to_agent_types").append(" b ")
		.append(",")			.append("agent_types").append(" c ")
		.append(" WHERE ")		.append("a.").append("DeviceId").append("=b.").append("DeviceId")
		.append(" AND ")		.append("b.").append("AgentTypeId").append("=c.").append("AgentTypeId")
    	.append(" AND (")
    	.append("a.").append("DeviceIPAddress").append("=").append("?")
    	.append(" OR ")
    	.append("a.").append("DeviceHostName").append(" = ").append("?")
    	.append(")")
    	.append(" AND ")
		.append("a.").append("Retire").append("=").append("0")
        .toString(); 
        
        JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource)SpringApplicationContext.getBean("dataSource"));
        int deviceId = -1;
        
        if (LOG.isDebugEnabled()) 
        	LOG.debug("About to execute query:" + sql);
        
        //Return a list of DeviceId Integer objects
        List results = jdbcTemplate.query(sql, new Object[] { hostidentity, hostidentity }, new RowMapper() {
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                return new Integer(rs.getInt("DeviceId"));
            }
        });
        
        if (results.size() > 0) {
        	deviceId = ((Integer)results.get(0)).intValue();
        }
        return deviceId;
    }

}
