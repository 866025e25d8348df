/*
 * Produces the console page for a single backup client given by DeviceId. A period string of the
 * form cycle-start-end sets the span of the client's backup history; it comes from the cycle
 * parameter, or else from the first entry of the shared time period list. Separately, the client's
 * group supplies window hours and time zone. From these the current one-day backup window is
 * computed, for the client summary and for the bounds in the forward URL. Sort and filter choices
 * are defaulted and stored as request attributes.
 */
package com.melnoto.servlets;

import com.melnoto.domain.BackupClientTemplate;
import com.melnoto.domain.BackupMetaData;
import com.melnoto.domain.Device;
import com.melnoto.domain.Group;
import com.melnoto.domain.GroupMetaData;
import com.melnoto.domain.ServerSetupMetaData;
import com.melnoto.utils.TekTimeZone;
import com.melnoto.utils.TimeUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is for backup client console
 */
public class ConsoleBackupClientServlet extends AbstractProfilerServlet implements ServerConstants
{

  private static final Log LOG = LogFactory.getLog("profiler");
  /**
   * Process incoming HTTP requests
   *
   * @param request Object that encapsulates the request to the servlet
   * @param response Object that encapsulates the response from the servlet
   */
  @Override
  public void handleRequest(HttpServletRequest request, HttpServletResponse response)
  throws ServletException, IOException, SQLException, Exception
  { 
    String devIdStr = request.getParameter("DeviceId");
    if(LOG.isDebugEnabled())
      LOG.debug("devId = "+ devIdStr);

    String sortField = request.getParameter("sortField");
    String sortDirection = request.getParameter("sortDirection");
    // A missing sort field resets the direction too, so the default is newest start time first; a
    // field sent alone still gets DESC below when no direction is given.
    if (sortField == null || sortField.equals("none")) {
      sortField = "starttime";
      sortDirection = "DESC";
    }

    if (sortDirection == null || sortDirection.equals("none")) {
      sortDirection = "DESC";
    }
    request.setAttribute("sortField", sortField);
    request.setAttribute("sortDirection", sortDirection);

    List times = EnterpriseBackupSummaryServlet.getTimePeriods();
    request.setAttribute("times", times);

    //default time is the first one
    long startTime = 0;
    long endTime = 0;
    String cycle = request.getParameter("cycle");
    if(cycle ==  null)
    {
      String time = (String)times.get(0);
      StringTokenizer st = new StringTokenizer(time, "-");
      String start = "0";
      String end = "0";
      // Each pass consumes three dash-separated tokens, so the text must hold a multiple of three
      // or nextToken throws, and the last triple wins. For 3-1000-2000, cycle becomes 3, startTime
      // 1000 and endTime 2000.
      while (st.hasMoreTokens())
      {
        cycle = st.nextToken();
         start = st.nextToken();
         end = st.nextToken();
      }
      startTime = Long.parseLong(start);
      endTime = Long.parseLong(end);
    }
    else
    {
      // The submitted cycle value is split the same way, and cycle is replaced by its first token,
      // which is what the forward URL carries.
      StringTokenizer st = new StringTokenizer(cycle, "-");
      String start = "0";
      String end = "0";
      while (st.hasMoreTokens())
      {
        cycle = st.nextToken();
         start = st.nextToken();
         end = st.nextToken();
      }
      startTime = Long.parseLong(start);
      endTime = Long.parseLong(end);
    }

    if(LOG.isDebugEnabled())
    {
      LOG.debug("startTime = "+ startTime);
      LOG.debug("endTime = "+ endTime);
    }

    String statusFilter = request.getParameter("statusFilter");
    if (statusFilter == null || statusFilter.equals("") || statusFilter.equals("null")) {
      statusFilter = "0";
    }

    // Status and type filters default to "0" and are only stored for the JSP; the history query
    // uses its own fixed filter value.
    String typeFilter = request.getParameter("typeFilter");
    if (typeFilter == null || typeFilter.equals("") || typeFilter.equals("null")) {
      typeFilter = "0";
    }

    request.setAttribute("statusFilter", statusFilter);
    request.setAttribute("typeFilter", typeFilter);

    // The client's group is looked up from the device id; DeviceId must be numeric or this throws.
    Group clientGroup = GroupMetaData.getClientGroupForClient(Integer.parseInt(devIdStr));
    request.setAttribute("clientGroup", clientGroup);

    int backupWindowStartTime = 0;
    int backupWindowEndTime = 0;
    try {
      backupWindowStartTime = Integer.parseInt(clientGroup.getBackupWindowStartTime());
      backupWindowEndTime = Integer.parseInt(clientGroup.getBackupWindowEndTime());
    } catch (NumberFormatException e) {
      // When either group hour fails to parse, both come from the server setup settings instead.
      LOG.error("Could not parse client group backup window: " + e.getMessage());
      Integer bkUpStTime = (Integer) new ServerSetupMetaData().getServerSetupParameterValue("backupStartTime");
      Integer bkUpEndTime = (Integer) new ServerSetupMetaData().getServerSetupParameterValue("backupEndTime");
      backupWindowStartTime = bkUpStTime.intValue();
      backupWindowEndTime = bkUpEndTime.intValue();
    }
    request.setAttribute("backupWindowStartTime", backupWindowStartTime + "");
    request.setAttribute("backupWindowEndTime", backupWindowEndTime + "");

    TekTimeZone timeZone = TimeUtils.getTekTimeZone(clientGroup.getBackupWindowTimeZoneId());
    request.setAttribute("timeZone", timeZone);
    long backupStartLong = TimeUtils.convertFromMilitaryTime(backupWindowStartTime, timeZone.getTimeZone());
    long backupEndLong = TimeUtils.convertFromMilitaryTime(backupWindowEndTime, timeZone.getTimeZone());
    long currentTime = System.currentTimeMillis();
    // The one-day window follows the group console's rules: an end before the start moves a day
    // later, a start still in the future moves the whole window back one day, and equal bounds
    // make a full 86,400,000 ms day.
    if (backupEndLong < backupStartLong) {
      backupEndLong += (24 * 3600000l);
    }
    if (backupStartLong > currentTime) { // current time is before backup window is over so generate window with last 24hrs data
      backupStartLong -= (24 * 3600000l);
      backupEndLong -= (24 * 3600000l);
    }
    // when start time and end time are same we need to add 24 hrs
    if(backupStartLong == backupEndLong) {
      backupEndLong += (24 * 3600000l);
    }

    BackupClientTemplate client = BackupMetaData.getBackupClientSummary(Integer.parseInt(devIdStr), backupStartLong);
    request.setAttribute("client", client);

    List devices = new ArrayList();
    devices.add(new Device(Integer.parseInt(devIdStr)));

    // The history uses the cycle period's startTime and endTime with filter "2" and backup type
    // "All", not the request's statusFilter or typeFilter.
    List clientHistory = BackupMetaData.getBackupClientSummariesForClients(devices, startTime, endTime, sortField, sortDirection, "2", "All");
    request.setAttribute("clientHistory", clientHistory);

    // The URL carries the window bounds, not the period bounds used for the history.
    String url = "/jsp/ConsoleBackupClient.jsp?cycle=" + cycle + "&startTime="+ backupStartLong + "&endTime=" + backupEndLong;
    if(LOG.isInfoEnabled())
      LOG.info("forwarding to url: " + url);
    ServletContext context = getServletContext();
    RequestDispatcher rd = context.getRequestDispatcher(url);
    rd.forward(request, response);
  }

}
