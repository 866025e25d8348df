/*
 * Produces the drive usage summary page for one device. It reads the device id, period id, row
 * limit and sort choice from the request and fills in defaults. It then turns the period id into
 * start and end times using the device's backup server time zone and backup window start, and
 * fetches up to the limit of drive usage rows for that span. The rows, period choices, title,
 * email, title bar links and tab menu go into request attributes, and the request is forwarded to
 * a JSP whose query string repeats the resolved values.
 */
package com.melnoto.servlets;

import com.melnoto.domain.BackupMetaData;
import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.Email;
import com.melnoto.domain.reportScheduling.TimePeriodMetaData;
import com.melnoto.domain.reportScheduling.TimePeriodTemplate;
import com.melnoto.domain.reporter.display.html.HtmlUtils;
import com.melnoto.domain.reporter.display.html.TabMenuMetaData;
import com.melnoto.security.User;
import com.melnoto.utils.TimeUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class BexDriveUsageSummaryServlet extends AbstractProfilerServlet implements ServerConstants
{
  private static String CLASSNAME = "BexDriveUsageSummaryServlet";

  @Override
  public void handleRequest(HttpServletRequest request, HttpServletResponse response)
  throws ServletException, IOException, SQLException, Exception
  {
    String deviceIdStr = request.getParameter("DeviceId");
    HttpSession session = request.getSession(true);
    User user = (User) session.getAttribute("sessionCurrentUser");

    int deviceId = 0;
    try
    {
      // Integer.parseInt throws NumberFormatException for null as well as for non-numeric text, so
      // a missing DeviceId also ends up as device 0, which is then looked up like any other id.
      deviceId = Integer.parseInt(deviceIdStr);
    }
    catch(NumberFormatException e)
    {
      deviceId = 0;
    }

    String timeRangeIndex = request.getParameter("cycle");
    // The literal text "null" counts as missing too; all three cases select period 51, which is
    // also the first entry of the choices offered below.
    if(timeRangeIndex == null || timeRangeIndex.equals("null") || timeRangeIndex.equals(""))
    {
      timeRangeIndex = "51";
    }

    Device d = DeviceMetaData.getDevice(deviceId);
    // The window start must parse as an int or the request fails here; it and the server time zone
    // anchor the bounds the period lookup returns.
    int backupWindowStartTime = Integer.parseInt(d.getBackupWindowStartTime());
    TimePeriodTemplate timePeriod = TimePeriodMetaData.getTimePeriod(Integer.parseInt(timeRangeIndex), TimeZone.getTimeZone(d.getBackupServerTimeZoneId()), backupWindowStartTime);
    long startTime = timePeriod.getStartTime();
    long endTime = timePeriod.getEndTime();

    String limitStr = request.getParameter("limit");
    if(limitStr == null || limitStr.equals("null") || limitStr.equals(""))
    {
      limitStr = "10";
    }

    String sortField = request.getParameter("sortField");
    String sortDirection = request.getParameter("sortDirection");

    // Only a missing field resets the direction to ascending; a field sent without a direction
    // keeps sortDirection as received, which may be null.
    if(sortField == null || sortField.equals("null") || sortField.equals("") || sortField.equals("none"))
    {
      sortField = "drive";
      sortDirection = "ASC";
    }

    // limitStr is parsed only here, so a non-numeric limit throws instead of falling back to 10.
    List drives = BackupMetaData.getBEXDriveUsageSummary(deviceId, startTime, endTime, sortField, sortDirection, Integer.parseInt(limitStr));
    request.setAttribute("bexDriveSummaries", drives);

    List timeOptions = new ArrayList();
    timeOptions.add(TimePeriodMetaData.getTimePeriod(51));
    timeOptions.add(TimePeriodMetaData.getTimePeriod(52));
    timeOptions.add(TimePeriodMetaData.getTimePeriod(53));
    timeOptions.add(TimePeriodMetaData.getTimePeriod(54));
    timeOptions.add(TimePeriodMetaData.getTimePeriod(55));
    timeOptions.add(TimePeriodMetaData.getTimePeriod(56));
    timeOptions.add(TimePeriodMetaData.getTimePeriod(57));
    timeOptions.add(TimePeriodMetaData.getTimePeriod(59));
    request.setAttribute("timeRanges", timeOptions);


    request.setAttribute("pageTitle", HtmlUtils.getTitleForDevice(request.getContextPath(), d));

    Email email = new Email(request);
    email.setSubject("Console for " + d.getHostName() + " - " + d.getDeviceIPAdress() + " - " + TimeUtils.convertToShortDateTime(System.currentTimeMillis()));
    request.setAttribute("email", email);

    request.setAttribute("titleBarLinks", HtmlUtils.getTitleBarLinksForDevice(request, d, user, email));

    request.setAttribute("tabMenu", TabMenuMetaData.getTabMenuForDevice(request.getContextPath(), "Media", d, user));


    // The resolved values, defaults included, travel in the forward query so the JSP reads the
    // same span and sort that the query above used.
    String url = "/jsp/BexDriveSummary.jsp?startTime=" + startTime + "&endTime" + "=" + endTime + "&" + "cycle" + "=" + timeRangeIndex + "&" + "limit" + "=" + limitStr + "&" + "sortField" + "=" + sortField + "&" + "sortDirection" + "=" + sortDirection;
    ServletContext context = getServletContext();
    RequestDispatcher rd = context.getRequestDispatcher(url);
    rd.forward(request, response);

  }
}
