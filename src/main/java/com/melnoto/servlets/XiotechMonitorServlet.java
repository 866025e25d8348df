/*
 * Serves the monitor's administration pages by reading the "state" request parameter and either
 * rendering a JSP or saving a site, device, contact or department. List and edit states load
 * lookup lists from XiotechMonitorMetaData into request attributes and forward to a JSP. Device,
 * contact and department saves build a domain object from the form fields. Each gets a remote id
 * from the heartbeat server when it has none, pushes its configuration with configItem, then is
 * stored and forwarded to the matching list state. Otherwise it is forwarded back to its edit
 * state with an errorMsg attribute. The configured site, read at the start of each request,
 * supplies the heartbeat server address for those three saves.
 */
package com.melnoto.servlets;

import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.xiotechMonitor.HeartbeatServerDownException;
import com.melnoto.domain.xiotechMonitor.IncompleteConfigException;
import com.melnoto.domain.xiotechMonitor.XiotechMonitorContact;
import com.melnoto.domain.xiotechMonitor.XiotechMonitorDepartment;
import com.melnoto.domain.xiotechMonitor.XiotechMonitorDevice;
import com.melnoto.domain.xiotechMonitor.XiotechMonitorException;
import com.melnoto.domain.xiotechMonitor.XiotechMonitorMetaData;
import com.melnoto.domain.xiotechMonitor.XiotechMonitorSite;
import com.melnoto.domain.xiotechMonitor.XiotechMonitorSiteSingleton;
import com.melnoto.security.User;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XiotechMonitorServlet extends AbstractProfilerServlet
    implements ServerConstants {

  /**
   * Writes to the shared logger named "profiler" rather than one per class; the debug calls below
   * are guarded so their string concatenation is skipped when debug logging is off.
   */
  private static final Log LOG = LogFactory.getLog("profiler");

  @Override
  public void handleRequest(HttpServletRequest request,
                            HttpServletResponse response) throws ServletException, IOException, SQLException {
    // Creates a session if none exists; only the createDevice and editDevice branch reads from it.
    HttpSession session = request.getSession(true);

    String state = request.getParameter("state");
    // Null when no site has been configured; listDevices redirects in that case, and the device,
    // contact and department saves then skip the heartbeat id lookup.
    XiotechMonitorSite site = XiotechMonitorSiteSingleton.getSite();

    if(LOG.isDebugEnabled()) {
      LOG.debug("state = " + state);
    }

    if(state == null) {
      // No state given: fall through to the User.jsp forward at the end.
    } else if(state.equals("listDevices")) {
      // Listing devices needs a configured site, so the request is forwarded to this servlet again
      // with state=site. On a forward the query string's parameters take precedence over the
      // originals, so the site form is shown instead.
      if(site == null) {
        String url = "/XiotechMonitorServlet?state=site";
        ServletContext context = getServletContext();
        RequestDispatcher rd = context.getRequestDispatcher(url);
        rd.forward(request, response);
        return;
      }
      List devices = null;

      String sortField = request.getParameter("sortField");
      String sortDirection = request.getParameter("sortDirection");


      String departmentId = request.getParameter("departmentId");

      // A missing, empty, literal "null" or "-1" department means no filter: departmentId=-1 lists
      // every device, while departmentId=7 lists only department 7's devices. Any other
      // non-numeric value makes parseInt throw NumberFormatException.
      if(departmentId == null || departmentId.equals("") ||
          departmentId.equals("null") || departmentId.equals("-1"))
      {
        devices = XiotechMonitorMetaData.getAllDevices(sortField, sortDirection);
      } else {
        devices = XiotechMonitorMetaData.getDevicesForDepartment(Integer.parseInt(departmentId),
                                                                 sortField, sortDirection);

      }

      request.setAttribute("devices", devices);

      List departments = XiotechMonitorMetaData.getAllDepartments();
      request.setAttribute("departments", departments);

      List contacts = XiotechMonitorMetaData.getAllContacts();
      request.setAttribute("contacts", contacts);

      List modeIntervals = XiotechMonitorMetaData.getAllModeIntervals();
      request.setAttribute("modeIntervals", modeIntervals);

      String url = "/jsp/XiotechMonitorDeviceList.jsp";
      ServletContext context = getServletContext();
      RequestDispatcher rd = context.getRequestDispatcher(url);
      rd.forward(request, response);
      return;
    } else if(state.equals("site")) {
      request.setAttribute("site", site);

      List contacts = XiotechMonitorMetaData.getAllContacts();
      request.setAttribute("contacts", contacts);
      // An empty message is set so the site page finds an errorMsg attribute on a plain view; the
      // saveSite branch sets a real one only when saving fails.
      String errorMsg = "";
      request.setAttribute("errorMsg", errorMsg);


      String url = "/jsp/XiotechMonitorSite.jsp";
      ServletContext context = getServletContext();
      RequestDispatcher rd = context.getRequestDispatcher(url);
      rd.forward(request, response);
      return;
    } else if(state.equals("saveSite")) {
      String name = request.getParameter("name");
      String ipOne = request.getParameter("ipOne");
      String ipTwo = request.getParameter("ipTwo");
      String ipThree = request.getParameter("ipThree");
      String contactId = request.getParameter("contact");

      // Builds the site from the form with both leading numeric arguments at 0. The contact value
      // must be numeric, or parseInt throws NumberFormatException before anything is contacted or
      // saved.
      site = new XiotechMonitorSite(0, 0, name, ipOne, ipTwo, ipThree,
                                    Integer.parseInt(contactId));

      XiotechMonitorSite existingSite = null;
      try {
        existingSite = XiotechMonitorSiteSingleton.getSite();
        if(LOG.isDebugEnabled()) {
          LOG.debug("existingSite = " + existingSite);
        }

        if(existingSite != null) {
          if(LOG.isDebugEnabled()) {
            LOG.debug("existingSite.getXiotechId() = " + existingSite.getXiotechId());
          }

        }

        //reuse the existing site's xiotech id if there is one,
        //otherwise ask the heartbeat server for one..
        long xiotechId = 0;
        if(existingSite != null && existingSite.getXiotechId() > 0) {
          xiotechId = existingSite.getXiotechId();
        } else {
          xiotechId = site.getIdFromHeartBeatServer(ipOne);
        }

        // A result of 0 or less means no id was obtained, so configItem is skipped and the site is
        // saved without one. For example, a heartbeat reply of 42 is set on the site, and
        // configItem then runs with it.
        if (xiotechId > 0) {
          site.setXiotechId(xiotechId);
          site.configItem();
        }

        // Reached only when nothing above threw; the previously stored site is passed along and is
        // null on a first save.
        XiotechMonitorMetaData.saveSite(site, existingSite);
      }
      catch (IncompleteConfigException e) {
        //the site is left unsaved
        String errorMsg = e.getMessage();
        request.setAttribute("errorMsg", errorMsg);
      } catch (XiotechMonitorException e) {
        // Each of these failures also skips saveSite; its message is shown on the site page, which
        // is rendered whether or not the save succeeded.
        String errorMsg = e.getMessage();
        request.setAttribute("errorMsg", errorMsg);
      } catch (HeartbeatServerDownException e) {
        String errorMsg = e.getMessage();
        request.setAttribute("errorMsg", errorMsg);
      }

      if(site == null) {
        site = XiotechMonitorMetaData.getSite();
      }

      // The page is redrawn with the submitted values even after a failure, so the user can
      // correct them.
      request.setAttribute("site", site);

      List contacts = XiotechMonitorMetaData.getAllContacts();
      request.setAttribute("contacts", contacts);

      String url = "/jsp/XiotechMonitorSite.jsp";
      ServletContext context = getServletContext();
      RequestDispatcher rd = context.getRequestDispatcher(url);
      rd.forward(request, response);
      return;

    } else if(state.equals("createDevice") || state.equals("editDevice")) {

      // A failed device save forwards here with the unsaved device already in the request, so the
      // lookup by DeviceId runs only on a fresh edit. This keeps the user's entered values on
      // screen.
      if(state.equals("editDevice") && request.getAttribute("device") == null) {
        XiotechMonitorDevice device =
            XiotechMonitorMetaData.getDevice(Integer.parseInt(request.getParameter("DeviceId")));
        request.setAttribute("device", device);
      }

      List departments = XiotechMonitorMetaData.getAllDepartments();
      request.setAttribute("departments", departments);

      List contacts = XiotechMonitorMetaData.getAllContacts();
      request.setAttribute("contacts", contacts);

      List modeIntervals = XiotechMonitorMetaData.getAllModeIntervals();
      request.setAttribute("modeIntervals", modeIntervals);

      //put in the hosts available to the current user
      User currentUser = (User) session.getAttribute("sessionCurrentUser");
      // Expects the session to hold the logged-in User under sessionCurrentUser; the hosts offered
      // on the form are limited to that user's devices.
      List ttHosts = DeviceMetaData.getDevicesForUser(currentUser.getUserId());
      request.setAttribute("availableHosts", ttHosts);

      String url = "/jsp/XiotechMonitorDevice.jsp";
      ServletContext context = getServletContext();
      RequestDispatcher rd = context.getRequestDispatcher(url);
      rd.forward(request, response);
      return;
    } else if(state.equals("saveDevice")) {
      String deviceId = request.getParameter("DeviceId");
      String xiotechIdStr = request.getParameter("xiotechId");
      // xiotechId, DeviceId, availableHosts, department, contact and mode must all be numeric
      // strings; a parse failure throws NumberFormatException before the heartbeat server is
      // contacted or anything is saved.
      long xiotechId = Long.parseLong(xiotechIdStr);
      String availableHostId = request.getParameter("availableHosts");

      String ipAddress = request.getParameter("ipAddress");
      String type = request.getParameter("type");
      String name = request.getParameter("name");
      String strDepartmentId = request.getParameter("department");
      String strContactId = request.getParameter("contact");
      String mode = request.getParameter("mode");

      int contactId = Integer.parseInt(strContactId);
      int departmentId = Integer.parseInt(strDepartmentId);

      XiotechMonitorDevice device =
          new XiotechMonitorDevice(
          Integer.parseInt(deviceId), xiotechId, Integer.parseInt(availableHostId),
          name, ipAddress, type, departmentId, contactId,
          Integer.parseInt(mode));


        int iDeviceId = Integer.parseInt(deviceId);
        XiotechMonitorDevice prevDeviceDefn = null;
        // A DeviceId of 0 or less marks a new device, so there is no previous definition to
        // compare modes against.
        if(iDeviceId > 0) {
           prevDeviceDefn = XiotechMonitorMetaData.getDevice(iDeviceId);
        }

        // Negative ids mean no contact or department was chosen. For a department, only its
        // xiotech id is copied onto the device, not the whole object.
        if(contactId >= 0) {
          XiotechMonitorContact contact = XiotechMonitorMetaData.getContact(contactId);
          device.setContact(contact);
        }
        if(departmentId >= 0) {
          XiotechMonitorDepartment dept = XiotechMonitorMetaData.getDepartment(departmentId);
          device.setDepartmentXiotechId(dept.getXiotechId());
        }

      boolean saveDeviceFlag = true;
      String errMsg = "";
      try {

        // Only a device without a remote id asks the heartbeat server, at the site's first IP, for
        // one. The local xiotechId is updated as well, because the catch blocks below test it.
        if(site!= null && xiotechId <= 0) {
          xiotechId = device.getIdFromHeartBeatServer(site.getIpOne());
          device.setXiotechId(xiotechId);
        }

        device.configItem();

        // A heartbeat message is sent only when editing a device that already had a remote id and
        // whose mode changed, for example from 1 to 2. New devices and unchanged modes send none.
        if(prevDeviceDefn != null) {
          if(prevDeviceDefn.getXiotechId() > 0) {
            if(prevDeviceDefn.getMode() != device.getMode()) {
            XiotechMonitorMetaData.sendHeartBeatMessage(device);
              }
          }
        }
    }
    catch (XiotechMonitorException e) {
      // A configuration error returns straight to the edit form with the unsaved device, and
      // nothing is stored.
      String errorMsg = e.getMessage();
      request.setAttribute("errorMsg", errorMsg);
      request.setAttribute("device", device);
      errMsg =  "Device could not be saved: " + errorMsg;

      String url = "/XiotechMonitorServlet?state=editDevice";
      ServletContext context = getServletContext();
      RequestDispatcher rd = context.getRequestDispatcher(url);
      rd.forward(request, response);
      return;
    } catch (HeartbeatServerDownException e) {
      // The outcome depends on whether an id is held. If xiotechId is still 0 or less, because the
      // id lookup itself failed, the device is still saved locally. If it is positive, from the
      // form or the heartbeat server, the save is abandoned and the form is shown again.
      if(xiotechId > 0) {
        saveDeviceFlag = false;
      }

      String errorMsg = e.getMessage();
      request.setAttribute("errorMsg", errorMsg);
      errMsg =  "Device could not be saved: " + errorMsg;

    } catch (IncompleteConfigException e) {
      if(xiotechId > 0) {
        saveDeviceFlag = false;
      }
      String errorMsg = e.getMessage();
      request.setAttribute("errorMsg", errorMsg);
      errMsg =  "Device could not be saved: " + errorMsg;
    }

      // On success the forward to listDevices reloads the list through this servlet, so the saved
      // device appears with current data.
      if(saveDeviceFlag) {
        XiotechMonitorMetaData.saveDevice(device);

        String url = "/XiotechMonitorServlet?state=listDevices";
        ServletContext context = getServletContext();
        RequestDispatcher rd = context.getRequestDispatcher(url);
        rd.forward(request, response);
        return;
      } else {
        // Replaces the raw message set in the catch block with the prefixed "could not be saved"
        // text.
        request.setAttribute("errorMsg", errMsg);
        request.setAttribute("device", device);

        String url = "/XiotechMonitorServlet?state=editDevice";
        ServletContext context = getServletContext();
        RequestDispatcher rd = context.getRequestDispatcher(url);
        rd.forward(request, response);
        return;
      }

    } else if(state.equals("listContacts")) {
      String sortField = request.getParameter("sortField");
      String sortDirection = request.getParameter("sortDirection");

      // Sort field and direction are passed through unchanged, including null when the request
      // omits them.
      List contacts = XiotechMonitorMetaData.getAllContacts(sortField,sortDirection);
      request.setAttribute("contacts", contacts);

      String url = "/jsp/XiotechMonitorContactList.jsp";
      ServletContext context = getServletContext();
      RequestDispatcher rd = context.getRequestDispatcher(url);
      rd.forward(request, response);
      return;
    } else if(state.equals("createContact") || state.equals("editContact")) {
      // A failed contact save forwards here with the contact already set, so it is fetched by
      // contactId only on a fresh edit.
      if(state.equals("editContact") && request.getAttribute("contact") == null) {
        XiotechMonitorContact contact = XiotechMonitorMetaData.getContact(
            Integer.parseInt(request.getParameter("contactId")));
        request.setAttribute("contact", contact);
      }

      String url = "/jsp/XiotechMonitorContact.jsp";
      ServletContext context = getServletContext();
      RequestDispatcher rd = context.getRequestDispatcher(url);
      rd.forward(request, response);
      return;
    } else if(state.equals("saveContact")) {
      String sContactId = request.getParameter("contactId");
      int contactId = Integer.parseInt(sContactId);
      long xiotechId = Long.parseLong(request.getParameter("xiotechId"));
      String name = request.getParameter("name");
      String page = request.getParameter("page");
      String phone = request.getParameter("phone");
      String email = request.getParameter("email");
      String note = request.getParameter("note");

      XiotechMonitorContact contact =
          new XiotechMonitorContact(contactId, xiotechId, name, page, phone, email, note);

      boolean saveContact = true;
      String errMsg = "";
      try {

        // Follows the same id rule as device saves: a contact with no remote id asks the heartbeat
        // server at the site's first IP for one.
        if(site!= null && xiotechId <= 0) {
          xiotechId = contact.getIdFromHeartBeatServer(site.getIpOne());
          contact.setXiotechId(xiotechId);
        }

        contact.configItem();
      }
      catch (XiotechMonitorException e) {
        String errorMsg = e.getMessage();
        request.setAttribute("errorMsg", errorMsg);
        request.setAttribute("contact", contact);

        String url = "/XiotechMonitorServlet?state=editContact";
        ServletContext context = getServletContext();
        RequestDispatcher rd = context.getRequestDispatcher(url);
        rd.forward(request, response);
        return;
      } catch (HeartbeatServerDownException e) {
        String errorMsg = e.getMessage();
        request.setAttribute("errorMsg", errorMsg);
        
        // Unlike the device branch, the prefixed message is built only when the save is abandoned.
        // With no remote id the contact is still saved and the raw message stays on the request.
        if(xiotechId > 0) {
          saveContact = false;
          errMsg = "Contact could not be saved: " + errorMsg;
        }

      } catch (IncompleteConfigException e) {
        String errorMsg = e.getMessage();
        request.setAttribute("errorMsg", errorMsg);

        if(xiotechId > 0) {
          saveContact = false;
          errMsg = "Contact could not be saved: " + errorMsg;
        }
      }
      // Success returns to the contact list through this servlet; failure redisplays the form with
      // the submitted contact.
      if(saveContact) {
        XiotechMonitorMetaData.saveContact(contact);

        String url = "/XiotechMonitorServlet?state=listContacts";
        ServletContext context = getServletContext();
        RequestDispatcher rd = context.getRequestDispatcher(url);
        rd.forward(request, response);
        return;
      } else {
        request.setAttribute("errorMsg", errMsg);
        request.setAttribute("contact", contact);

        String url = "/XiotechMonitorServlet?state=editContact";
        ServletContext context = getServletContext();
        RequestDispatcher rd = context.getRequestDispatcher(url);
        rd.forward(request, response);
        return;
      }

    } else if(state.equals("listDepartments")) {
      String sortField = request.getParameter("sortField");
      String sortDirection = request.getParameter("sortDirection");

      // The department list also receives all contacts alongside the sorted departments.
      List departments = XiotechMonitorMetaData.getAllDepartments(sortField,sortDirection);
      request.setAttribute("departments", departments);


      List contacts = XiotechMonitorMetaData.getAllContacts();
      request.setAttribute("contacts", contacts);

      String url = "/jsp/XiotechMonitorDepartmentList.jsp";
      ServletContext context = getServletContext();
      RequestDispatcher rd = context.getRequestDispatcher(url);
      rd.forward(request, response);
      return;
    } else if(state.equals("createDepartment") || state.equals("editDepartment")) {
      // As with contacts, a failed department save forwards here with the department already
      // present, so it is looked up by departmentId only on a fresh edit.
      if(state.equals("editDepartment") && request.getAttribute("department") == null) {
        XiotechMonitorDepartment department = XiotechMonitorMetaData.getDepartment(
            Integer.parseInt(request.getParameter("departmentId")));
        request.setAttribute("department", department);
      }

      List contacts = XiotechMonitorMetaData.getAllContacts();
      request.setAttribute("contacts", contacts);

      String url = "/jsp/XiotechMonitorDepartment.jsp";
      ServletContext context = getServletContext();
      RequestDispatcher rd = context.getRequestDispatcher(url);
      rd.forward(request, response);
      return;
    } else if(state.equals("saveDepartment")) {
      String departmentId = request.getParameter("departmentId");
      String xiotechIdStr = request.getParameter("xiotechId");
      long xiotechId = Long.parseLong(xiotechIdStr);
      String name = request.getParameter("name");
      String strContactId = request.getParameter("contact");
      String mode = request.getParameter("mode");


      // The contact and mode values must be numeric, or parseInt throws before the department is
      // built.
      int contactId = Integer.parseInt(strContactId);

      XiotechMonitorDepartment department =
          new XiotechMonitorDepartment(Integer.parseInt(departmentId), xiotechId,
                                       name, contactId,
                                       Integer.parseInt(mode));

      // A negative contact id means none was chosen; otherwise the full contact is attached to the
      // department.
      if(contactId >= 0) {
        XiotechMonitorContact contact = XiotechMonitorMetaData.getContact(contactId);
        department.setContact(contact);
      }

      boolean saveDept = true;
      String errMsg="";
      try {


        // The id lookup at the site's first IP happens only when a site exists and the department
        // has no remote id yet. configItem then runs whether or not an id was found.
        if(site!= null && xiotechId <= 0) {
          xiotechId = department.getIdFromHeartBeatServer(site.getIpOne());
          department.setXiotechId(xiotechId);
        }
        department.configItem();
      }
      catch (XiotechMonitorException e) {
        String errorMsg = e.getMessage();
        request.setAttribute("errorMsg", errorMsg);
        request.setAttribute("department", department);

        String url = "/XiotechMonitorServlet?state=editDepartment";
        ServletContext context = getServletContext();
        RequestDispatcher rd = context.getRequestDispatcher(url);
        rd.forward(request, response);
        return;
      } catch (HeartbeatServerDownException e) {

        String errorMsg = e.getMessage();
        request.setAttribute("errorMsg", errorMsg);
        // Department saves follow the contact rule: the save is abandoned only when a remote id is
        // held, and the record is otherwise stored despite the failure.
        if(xiotechId > 0) {
          saveDept = false;
          errMsg = "Department could not be saved: " + errorMsg;
        }

      } catch (IncompleteConfigException e) {
        String errorMsg = e.getMessage();
        request.setAttribute("errorMsg", errorMsg);
        if(xiotechId > 0) {
          saveDept = false;
          errMsg = "Department could not be saved: " + errorMsg;
        }
      }

      // Success returns to the department list through this servlet; failure redisplays the edit
      // form with the submitted department.
      if(saveDept) {
        XiotechMonitorMetaData.saveDepartment(department);

        String url = "/XiotechMonitorServlet?state=listDepartments";
        ServletContext context = getServletContext();
        RequestDispatcher rd = context.getRequestDispatcher(url);
        rd.forward(request, response);
        return;
      } else {
        request.setAttribute("errorMsg", errMsg);
        request.setAttribute("department", department);

        String url = "/XiotechMonitorServlet?state=editDepartment";
        ServletContext context = getServletContext();
        RequestDispatcher rd = context.getRequestDispatcher(url);
        rd.forward(request, response);
        return;

      }

    }

    // Reached when state is null or matches none of the branches above, since every handled branch
    // returns after its own forward.
    String url = "/jsp/User.jsp";
    ServletContext context = getServletContext();
    RequestDispatcher rd = context.getRequestDispatcher(url);
    rd.forward(request, response);
    return;
  }
}
