/*
 * Lets an admin user run SQL entered on a page. Non-admin users are forwarded to an
 * unauthorised-access page before any state is handled. The "jsp" state, also used when state is
 * missing, shows the page. The "executeQuery" state splits the posted text into statements, runs
 * each through a Spring JdbcTemplate on the "dataSource" bean, and forwards back with the rows and
 * column names of the last query. The static executeQuery and executeUpdate helpers each add a
 * trailing semicolon when it is missing.
 */
package com.melnoto.servlets;

import com.melnoto.security.User;
import com.melnoto.spring.SpringApplicationContext;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class RunScriptServlet extends AbstractProfilerServlet implements ServerConstants {

    public void handleRequest(HttpServletRequest request,
            HttpServletResponse response) throws ServletException,
            IOException, SQLException, Exception {

        // new style requests from jsp
        String state = request.getParameter("state");

        HttpSession session = request.getSession();
        User currentUser = (User) session.getAttribute("sessionCurrentUser");
        // Any isAdmin value other than 1 is sent to the unauthorised page.
        if (currentUser.getIsAdmin() != Integer.parseInt("1")) {
            String url = "/jsp/UnauthorizedAccess.jsp";
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
            return;
        }

        if (state == null) {
            state = "jsp";
        }

        if (state.equals("jsp")) {
            String url = "/jsp/RunScript.jsp";
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
            return;
        } //end of if

        if (state.equals("executeQuery")) {
            // Line breaks are normalised to the platform separator so the split below searches for
            // one form. "\r\n" first becomes "\n", then each "\n" becomes the separator, giving
            // "\r\n" again on a platform that uses it.
            StringBuffer query = new StringBuffer(request.getParameter("query").replace("\r\n", "\n").replace("\n", System.getProperty("line.separator")));
            List cols = new ArrayList();
            List results = null;
            String str = "";
            // statements are separated by ";" followed by a line break; the last one is run after the loop
            while (query.indexOf(System.getProperty("line.separator")) > -1) {
                if (query.indexOf(";" + System.getProperty("line.separator")) < 0) {
                    break;
                }
                str = query.substring(0, query.indexOf(";" + System.getProperty("line.separator")) + 1);
                // Fragments of two characters or fewer, such as a lone ";", are skipped.
                if (str.length() > 2) {
                    // Leading breaks are removed one character at a time, so a two-character
                    // "\r\n" separator takes two passes, the second matched by the "\n" test.
                    while (str.startsWith(System.getProperty("line.separator")) || str.startsWith("\n")) {
                        str = str.substring(1);
                    }

                    // The prefix test accepts "select", "SELECT", "show" and "SHOW" as queries.
                    // Any other start, including "Select" or a leading space, runs as an update.
                    if (str.startsWith("select") || str.startsWith("SELECT") || str.startsWith("show") || str.startsWith("SHOW")) {
                        // cols is cleared before each query and results is replaced, so the page
                        // gets only the last query's columns and rows. results stays null if no
                        // query ran.
                        cols.clear();
                        results = RunScriptServlet.executeQuery(str, cols);
                    } else {
                        RunScriptServlet.executeUpdate(str);
                    }
                }

                // The remainder starts right after the semicolon, so it begins with the line break
                // stripped below.
                str = query.substring(query.indexOf(";" + System.getProperty("line.separator")) + 1);

                while (str.startsWith(System.getProperty("line.separator")) || str.startsWith("\n")) {
                    str = str.substring(1);
                }

                query = new StringBuffer(str);
            }
            // Text left after the loop, such as a final statement not followed by ";" and a line
            // break, is run under the same length and prefix rules.
            if (query.length() > 2) {
                str = query.toString();

                if (str.startsWith("select") || str.startsWith("SELECT") || str.startsWith("show") || str.startsWith("SHOW")) {
                    cols.clear();
                    results = RunScriptServlet.executeQuery(str, cols);
                } else {
                    RunScriptServlet.executeUpdate(str);
                }
            }

            request.setAttribute("results", results);
            request.setAttribute("cols", cols);

            String url = "/jsp/RunScript.jsp";
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
            return;
        } //end of if executeQuery
    }//end of handleRequest

    /**
     * Runs one query and returns one String array per row, with each value read by getString.
     * Column names are added only while cols is still the size it had on entry, which is the first
     * row. For 3 columns and 2 rows, cols gains 3 names and the list holds 2 arrays of length 3.
     * With no rows, cols is left unchanged.
     */
    protected static List executeQuery(String queryString, List cols) {

        if (!queryString.endsWith(";")) {
            queryString = queryString + ";";
        }

        // A new JdbcTemplate is created on each call from the "dataSource" bean.
        JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));

        final int originalColListSize = cols.size();

        List results = jdbcTemplate.query(queryString, new RowMapper() {

            public Object mapRow(ResultSet rs, int rowNum)
                    throws SQLException {
                ResultSetMetaData metaData = rs.getMetaData();
                int colCount = metaData.getColumnCount();

                if (cols.size() == originalColListSize) {
                    for (int j = 1; j <= colCount; j++) {
                        cols.add(metaData.getColumnName(j));
                    }
                }

                String[] values = new String[colCount];
                for (int i = 1; i <= colCount; i++) {
                    values[i - 1] = rs.getString(i);
                }
                return values;
            }
        });
        return results;
    }

    /**
     * Runs one statement through JdbcTemplate.update; the returned row count is not used.
     */
    protected static void executeUpdate(String updateString) {

        if (!updateString.endsWith(";")) {
            updateString = updateString + ";";
        }

        JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));

        jdbcTemplate.update(updateString);
    }

}
