/*
 * Builds a chart page for one enterprise report. Optional filter parameters are gathered into a
 * Hashtable with empty-string defaults, and a fixed list of time periods is assembled for the
 * page's selector. The report template and the chosen time period are resolved, and
 * EnterpriseReportMetaData.generateChart returns a map that includes at least "fileName" and
 * "title". The request is then forwarded to the chart JSP, which reads "filters", "timePeriods",
 * "timePeriodIndex" and "map" from request attributes.
 */
package com.melnoto.servlets;

import com.melnoto.domain.enterpriseReports.EnterpriseReportMetaData;
import com.melnoto.domain.enterpriseReports.EnterpriseReportTemplate;
import com.melnoto.domain.reportScheduling.TimePeriodMetaData;
import com.melnoto.domain.reportScheduling.TimePeriodTemplate;
import com.melnoto.security.User;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class EnterpriseReportChartServlet extends AbstractProfilerServlet implements ServerConstants
{    
    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException, SQLException, Exception
    {
        // A missing templateId falls back to "1". A value that is present but not numeric makes
        // the Integer.parseInt call before getTemplate throw NumberFormatException.
        String templateId = request.getParameter("templateId");
        if (templateId == null)
            templateId = "1";      
        
        // Each filter starts as an empty string rather than null because Hashtable rejects null
        // values, so the puts below would throw NullPointerException for any absent parameter.
        String os = "";
        if (request.getParameter("os") != null)
            os = request.getParameter("os");
        
        String groupId = "";
        if (request.getParameter("groupId") != null)
            groupId = request.getParameter("groupId");
        
        String deviceId = "";
        if (request.getParameter("deviceId") != null)
            deviceId = request.getParameter("deviceId");
        
        String commonName = "";
        if (request.getParameter("commonName") != null)
            commonName = request.getParameter("commonName");
        
        String fileTypeName = "";
        if (request.getParameter("fileTypeName") != null)
            fileTypeName = request.getParameter("fileTypeName");
        
        String fileSystemId = "";
        if (request.getParameter("fileSystemId") != null)
            fileSystemId = request.getParameter("fileSystemId");
        
        String dirName = "";
        if (request.getParameter("dirName") != null)
            dirName = request.getParameter("dirName");
        
        // The variable is named relativePath but holds the "dkFileSystemid" parameter, and it is
        // stored under that same key in filters.
        String relativePath = "";
        if (request.getParameter("dkFileSystemid") != null)
            relativePath = request.getParameter("dkFileSystemid");
        
        Hashtable filters = new Hashtable();
        filters.put("os", os);
        filters.put("groupId", groupId);
        filters.put("deviceId", deviceId);
        filters.put("commonName", commonName);
        filters.put("fileTypeName", fileTypeName);
        filters.put("fileSystemId", fileSystemId);
        filters.put("dirName", dirName);
        filters.put("dkFileSystemid", relativePath);
        request.setAttribute("filters", filters);
                
        HttpSession session = request.getSession();
        User user = (User)session.getAttribute("sessionCurrentUser");
        
        String groupBy = request.getParameter("groupBy");
        String table = request.getParameter("table");
        
        // Eight time period templates are each computed against the current time, in the order of
        // the indices passed; the JSP receives them in exactly this order.
        List timePeriods = new ArrayList();
        timePeriods.add(TimePeriodMetaData.getTimePeriod(35, System.currentTimeMillis()));
        timePeriods.add(TimePeriodMetaData.getTimePeriod(2, System.currentTimeMillis()));
        timePeriods.add(TimePeriodMetaData.getTimePeriod(41, System.currentTimeMillis()));
        timePeriods.add(TimePeriodMetaData.getTimePeriod(3, System.currentTimeMillis()));
        timePeriods.add(TimePeriodMetaData.getTimePeriod(32, System.currentTimeMillis()));
        timePeriods.add(TimePeriodMetaData.getTimePeriod(5, System.currentTimeMillis()));
        timePeriods.add(TimePeriodMetaData.getTimePeriod(7, System.currentTimeMillis()));
        timePeriods.add(TimePeriodMetaData.getTimePeriod(6, System.currentTimeMillis()));

        request.setAttribute("timePeriods", timePeriods);
        
        EnterpriseReportTemplate temp = EnterpriseReportMetaData.getTemplate(Integer.parseInt(templateId));
        
        // An absent value, an empty string or the literal text "null" all fall back to index 3.
        String timePeriodIndex = request.getParameter("timePeriodIndex");
        if (timePeriodIndex == null || timePeriodIndex.equals("") || timePeriodIndex.equals("null"))
            timePeriodIndex = "3";
        
        TimePeriodTemplate tpTemp = TimePeriodMetaData.getTimePeriod(Integer.parseInt(timePeriodIndex), System.currentTimeMillis());
        // The index read back from the resolved template, not the raw parameter, is returned to
        // the view, converted to a String by concatenation.
        request.setAttribute("timePeriodIndex", tpTemp.getIndex() + "");
        
        String displayValue = request.getParameter("displayValue");
        
        // groupBy and displayValue have no defaults, so either may reach generateChart as null.
        HashMap map = EnterpriseReportMetaData.generateChart(temp, groupBy, filters, tpTemp, displayValue);
        
        String fileName = (String)map.get("fileName");
        String title = (String)map.get("title");
        // displayValue is added to the map only after generateChart returns, so the JSP can read
        // it from "map" next to the generated chart data.
        map.put("displayValue", displayValue);
        request.setAttribute("map", map);
        
        // fileName and title from the generated map travel as query parameters. forward keeps the
        // same request, so every attribute set above is still visible to the JSP.
        String url = "/jsp/EnterpriseReportChart.jsp?fileName="+fileName+"&title="+title;
        ServletContext context = getServletContext();
        RequestDispatcher rd = context.getRequestDispatcher(url);
        rd.forward(request, response);
    }
}
