/*
 * Produces the console page for a client group. It loads the group from GroupId, collects its
 * client ids, and derives a one-day backup window from the group's window hours and time zone,
 * falling back to server setup values when those hours do not parse. The window is shifted back by
 * the cycle number of days. Client backup summaries for the 24 hours from its start are then
 * fetched with the chosen sort, status filter and backup type. The request is forwarded to the JSP
 * with the window bounds and the encoded group name.
 */
package com.melnoto.servlets;

import com.melnoto.domain.BackupMetaData;
import com.melnoto.domain.Group;
import com.melnoto.domain.GroupMetaData;
import com.melnoto.domain.ServerSetupMetaData;
import com.melnoto.domain.enterpriseReports.EnterpriseBUSummaryMetaData;
import com.melnoto.utils.TekTimeZone;
import com.melnoto.utils.TimeUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConsoleBackupClientGroupServlet extends AbstractProfilerServlet implements ServerConstants
{

  private static final Log LOG = LogFactory.getLog("profiler");


  @Override
  public void handleRequest(HttpServletRequest request, HttpServletResponse response)
  throws ServletException, IOException, SQLException, Exception
  {
    String cycle = request.getParameter("cycle");
    if (cycle == null) {
      cycle = "0";
    }
    // A missing cycle means 0, the current window; a non-numeric one throws.
    int cycleInt = Integer.parseInt(cycle);

    String groupIdStr = request.getParameter("GroupId");
    // GroupId has no default, so a missing or non-numeric value throws here.
    int groupId = Integer.parseInt(groupIdStr);

    Group clientGroup = GroupMetaData.loadGroup(groupId);

    // The client list is both stored for the JSP and passed to the summary query below.
    List clientList = EnterpriseBUSummaryMetaData.getAllClientIdsForSuperGroup(clientGroup, true);
    request.setAttribute("clientList", clientList);

    //sort by backup start time by default
    String sortField = request.getParameter("sortField");
    String sortDirection = request.getParameter("sortDirection");
    if (sortField == null || sortField.equals("none")) {
      sortField = "clientStartTime";
    }
    if (sortDirection == null || sortDirection.equals("none")) {
      sortDirection = "ASC";
    }
    request.setAttribute("sortField", sortField);
    request.setAttribute("sortDirection", sortDirection);

    String filter = request.getParameter("filter");
    if (filter == null || filter.equals("") || filter.equals("null")) {
      filter = "0";
    }

    request.setAttribute("filter", filter);

    int backupWindowStartTime = 0;
    int backupWindowEndTime = 0;
    try {
      backupWindowStartTime = Integer.parseInt(clientGroup.getBackupWindowStartTime());
      backupWindowEndTime = Integer.parseInt(clientGroup.getBackupWindowEndTime());
    } catch (NumberFormatException e) {
      LOG.error(e.getMessage(), e);
      Integer bkUpStTime = (Integer) new ServerSetupMetaData().getServerSetupParameterValue("backupStartTime");
      Integer bkUpEndTime = (Integer) new ServerSetupMetaData().getServerSetupParameterValue("backupEndTime");
      backupWindowStartTime = bkUpStTime.intValue();
      backupWindowEndTime = bkUpEndTime.intValue();
    }
    request.setAttribute("backupWindowStartTime", backupWindowStartTime + "");
    request.setAttribute("backupWindowEndTime", backupWindowEndTime + "");

    long currentTime = System.currentTimeMillis();

    TekTimeZone timeZone = TimeUtils.getTekTimeZone(clientGroup.getBackupWindowTimeZoneId());
    request.setAttribute("timeZone", timeZone);
    long backupStartLong = TimeUtils.convertFromMilitaryTime(backupWindowStartTime, timeZone.getTimeZone());
    long backupEndLong = TimeUtils.convertFromMilitaryTime(backupWindowEndTime, timeZone.getTimeZone());
    // 24 * 3600000 ms is one day, 86,400,000 ms. For a window from 2000 to 600, the converted end
    // falls before the start, so it moves a day later and the window spans midnight.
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

    // If cycle is chosen go back the number of days specified thru the cycle.  0 = current, 1 = 1 day ago, 2 = 2 days ago.
    backupStartLong -= cycleInt * 24 * 3600000l;
    // With cycle 2, both bounds move back 172,800,000 ms, two days.
    backupEndLong -= cycleInt * 24 * 3600000l;

    String selectedBUType = request.getParameter("selectedBUType");
    if (selectedBUType == null) {
      selectedBUType = "All";
    }

    // The query span is always the full 24 hours from the window start, not backupStartLong to
    // backupEndLong; those bounds reach the JSP only through the URL.
    List clients = BackupMetaData.getBackupClientSummariesForClients(clientList, backupStartLong, (backupStartLong + 24 * 3600000l), sortField, sortDirection, filter, selectedBUType);
    request.setAttribute("clients", clients);

    String url = "/jsp/ConsoleBackupClientGroup.jsp?startTime=" + backupStartLong + "&endTime=" + backupEndLong + "&" + "groupName" + "=" + URLEncoder.encode(clientGroup.getGroupName(), "UTF-8");
    ServletContext context = getServletContext();
    RequestDispatcher rd = context.getRequestDispatcher(url);
    rd.forward(request, response);
  }
}
