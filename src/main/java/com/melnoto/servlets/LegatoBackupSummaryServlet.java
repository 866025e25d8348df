/*
 * Serves the backup summary page for one device. A request with state "frame" is forwarded
 * straight to the frame JSP, and its device id is not read. Any other request loads the device,
 * picks a time window (by default the 24 hours ending now, or the range given by the start and end
 * form fields), fetches the save sets for that window and forwards them to the summary JSP.
 */
package com.melnoto.servlets;

import com.melnoto.domain.BackupMetaData;
import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LegatoBackupSummaryServlet extends AbstractProfilerServlet implements ServerConstants {
  private static final Log LOG = LogFactory.getLog("profiler");

  public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException,
      java.io.IOException, java.sql.SQLException, Exception {
    String url;
    String state = request.getParameter("state");
    // The null check lets requests without a state fall through to the summary path; frame
    // requests do not need DeviceId.
    if (state != null && state.equals("frame")) {
      url = "/jsp/LegatoBackupSummaryFrame.jsp";
      ServletContext context = getServletContext();
      RequestDispatcher rd = context.getRequestDispatcher(url);
      rd.forward(request, response);
      return;
    }
    // The save-set lookup takes a list of devices, so the single device is wrapped in one.
    List devices = new ArrayList();
    String deviceIdStr = request.getParameter("DeviceId");
    Device dev = DeviceMetaData.getDevice(Integer.parseInt(deviceIdStr));
    devices.add(dev);

    String status = "";
    // 1000 * 3600 * 24 = 86,400,000 ms, one day. This fits in an int before it is widened to long.
    long startTime = System.currentTimeMillis() - 1000 * 3600 * 24;
    long endTime = System.currentTimeMillis();
    String startYear = request.getParameter("startyear");
    // Only startyear is tested. Once it is present, every start and end field is read and the
    // seconds are fixed at "00", which gives strings shaped like year/month/day/hour/minute/00.
    if (startYear != null) {
      String startMonth = request.getParameter("startmonth");
      String startDate = request.getParameter("startdate");
      String startHr = request.getParameter("starthour");
      String startMim = request.getParameter("startminute");
      String startSec = "00";
      String startDay = startYear + "/" + startMonth + "/" + startDate + "/" + startHr + "/" + startMim + "/"
          + startSec;
      if (LOG.isDebugEnabled()) {
        LOG.debug("StartDay = " + startDay);
      }
      String endMonth = request.getParameter("endmonth");
      String endDate = request.getParameter("enddate");
      String endYear = request.getParameter("endyear");
      String endHr = request.getParameter("endhour");
      String endMin = request.getParameter("endminute");
      String endSec = "00";
      String endDay = endYear + "/" + endMonth + "/" + endDate + "/" + endHr + "/" + endMin + "/" + endSec;
      if (LOG.isDebugEnabled()) {
        LOG.debug("EndDay = " + endDay);
      }
      // The two built strings replace the default one-day window.
      startTime = TimeUtils.convertDate(startDay);
      endTime = TimeUtils.convertDate(endDay);
    }
    List saveSets = BackupMetaData.getLegatoSaveSets(devices, status, startTime, endTime);
    request.setAttribute("saveSets", saveSets);
    
    url = "/jsp/LegatoBackupSummary.jsp";
    ServletContext context = getServletContext();
    RequestDispatcher rd = context.getRequestDispatcher(url);
    rd.forward(request, response);

  }
}
