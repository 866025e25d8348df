/*
 * Handles report requests. It first reads the chart top-X setting into request attributes, then
 * either serves JSON when jsonId is present or picks a report helper by runReportState. Helpers
 * for states 0 to 4 return a page URL that is forwarded at the end. The JSON and printer-friendly
 * paths write the response themselves and leave the URL null.
 */
package com.melnoto.servlets;

import com.melnoto.presentation.reports.ReportsChartsFromIcon;
import com.melnoto.presentation.reports.ReportsJSON;
import com.melnoto.presentation.reports.ReportsNew;
import com.melnoto.presentation.reports.ReportsOptions;
import com.melnoto.presentation.reports.ReportsPrint;
import com.melnoto.presentation.reports.ReportsRunRerun;
import com.melnoto.profiler.dao.ServerSetupDao;
import com.melnoto.profiler.domain.ServerSetup;
import com.melnoto.security.User;
import com.melnoto.spring.SpringApplicationContext;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RunReportServlet extends AbstractProfilerServlet {

    private static final long serialVersionUID = 1L;
    private static final Log LOG = LogFactory.getLog("profiler");

    public void handleRequest(HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        // 0 is passed as the default value, selecting the report-list branch.
        int runReportState = getIntParam(request.getParameter("runReportState"), 0);
        HttpSession session = request.getSession();
        User user = (User) session.getAttribute("sessionCurrentUser");

        // The defaults are 5 and "Five". A stored stChartTopXSeries value replaces the number, but
        // the word changes only for 10, so a stored 7 gives 7 and "Five". A missing setting is
        // logged and the defaults stay.
        int chartTopXValue = 5;
        String chartTopXString = "Five";

        ServerSetupDao serverSetupDao = (ServerSetupDao) SpringApplicationContext.getBean("serverSetupDao");
        ServerSetup ssChartTopX = serverSetupDao.findById("stChartTopXSeries");
        if (ssChartTopX != null) {
            chartTopXValue = Integer.parseInt(ssChartTopX.getValue());
            if (chartTopXValue == 10) {
                chartTopXString = "Ten";
            }
        } else {
            LOG.error("In RunReportServlet - error getting chart top x from server setup!!!");
        }
        // Both attributes are set before any branch so every forwarded page can read them; two
        // helpers also receive them as arguments.
        request.setAttribute("chartTopXValue", chartTopXValue);
        request.setAttribute("chartTopXString", chartTopXString);

        String url = null;

        // -------------------------------
        // Handle json
        // -------------------------------
        //
        if (StringUtils.isNotBlank(request.getParameter("jsonId")))
        {
            // A non-blank jsonId takes precedence over runReportState. The JSON is written
            // directly and url stays null, so nothing is forwarded.
            ReportsJSON.serveJson(request, response, request.getParameter("jsonId"));
        }

        // -------------------------------
        // Build report list
        // -------------------------------
        //
        else if (runReportState == 0)
        {
            url = ReportsOptions.runReportRuntimeOptions(request, user);
        }

        // -------------------------------
        // Run or rerun report
        // -------------------------------
        //
        else if (runReportState == 1 || runReportState == 2)
        {
            // States 1 and 2 share one helper, which receives the state value to tell them apart.
            url = ReportsRunRerun.runOrRerunExistingReport(request, response, runReportState, session, user);
        }

        // -------------------------------
        // New report from the device performance tab
        // -------------------------------
        //
        else if (runReportState == 4)
        {
            url = ReportsNew.runNewReportFromDevicePerformanceTab(request, runReportState, session, user, chartTopXValue, chartTopXString);
        }

        // -------------------------------
        // Chart from icon
        // -------------------------------
        //
        else if (runReportState == 3)
        {
            url = ReportsChartsFromIcon.runChartFromIconOnReportTableColumn(request, session, user, chartTopXValue, chartTopXString);
        }

        // -------------------------------
        // Printer friendly
        // -------------------------------
        //
        else if (runReportState == 5)
        {
            // The printer-friendly helper writes the response itself and returns no URL.
            ReportsPrint.runPrinterFriendly(request, response);
        }

        // A forward happens only when a helper returned a non-blank URL; a state with no branch,
        // such as 6, forwards nothing.
        if (StringUtils.isNotBlank(url))
        {
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
        }
    }
}
