/*
 * Handles a storage page request for one device: it reads the device id, view state, sort order,
 * category and page number from the request, loads that device's storage rows with the lookup
 * chosen by the state value, and puts the device and rows on the request. When a usable category
 * is given, it also builds the email, title, icon, title bar links and tab menu for the page;
 * otherwise it sets a plain title. It then forwards to the storage JSP and passes along the same
 * page size the paged lookups used.
 */
package com.melnoto.servlets;

import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.DiskUsageMetaData;
import com.melnoto.domain.Email;
import com.melnoto.domain.ExchangeMetaData;
import com.melnoto.domain.NetAppMetaData;
import com.melnoto.domain.reporter.display.html.HtmlString;
import com.melnoto.domain.reporter.display.html.HtmlUtils;
import com.melnoto.domain.reporter.display.html.TabMenuMetaData;
import com.melnoto.security.User;
import com.melnoto.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HostStorageServlet extends AbstractProfilerServlet implements ServerConstants {
  private static final Log LOG = LogFactory.getLog("profiler");

  public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, java.io.IOException, java.sql.SQLException, Exception {
    List fileSystems = null;
    // Fixed page size, used by the paged lookups and appended to the forward URL, so changing it
    // here keeps the queries and the JSP in step.
    int rowsPerPage = 5;

    String deviceId = request.getParameter("DeviceId");
    String state = request.getParameter("state");
    String orderBy = request.getParameter("orderBy");
    String orderDir = request.getParameter("orderDir");
    // DeviceId must be numeric, since Integer.parseInt throws NumberFormatException before any
    // attribute is set; the device found here is used by every later lookup and title.
    Device dev = DeviceMetaData.getDevice(Integer.parseInt(deviceId));
    request.setAttribute("device", dev);
    String category = request.getParameter("category");
    int pageNum = 1;
    String pageNumStr = request.getParameter("pageNum");
    // A missing page number, an empty one or the literal text "null" all mean page 1; any other
    // value must parse as an int.
    if (pageNumStr == null || pageNumStr.equals("null") || pageNumStr.equals("")) {
      pageNum = 1;
    } else {
      pageNum = Integer.parseInt(pageNumStr);
    }

    // The state value picks the lookup. "FileSystem ID" and "Data Mover Volume" run the same
    // query, "Volume" and "VFiler" share one method but pass the state through, and the Qtree and
    // Store lookups take no paging arguments.
    if (state.equals("FileSystem ID")) {
    	fileSystems = DiskUsageMetaData.getDiskUsageForDevice(dev.getDeviceId(), orderBy, orderDir,pageNum,rowsPerPage);
    } else if (state.equals("SAN Volume")) {
    	// Unlike the other branches, this lookup receives the whole Device and the category.
    	fileSystems = DiskUsageMetaData.getDiskUsageForSANDevice(dev, orderBy, orderDir,pageNum,rowsPerPage,category);
    } else if (state.equals("Volume")) {
      fileSystems = NetAppMetaData.getVolumeUsageForDevice(dev.getDeviceId(), orderBy, orderDir, state,pageNum,rowsPerPage);
    } else if (state.equals("VFiler")) {
      fileSystems = NetAppMetaData.getVolumeUsageForDevice(dev.getDeviceId(), orderBy, orderDir, state,pageNum,rowsPerPage);
    } else if (state.equals("Qtree")) {
      fileSystems = NetAppMetaData.getQtreeUsageForDevice(dev.getDeviceId());
    } else if (state.equals("Share")) {
      fileSystems = NetAppMetaData.getShareUsageForDevice(dev.getDeviceId(),pageNum,rowsPerPage);
    } else if (state.equals("Data Mover Volume")) {
    	fileSystems = DiskUsageMetaData.getDiskUsageForDevice(dev.getDeviceId(), orderBy, orderDir,pageNum,rowsPerPage);
    } else if (state.equals("Store")) {
      fileSystems = ExchangeMetaData.getStoreUsageForDevice(dev.getDeviceId(), orderBy, orderDir);
    } else if (state.equals("localshare")) {
    	fileSystems = DiskUsageMetaData.getShareUsageForDevice(dev.getDeviceId(), pageNum,rowsPerPage);
    } else {
      // An unrecognised state yields an empty list, so the JSP still receives a list.
      fileSystems = new ArrayList();
    }

    request.setAttribute("fileSystems", fileSystems);

    // A null category, or the text "null" in any letter case, skips the menu and falls back to the
    // generic title.
    if ((category != null) && !category.equalsIgnoreCase("null")) {
      // Construct the menu
      HttpSession session = request.getSession(true);
      User user = (User) session.getAttribute("sessionCurrentUser");
      // The email subject joins the host name, the IP address and the current time in short form.
      Email email = new Email(request);
      email.setSubject("Host Storage for " + dev.getHostName() + " - " + dev.getDeviceIPAdress() + " - "
          + TimeUtils.convertToShortDateTime(System.currentTimeMillis()));
      request.setAttribute("email", email);
      request.setAttribute("pageTitle", HtmlUtils.getTitleForDevice(request.getContextPath(), dev));
      request.setAttribute("titleIcon", HtmlUtils.getTitleIconForDevice(request.getContextPath(), dev, request
          .getLocale()));
      request.setAttribute("titleBarLinks", HtmlUtils.getTitleBarLinksForDevice(request, dev, user, email));
      // NumberUtils.toInt returns 0 for a missing or non-numeric value, so an absent
      // selectedTabLink becomes 0.
      Integer selectedOrderOfTabMenuLink = NumberUtils.toInt(request.getParameter("selectedTabLink"));
      request.setAttribute("tabMenu", TabMenuMetaData.getTabMenuForDevice(request.getContextPath(), category, dev,
          user, selectedOrderOfTabMenuLink));
    } else {
      request.setAttribute("pageTitle", new HtmlString("Device Storage"));
    }

    // With the current page size this gives "/jsp/HostStorage.jsp?rowsPerPage=5", and the JSP can
    // read it as a request parameter.
    String url = "/jsp/HostStorage.jsp?rowsPerPage="+rowsPerPage;
    ServletContext context = getServletContext();
    RequestDispatcher rd = context.getRequestDispatcher(url);
    if (LOG.isDebugEnabled()) {
      LOG.debug("Forwarding to: " + url);
    }
    rd.forward(request, response);

  }
}
