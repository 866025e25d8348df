/*
 * Builds the host monitor dashboard for the user stored in the session, then forwards to a JSP to
 * render it. A request with state=frame is forwarded straight to the frame page; any other request
 * reads sort, group and condition parameters and fills in defaults. It then loads the user's
 * groups and devices, gets real-time or stored status rows for those devices, and sorts the rows
 * by the chosen column and direction. Finally it stores groups, an email object, title bar links
 * and the sorted rows as request attributes and forwards with the settings in the query string.
 */
package com.melnoto.servlets;

import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.Email;
import com.melnoto.domain.EnterpriseMonitorHostTemplate;
import com.melnoto.domain.Group;
import com.melnoto.domain.GroupMetaData;
import com.melnoto.domain.reporter.ReporterMetaData;
import com.melnoto.domain.reporter.ReporterUtils;
import com.melnoto.domain.reporter.display.html.HtmlUtils;
import com.melnoto.security.User;
import com.melnoto.utils.StringUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <code> Handles all dashboard views. This includes sorting on any column and filtering to the users group.
 * </code>
 */
public class EnterpriseMonitorServlet extends AbstractProfilerServlet implements ServerConstants {

  private static final String fileName = "EnterpriseMonitorServlet.java";
  
  /**
   * <code> Handles requests for the dashboard view.<code>
   * 
   * @param request The servlet request.
   * @param response The servlet response.
   * @throws ServletException If error.
   * @throws IOException If error.
   * @throws SQLException If error.
   */
  public void handleRequest(HttpServletRequest request,
                            HttpServletResponse response)
                     throws ServletException, IOException, SQLException, Exception {
    // The frame request is handled before any session or user lookup, so it needs no logged-in
    // user and loads no device data; the early return keeps the rest of the method from also
    // writing to the forwarded response.
    String state = request.getParameter("state");
    if(state != null && state.equals("frame")) {
      String url = "/jsp/EnterpriseMonitorFrame.jsp";
      ServletContext context = getServletContext();
      RequestDispatcher rd = context.getRequestDispatcher(url);
      rd.forward(request, response);
      return;
    }
    String sortField = request.getParameter("sortField");
    // Missing or empty parameters, and the literal texts "null" and "none", all fall back to
    // sorting by host name. The value must match one of the branch keys below exactly, case
    // included, or no sort is applied.
    if((sortField == null) || sortField.equals("null") || sortField.equals("") || sortField.equals("none")) {
      sortField = "hostName";
    }
    String sortDirection = request.getParameter("sortDirection");
    // Only "ASC" and "DESC" select a branch below; any other value passes this check unchanged and
    // leaves the rows in the order they were loaded.
    if((sortDirection == null) || sortDirection.equals("null") || sortDirection.equals("") || sortDirection.equals("none")) {
      sortDirection = "ASC";
    }
    String groupId = request.getParameter("GroupId");
    // "All" selects every device the user can see. Any other value is later parsed as an int, so
    // it must be numeric.
    if((groupId == null) || groupId.equals("null") || groupId.equals("")) {
      groupId = "All";
    }
    String condition = request.getParameter("condition");
    // Condition is only defaulted and passed on in the forward URL; nothing in this method filters
    // rows by it.
    if((condition == null) || condition.equals("null") || condition.equals("")) {
      condition = "All";
    }
    HttpSession session = request.getSession();
    // Real-time mode is read from the session attribute "continue", not from a request parameter,
    // and defaults to "true". The showRealTime value in the forward URL comes from here.
    String showRealTime = (String)session.getAttribute("continue");
    if((showRealTime == null) || showRealTime.equals("null") || showRealTime.equals("")) {
      showRealTime = "true";
    }
    // Get current user from session.
    User user = (User)session.getAttribute("sessionCurrentUser");
    // Get groups from a user.
    List groups = GroupMetaData.getGroupsForUser(user.getUserId());
    // If the user has the root admin role then unassigned is also included.  The unassigned group is a group that
    // only root admins can see.  This is the unassigned devices or the devices to do something with.
    if(user.isRootAdmin()) {
      // The extra group with id 4 is added only for root admins. Because it is in the list before
      // the GroupId check below, choosing it loads that group's devices. The user must be present
      // in the session: a null user would throw at getUserId above.
      groups.add(new Group(4, "Unassigned"));
    }
    // The group list is exposed to the JSP after the root admin addition, so the page's group
    // choices match what the check below accepts.
    request.setAttribute("groups", groups);
    List devices;
    // Get devices to show to user.
    if(groupId.equals("All")) {
      // With "All", devices come from the per-user query rather than by joining the groups, so no
      // group membership check is needed here.
      devices = DeviceMetaData.getDevicesForUser(user.getUserId());
    }
    else {
      // only a group that the user is offered lists its devices
      devices = new ArrayList();
      // The id is matched against the user's own groups before any devices are fetched, so a
      // GroupId the user was not offered leaves the device list empty. For example, GroupId=7
      // loads group 7's devices only if a group with id 7 is in the list. Integer.parseInt runs
      // inside the loop, so a non-numeric id throws NumberFormatException only when the list has
      // at least one group.
      for(Object group : groups) {
        if(((Group)group).getGroupId() == Integer.parseInt(groupId)) {
          // If the same id appears more than once in the list, the same devices are fetched again
          // and the result is unchanged.
          devices = DeviceMetaData.getDevicesForGroup(Integer.parseInt(groupId));
        }
      }
    }
    // Both branches below replace this list, so its initial value is never sorted.
    List enterpriseHostTemplates = new ArrayList();
    if(showRealTime.equals("true")) {
      // The string must be exactly "true" for real-time data; any other session value such as
      // "false" reads the stored status instead.
      enterpriseHostTemplates = ReporterUtils.getRealTimeStatusInfo(devices);
    }
    else {
      enterpriseHostTemplates = ReporterMetaData.getNonRealTimeStatusInfo(devices);
    }
    // Sort the devices for display by the selected field and direction.
    if(sortField.equals("hostName") && sortDirection.equals("ASC")) {
      // Each branch sorts the list in place with Collections.sort, which is stable, so rows that
      // compare equal keep their loaded order. Host names are compared ignoring case, for example
      // "alpha" before "Beta", and must not be null.
      Collections.sort(enterpriseHostTemplates, new Comparator() {
        public int compare(Object a, Object b) {
          EnterpriseMonitorHostTemplate tempA = (EnterpriseMonitorHostTemplate)a;
          EnterpriseMonitorHostTemplate tempB = (EnterpriseMonitorHostTemplate)b;
          String hostNameA = tempA.getHostName();
          String hostNameB = tempB.getHostName();
          return hostNameA.compareToIgnoreCase(hostNameB);
        }
      });
    }
    else if(sortField.equals("hostName") && sortDirection.equals("DESC")) {
      Collections.sort(enterpriseHostTemplates, new Comparator() {
        public int compare(Object a, Object b) {
          EnterpriseMonitorHostTemplate tempA = (EnterpriseMonitorHostTemplate)a;
          EnterpriseMonitorHostTemplate tempB = (EnterpriseMonitorHostTemplate)b;
          String hostNameA = tempA.getHostName();
          String hostNameB = tempB.getHostName();
          // The descending version swaps the operands instead of negating the result, giving the
          // reverse case-insensitive order. Equal names still keep their loaded order.
          return hostNameB.compareToIgnoreCase(hostNameA);
        }
      });
    }
    else if(sortField.equals("os") && sortDirection.equals("ASC")) {
      Collections.sort(enterpriseHostTemplates, new Comparator() {
        public int compare(Object a, Object b) {
          EnterpriseMonitorHostTemplate tempA = (EnterpriseMonitorHostTemplate)a;
          EnterpriseMonitorHostTemplate tempB = (EnterpriseMonitorHostTemplate)b;
          String osA = tempA.getOs();
          String osB = tempB.getOs();
          // Rows with the same OS, ignoring case, fall back to the template's own compareTo with
          // the operands reversed, so ties come out in descending natural order. OS values must
          // not be null.
          if(osA.compareToIgnoreCase(osB) == 0) {
            return tempB.compareTo(tempA);
          }
          return osA.compareToIgnoreCase(osB);
        }
      });
    }
    else if(sortField.equals("os") && sortDirection.equals("DESC")) {
      Collections.sort(enterpriseHostTemplates, new Comparator() {
        public int compare(Object a, Object b) {
          EnterpriseMonitorHostTemplate tempA = (EnterpriseMonitorHostTemplate)a;
          EnterpriseMonitorHostTemplate tempB = (EnterpriseMonitorHostTemplate)b;
          String osA = tempA.getOs();
          String osB = tempB.getOs();
          // The tie-break is the same reversed compareTo in both directions, so within one OS the
          // tie order does not flip when the OS order flips.
          if(osB.compareToIgnoreCase(osA) == 0) {
            return tempB.compareTo(tempA);
          }
          return osB.compareToIgnoreCase(osA);
        }
      });
    }
    else if(sortField.equals("cpu") && sortDirection.equals("ASC")) {
      Collections.sort(enterpriseHostTemplates, new Comparator() {
        public int compare(Object a, Object b) {
          EnterpriseMonitorHostTemplate tempA = (EnterpriseMonitorHostTemplate)a;
          EnterpriseMonitorHostTemplate tempB = (EnterpriseMonitorHostTemplate)b;
          int cpuA = tempA.getCpuStatus();
          int cpuB = tempB.getCpuStatus();
          // Equal CPU status values fall back to the reversed natural order of the templates.
          // Comparing with > and returning fixed 1 or -1 avoids subtracting the values.
          if(cpuA == cpuB) {
            return tempB.compareTo(tempA);
          }
          // Ascending example: status 2 against 1 returns 1, so the row with 2 comes after the row
          // with 1.
          if(cpuA > cpuB) {
            return 1;
          }
          return -1;
        }
      });
    }
    else if(sortField.equals("cpu") && sortDirection.equals("DESC")) {
      Collections.sort(enterpriseHostTemplates, new Comparator() {
        public int compare(Object a, Object b) {
          EnterpriseMonitorHostTemplate tempA = (EnterpriseMonitorHostTemplate)a;
          EnterpriseMonitorHostTemplate tempB = (EnterpriseMonitorHostTemplate)b;
          int cpuA = tempA.getCpuStatus();
          int cpuB = tempB.getCpuStatus();
          if(cpuA == cpuB) {
            return tempB.compareTo(tempA);
          }
          // Descending flips only the inequality: status 1 against 2 returns 1 here, so higher
          // status values come first.
          if(cpuA < cpuB) {
            return 1;
          }
          return -1;
        }
      });
    }
    else if(sortField.equals("disk") && sortDirection.equals("ASC")) {
      Collections.sort(enterpriseHostTemplates, new Comparator() {
        public int compare(Object a, Object b) {
          EnterpriseMonitorHostTemplate tempA = (EnterpriseMonitorHostTemplate)a;
          EnterpriseMonitorHostTemplate tempB = (EnterpriseMonitorHostTemplate)b;
          int diskA = tempA.getDiskStatus();
          int diskB = tempB.getDiskStatus();
          // The disk, memory, network, du, cfg, bu and agt branches all follow the same pattern as
          // CPU: a reversed natural-order tie-break, then a fixed 1 or -1 from the inequality,
          // which the DESC branch flips.
          if(diskA == diskB) {
            return tempB.compareTo(tempA);
          }
          if(diskA > diskB) {
            return 1;
          }
          return -1;
        }
      });
    }
    else if(sortField.equals("disk") && sortDirection.equals("DESC")) {
      Collections.sort(enterpriseHostTemplates, new Comparator() {
        public int compare(Object a, Object b) {
          EnterpriseMonitorHostTemplate tempA = (EnterpriseMonitorHostTemplate)a;
          EnterpriseMonitorHostTemplate tempB = (EnterpriseMonitorHostTemplate)b;
          int diskA = tempA.getDiskStatus();
          int diskB = tempB.getDiskStatus();
          if(diskA == diskB) {
            return tempB.compareTo(tempA);
          }
          if(diskA < diskB) {
            return 1;
          }
          return -1;
        }
      });
    }
    else if(sortField.equals("mem") && sortDirection.equals("ASC")) {
      Collections.sort(enterpriseHostTemplates, new Comparator() {
        public int compare(Object a, Object b) {
          EnterpriseMonitorHostTemplate tempA = (EnterpriseMonitorHostTemplate)a;
          EnterpriseMonitorHostTemplate tempB = (EnterpriseMonitorHostTemplate)b;
          int memA = tempA.getMemStatus();
          int memB = tempB.getMemStatus();
          if(memA == memB) {
            return tempB.compareTo(tempA);
          }
          if(memA > memB) {
            return 1;
          }
          return -1;
        }
      });
    }
    else if(sortField.equals("mem") && sortDirection.equals("DESC")) {
      Collections.sort(enterpriseHostTemplates, new Comparator() {
        public int compare(Object a, Object b) {
          EnterpriseMonitorHostTemplate tempA = (EnterpriseMonitorHostTemplate)a;
          EnterpriseMonitorHostTemplate tempB = (EnterpriseMonitorHostTemplate)b;
          int memA = tempA.getMemStatus();
          int memB = tempB.getMemStatus();
          if(memA == memB) {
            return tempB.compareTo(tempA);
          }
          if(memA < memB) {
            return 1;
          }
          return -1;
        }
      });
    }
    else if(sortField.equals("net") && sortDirection.equals("ASC")) {
      Collections.sort(enterpriseHostTemplates, new Comparator() {
        public int compare(Object a, Object b) {
          EnterpriseMonitorHostTemplate tempA = (EnterpriseMonitorHostTemplate)a;
          EnterpriseMonitorHostTemplate tempB = (EnterpriseMonitorHostTemplate)b;
          int netA = tempA.getNetStatus();
          int netB = tempB.getNetStatus();
          if(netA == netB) {
            return tempB.compareTo(tempA);
          }
          if(netA > netB) {
            return 1;
          }
          return -1;
        }
      });
    }
    else if(sortField.equals("net") && sortDirection.equals("DESC")) {
      Collections.sort(enterpriseHostTemplates, new Comparator() {
        public int compare(Object a, Object b) {
          EnterpriseMonitorHostTemplate tempA = (EnterpriseMonitorHostTemplate)a;
          EnterpriseMonitorHostTemplate tempB = (EnterpriseMonitorHostTemplate)b;
          int netA = tempA.getNetStatus();
          int netB = tempB.getNetStatus();
          if(netA == netB) {
            return tempB.compareTo(tempA);
          }
          if(netA < netB) {
            return 1;
          }
          return -1;
        }
      });
    }
    else if(sortField.equals("du") && sortDirection.equals("ASC")) {
      Collections.sort(enterpriseHostTemplates, new Comparator() {
        public int compare(Object a, Object b) {
          EnterpriseMonitorHostTemplate tempA = (EnterpriseMonitorHostTemplate)a;
          EnterpriseMonitorHostTemplate tempB = (EnterpriseMonitorHostTemplate)b;
          int duA = tempA.getDuStatus();
          int duB = tempB.getDuStatus();
          if(duA == duB) {
            return tempB.compareTo(tempA);
          }
          if(duA > duB) {
            return 1;
          }
          return -1;
        }
      });
    }
    else if(sortField.equals("du") && sortDirection.equals("DESC")) {
      Collections.sort(enterpriseHostTemplates, new Comparator() {
        public int compare(Object a, Object b) {
          EnterpriseMonitorHostTemplate tempA = (EnterpriseMonitorHostTemplate)a;
          EnterpriseMonitorHostTemplate tempB = (EnterpriseMonitorHostTemplate)b;
          int duA = tempA.getDuStatus();
          int duB = tempB.getDuStatus();
          if(duA == duB) {
            return tempB.compareTo(tempA);
          }
          if(duA < duB) {
            return 1;
          }
          return -1;
        }
      });
    }
    else if(sortField.equals("cfg") && sortDirection.equals("ASC")) {
      Collections.sort(enterpriseHostTemplates, new Comparator() {
        public int compare(Object a, Object b) {
          EnterpriseMonitorHostTemplate tempA = (EnterpriseMonitorHostTemplate)a;
          EnterpriseMonitorHostTemplate tempB = (EnterpriseMonitorHostTemplate)b;
          int cfgA = tempA.getCfgStatus();
          int cfgB = tempB.getCfgStatus();
          if(cfgA == cfgB) {
            return tempB.compareTo(tempA);
          }
          if(cfgA > cfgB) {
            return 1;
          }
          return -1;
        }
      });
    }
    else if(sortField.equals("cfg") && sortDirection.equals("DESC")) {
      Collections.sort(enterpriseHostTemplates, new Comparator() {
        public int compare(Object a, Object b) {
          EnterpriseMonitorHostTemplate tempA = (EnterpriseMonitorHostTemplate)a;
          EnterpriseMonitorHostTemplate tempB = (EnterpriseMonitorHostTemplate)b;
          int cfgA = tempA.getCfgStatus();
          int cfgB = tempB.getCfgStatus();
          if(cfgA == cfgB) {
            return tempB.compareTo(tempA);
          }
          if(cfgA < cfgB) {
            return 1;
          }
          return -1;
        }
      });
    }
    else if(sortField.equals("bu") && sortDirection.equals("ASC")) {
      Collections.sort(enterpriseHostTemplates, new Comparator() {
        public int compare(Object a, Object b) {
          EnterpriseMonitorHostTemplate tempA = (EnterpriseMonitorHostTemplate)a;
          EnterpriseMonitorHostTemplate tempB = (EnterpriseMonitorHostTemplate)b;
          int buA = tempA.getBuStatus();
          int buB = tempB.getBuStatus();
          if(buA == buB) {
            // Like every numeric tie-break here, this depends on the template's compareTo being
            // consistent, or Collections.sort may throw IllegalArgumentException for a comparator
            // that breaks its contract.
            return tempB.compareTo(tempA);
          }
          if(buA > buB) {
            return 1;
          }
          return -1;
        }
      });
    }
    else if(sortField.equals("bu") && sortDirection.equals("DESC")) {
      Collections.sort(enterpriseHostTemplates, new Comparator() {
        public int compare(Object a, Object b) {
          EnterpriseMonitorHostTemplate tempA = (EnterpriseMonitorHostTemplate)a;
          EnterpriseMonitorHostTemplate tempB = (EnterpriseMonitorHostTemplate)b;
          int buA = tempA.getBuStatus();
          int buB = tempB.getBuStatus();
          if(buA == buB) {
            return tempB.compareTo(tempA);
          }
          if(buA < buB) {
            return 1;
          }
          return -1;
        }
      });
    }
    else if(sortField.equals("agt") && sortDirection.equals("ASC")) {
      Collections.sort(enterpriseHostTemplates, new Comparator() {
        public int compare(Object a, Object b) {
          EnterpriseMonitorHostTemplate tempA = (EnterpriseMonitorHostTemplate)a;
          EnterpriseMonitorHostTemplate tempB = (EnterpriseMonitorHostTemplate)b;
          int agtA = tempA.getAgtStatus();
          int agtB = tempB.getAgtStatus();
          if(agtA == agtB) {
            return tempB.compareTo(tempA);
          }
          if(agtA > agtB) {
            return 1;
          }
          return -1;
        }
      });
    }
    else if(sortField.equals("agt") && sortDirection.equals("DESC")) {
      Collections.sort(enterpriseHostTemplates, new Comparator() {
        public int compare(Object a, Object b) {
          EnterpriseMonitorHostTemplate tempA = (EnterpriseMonitorHostTemplate)a;
          EnterpriseMonitorHostTemplate tempB = (EnterpriseMonitorHostTemplate)b;
          int agtA = tempA.getAgtStatus();
          int agtB = tempB.getAgtStatus();
          if(agtA == agtB) {
            return tempB.compareTo(tempA);
          }
          if(agtA < agtB) {
            return 1;
          }
          return -1;
        }
      });
    }
    else if(sortField.equals("Time") && sortDirection.equals("ASC")) {
      Collections.sort(enterpriseHostTemplates, new Comparator() {
        public int compare(Object a, Object b) {
          EnterpriseMonitorHostTemplate tempA = (EnterpriseMonitorHostTemplate)a;
          EnterpriseMonitorHostTemplate tempB = (EnterpriseMonitorHostTemplate)b;
          // Server times are longs. Comparing with > and < rather than subtracting and casting to
          // int keeps large differences from overflowing into the wrong sign.
          long timeA = tempA.getLastServerTime();
          long timeB = tempB.getLastServerTime();
          if(timeA == timeB) {
            return tempB.compareTo(tempA);
          }
          if(timeA > timeB) {
            return 1;
          }
          return -1;
        }
      });
    }
    else if(sortField.equals("Time") && sortDirection.equals("DESC")) {
      Collections.sort(enterpriseHostTemplates, new Comparator() {
        public int compare(Object a, Object b) {
          EnterpriseMonitorHostTemplate tempA = (EnterpriseMonitorHostTemplate)a;
          EnterpriseMonitorHostTemplate tempB = (EnterpriseMonitorHostTemplate)b;
          long timeA = tempA.getLastServerTime();
          long timeB = tempB.getLastServerTime();
          if(timeA == timeB) {
            return tempB.compareTo(tempA);
          }
          // Descending puts the latest server time first. For example, 2000 against 1000 returns
          // -1, so the 2000 row comes first.
          if(timeA < timeB) {
            return 1;
          }
          return -1;
        }
      });
    }
    else if(sortField.equals("upTime") && sortDirection.equals("ASC")) {
      Collections.sort(enterpriseHostTemplates, new Comparator() {
        public int compare(Object a, Object b) {
          EnterpriseMonitorHostTemplate tempA = (EnterpriseMonitorHostTemplate)a;
          EnterpriseMonitorHostTemplate tempB = (EnterpriseMonitorHostTemplate)b;
          // Up time is ordered like server time, with the same tie-break and the same ASC and DESC
          // handling of the inequality.
          long timeA = tempA.getUpTime();
          long timeB = tempB.getUpTime();
          if(timeA == timeB) {
            return tempB.compareTo(tempA);
          }
          if(timeA > timeB) {
            return 1;
          }
          return -1;
        }
      });
    }
    else if(sortField.equals("upTime")  && sortDirection.equals("DESC")) {
      Collections.sort(enterpriseHostTemplates, new Comparator() {
        public int compare(Object a, Object b) {
          EnterpriseMonitorHostTemplate tempA = (EnterpriseMonitorHostTemplate)a;
          EnterpriseMonitorHostTemplate tempB = (EnterpriseMonitorHostTemplate)b;
          long timeA = tempA.getUpTime();
          long timeB = tempB.getUpTime();
          if(timeA == timeB) {
            return tempB.compareTo(tempA);
          }
          if(timeA < timeB) {
            return 1;
          }
          return -1;
        }
      });
    }
    // Create the email to be sent for this view.  This determines what is send when the page is emailed.
    String requestUrl = (String)request.getAttribute("requestUrl");
    // The Email is built from the request and stored as an attribute, so the forwarded JSP can
    // read the subject that the title bar link also shows.
    Email email = new Email(request);
    email.setSubject("Host Monitor");
    request.setAttribute("email", email);
    // Create the title bar links.
    List titleBarLinks = new ArrayList();
    titleBarLinks.add(HtmlUtils.getPrinterLink(request.getContextPath()));
    // The link label uses the subject set just above, giving "Email Host Monitor"; setting the
    // subject after this line would not change the label.
    titleBarLinks.add(HtmlUtils.getEmailLink(request.getContextPath(),
                                             requestUrl,
                                             "Email " + email.getSubject()));
    request.setAttribute("titleBarLinks", titleBarLinks);
    // Settings are passed again as query parameters; on a forward they are added to the request's
    // parameters, ahead of any existing values. Example: the defaults give sortField=hostName,
    // sortDirection=ASC, GroupId=All, condition=All and showRealTime=true. GroupId and
    // showRealTime are appended without encodeURL.
    String url = "/jsp/EnterpriseMonitor.jsp"+
                 "?" + "sortField" + "=" + StringUtils.encodeURL(sortField) + "&" +
                 "sortDirection" + "=" + StringUtils.encodeURL(sortDirection) + "&" +
                 "GroupId" + "=" + groupId + "&" +
                 "condition" + "=" + StringUtils.encodeURL(condition) + "&" +
                 "showRealTime" + "=" + showRealTime;
    // The sorted rows are stored under "templates" after sorting, so the JSP renders them in the
    // chosen order.
    request.setAttribute("templates", enterpriseHostTemplates);
    ServletContext context = getServletContext();
    RequestDispatcher rd = context.getRequestDispatcher(url);
    // Forwarding needs a response that has not been committed yet; this method writes nothing to
    // the response before the forward.
    rd.forward(request, response);
  }
}
