/*
 * Serves the server monitor screen: main prepares the page model, and getEvents answers its data
 * requests with a filtered, sorted list of host status rows written straight to the response as
 * JSON. Both actions read the logged-in User from the session attribute sessionCurrentUser and
 * expect it to be present. getEvents works in a fixed order: resolve the user's groups and device
 * ids, fetch host status either live or stored according to the session attribute continue,
 * optionally merge virtual-machine rows, drop rows that fail the severity filter, sort by the
 * requested column, then wrap and serialize the list. The sort method turns raw status codes into
 * ranks used only by the statusCode ordering.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.Email;
import com.melnoto.domain.EnterpriseMonitorHostTemplate;
import com.melnoto.domain.Group;
import com.melnoto.domain.GroupMetaData;
import com.melnoto.domain.reporter.ReporterMetaData;
import com.melnoto.domain.reporter.ReporterUtils;
import com.melnoto.domain.reporter.display.html.HtmlUtils;
import com.melnoto.profiler.managers.support.PageableSearchResult;
import com.melnoto.security.User;
import com.melnoto.servlets.ServerConstants;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

/**
 * The controller keeps no instance state apart from the static logger; everything a request needs
 * comes from its parameters and session, so a single instance can handle concurrent requests.
 */
public class ServerMonitorController extends MultiActionController implements ServerConstants {
    /**
     * Logs go to the shared logger named profiler rather than one named after this class, so
     * logging configuration for that name controls this controller's debug, info and error output.
     */
    private static final Log LOG = LogFactory.getLog("profiler");

    /**
     * Returns null because it writes the JSON body itself; under Spring MVC a null ModelAndView
     * tells the dispatcher that the response is already handled and no view should be rendered.
     */
    public ModelAndView getEvents(HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Assumes an authenticated session: the User stored under sessionCurrentUser is
        // dereferenced below without a null check.
        User currentUser = (User) request.getSession().getAttribute("sessionCurrentUser");
        request.getParameter("state");

        // Missing, empty, or the literal text null all mean no group filter; the same three-way
        // test is repeated for every optional parameter below, each with its own default.
        String groupId = request.getParameter("groupId");
        if (groupId == null || groupId.equals("null") || groupId.equals("")) {
            groupId = "All";
        }

        // The severity value picks one of the filter branches in the loop further down; an
        // unrecognised value matches no branch, so every host is removed and the response carries
        // an empty list.
        String condition = request.getParameter("severity");
        if (condition == null || condition.equals("null") || condition.equals("")) {
            condition = "All";
        }

        // The real-time choice comes from the session, not from the request, so it persists across
        // calls until the continue attribute changes; any value other than true selects stored
        // status.
        HttpSession session = request.getSession();
        String showRealTime = (String) session.getAttribute("continue");
        if (showRealTime == null || showRealTime.equals("null") || showRealTime.equals("")) {
            showRealTime = "true";
        }

        // Root admins also get an extra Group built here with id 4 and name Unassigned, appended
        // after the groups looked up for the user; the list is exposed to the page as a request
        // attribute.
        List<Group> userGroups = GroupMetaData.getGroupsForUser(currentUser.getUserId());
        if (currentUser.isRootAdmin()) {
            userGroups.add(new Group(4, "Unassigned"));
        }
        request.setAttribute("groups", userGroups);

        List<Integer> devices;
        // For All, the device ids are those the user may see. For a specific group, the group's
        // devices are copied into a new list so retainAll narrows this copy rather than the list
        // getDevicesForGroup returned; root admins skip the narrowing and see every device in the
        // group. A non-numeric groupId makes Integer.parseInt throw.
        if (groupId.equals("All")) {
            devices = DeviceMetaData.getDevicesForUser(currentUser.getUserId());
        } else {
            devices = new ArrayList<Integer>(DeviceMetaData.getDevicesForGroup(Integer.parseInt(groupId)));
            if (!currentUser.isRootAdmin()) {
                devices.retainAll(DeviceMetaData.getDevicesForUser(currentUser.getUserId()));
            }
        }

        List<EnterpriseMonitorHostTemplate> hosts = new ArrayList<EnterpriseMonitorHostTemplate>();
        // The device id list chosen above decides which hosts are fetched; both sources yield host
        // templates, so the filtering and sorting below treat them alike.
        if (showRealTime.equals("true")) {
            hosts = ReporterUtils.getRealTimeStatusInfo(devices);
        } else {
            hosts = ReporterMetaData.getNonRealTimeStatusInfo(devices);
        }

        // deviceType defaults to -1; a non-numeric value makes Integer.parseInt throw before any
        // output is written.
        String deviceType = request.getParameter("deviceType");
        if (deviceType == null || deviceType.equals("null") || deviceType.equals("")) {
            deviceType = "-1";
        }
        int type = Integer.parseInt(deviceType);

        // Boolean.valueOf returns true only for the text true in any letter case, so a missing
        // parameter means virtual-machine rows may be included.
        boolean onlyPhysicalServers = Boolean.valueOf(request.getParameter("onlyPhysicalServers"));

        // Virtual-machine rows are merged only when physical-only mode is off and the user's
        // virtualizationCenter is 1. The device id list is rebuilt for the
        // osRoleGeneralVmwareGroups role with the same group and root-admin rules as above, so
        // devices now holds only ids matching that role.
        if (!onlyPhysicalServers && currentUser.getVirtualizationCenter() == 1) {
            if (groupId.equals("All")) {
                List roles = new ArrayList();
                roles.add("osRoleGeneralVmwareGroups");
                devices = DeviceMetaData.getDevicesForUser(currentUser.getUserId(), true, roles, null);
            } else {
                devices = new ArrayList<Integer>(DeviceMetaData.getDevicesForGroup(Integer.parseInt(groupId), "osRoleGeneralVmwareGroups"));
                if (!currentUser.isRootAdmin()) {
                    List roles = new ArrayList();
                    roles.add("osRoleGeneralVmwareGroups");
                    devices.retainAll(DeviceMetaData.getDevicesForUser(currentUser.getUserId(), true, roles, null));
                }
            }

            // Worked cases: type -1 appends VM rows after the physical rows, type 1 replaces the
            // list with VM rows only, and any other type, such as 0, keeps the physical rows and
            // leaves the rebuilt device list unused.
            if (type == -1) {
                hosts.addAll(ReporterUtils.getInfoForVm(devices));
            } else if (type == 1) {
                hosts = ReporterUtils.getInfoForVm(devices);
            }
        }

        // Filters in place through the iterator so removal is allowed during traversal. Example: a
        // host with 0 errors, 0 warnings and 2 unknown is kept for allNormal and allUnknown but
        // dropped for allProblems, allErrors and allWarnings, since allNormal ignores the unknown
        // count.
        Iterator iter = hosts.iterator();
        while (iter.hasNext()) {

            EnterpriseMonitorHostTemplate temp = (EnterpriseMonitorHostTemplate) iter.next();

            int numErrors = temp.getNumErrors();
            int numWarnings = temp.getNumWarnings();
            int numUnknown = temp.getNumUnknown();

            boolean showHost = false;
            if (condition.equals("All")) {
                showHost = true;
            } else if (condition.equals("allProblems")) {
                if (numErrors > 0 || numWarnings > 0) showHost = true;
            } else if (condition.equals("allErrors")) {
                if (numErrors > 0) showHost = true;
            } else if (condition.equals("allWarnings")) {
                if (numWarnings > 0) showHost = true;
            } else if (condition.equals("allNormal")) {
                if (numErrors == 0 && numWarnings == 0) showHost = true;
            } else if (condition.equals("allUnknown")) {
                if (numUnknown > 0) showHost = true;
            }

            if (!showHost) {
                iter.remove();
            }
        }

        // Sorting defaults to hostName ascending; none is treated like a missing value.
        String sortField = request.getParameter("sort");
        if (sortField == null || sortField.equals("null") || sortField.equals("") || sortField.equals("none")) {
            sortField = "hostName";
        }

        String sortDirection = request.getParameter("dir");
        if (sortDirection == null || sortDirection.equals("null") || sortDirection.equals("") || sortDirection.equals("none")) {
            sortDirection = "ASC";
        }

        // Upper-casing lets dir=desc or Desc select the DESC branches; a direction other than ASC
        // or DESC, or an unknown field, matches no branch and leaves the list in fetch order.
        sortDirection = sortDirection.toUpperCase();

        // Host names compare case-insensitively with no tie-break; the descending branch just
        // swaps the operands.
        if (sortField.equals("hostName") && sortDirection.equals("ASC")) {
            Collections.sort(hosts, new Comparator() {
                public int compare(Object object1, Object object2) {
                    EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) object1;
                    EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) object2;
                    String host1 = temp1.getHostName();
                    String host2 = temp2.getHostName();
                    return host1.compareToIgnoreCase(host2);
                }
            });
        } else if (sortField.equals("hostName") && sortDirection.equals("DESC")) {
            Collections.sort(hosts, new Comparator() {
                public int compare(Object object1, Object object2) {
                    EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) object1;
                    EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) object2;
                    String host1 = temp1.getHostName();
                    String host2 = temp2.getHostName();
                    return host2.compareToIgnoreCase(host1);
                }
            });
        } else if (sortField.equals("os") && sortDirection.equals("ASC")) {
            // Rows with equal OS names, ignoring case, fall back to the template's own compareTo
            // with the operands reversed; the DESC branch uses the same reversed tie-break, so
            // rows tied on OS keep the same relative order in both directions.
            Collections.sort(hosts, new Comparator() {
                public int compare(Object object1, Object object2) {
                    EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) object1;
                    EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) object2;
                    String host1 = temp1.getOs();
                    String host2 = temp2.getOs();
                    if (host1.compareToIgnoreCase(host2) == 0) {
                        return temp2.compareTo(temp1);
                    }
                    return host1.compareToIgnoreCase(host2);
                }
            });
        } else if (sortField.equals("os") && sortDirection.equals("DESC")) {
            Collections.sort(hosts, new Comparator() {
                public int compare(Object object1, Object object2) {
                    EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) object1;
                    EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) object2;
                    String host1 = temp1.getOs();
                    String host2 = temp2.getOs();
                    if (host2.compareToIgnoreCase(host1) == 0) {
                        return temp2.compareTo(temp1);
                    }
                    return host2.compareToIgnoreCase(host1);
                }
            });
        } else if (sortField.equals("cpuStatus") && sortDirection.equals("ASC")) {
            // The numeric columns use explicit greater-than and less-than tests returning 1 or -1
            // rather than a subtraction, which keeps the sign right for large values and for the
            // long time fields, whose difference would not fit the int result. Ties again fall
            // back to the reversed compareTo.
            Collections.sort(hosts, new Comparator() {
                public int compare(Object object1, Object object2) {
                    EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) object1;
                    EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) object2;
                    int host1 = temp1.getCpuStatus();
                    int host2 = temp2.getCpuStatus();
                    if (host1 == host2) {
                        return temp2.compareTo(temp1);
                    } else if (host1 > host2) {
                        return 1;
                    }
                    return -1;
                }
            });
        } else if (sortField.equals("cpuStatus") && sortDirection.equals("DESC")) {
            // DESC mirrors ASC by flipping the test to less-than, not by negating the whole
            // result, so the tie-break stays the same as in ascending order.
            Collections.sort(hosts, new Comparator() {
                public int compare(Object object1, Object object2) {
                    EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) object1;
                    EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) object2;
                    int host1 = temp1.getCpuStatus();
                    int host2 = temp2.getCpuStatus();
                    if (host1 == host2) {
                        return temp2.compareTo(temp1);
                    } else if (host1 < host2) {
                        return 1;
                    }
                    return -1;
                }
            });
        } else if (sortField.equals("diskStatus") && sortDirection.equals("ASC")) {
            Collections.sort(hosts, new Comparator() {
                public int compare(Object object1, Object object2) {
                    EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) object1;
                    EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) object2;
                    int host1 = temp1.getDiskStatus();
                    int host2 = temp2.getDiskStatus();
                    if (host1 == host2) {
                        return temp2.compareTo(temp1);
                    } else if (host1 > host2) {
                        return 1;
                    }
                    return -1;
                }
            });
        } else if (sortField.equals("diskStatus") && sortDirection.equals("DESC")) {
            Collections.sort(hosts, new Comparator() {
                public int compare(Object object1, Object object2) {
                    EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) object1;
                    EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) object2;
                    int host1 = temp1.getDiskStatus();
                    int host2 = temp2.getDiskStatus();
                    if (host1 == host2) {
                        return temp2.compareTo(temp1);
                    } else if (host1 < host2) {
                        return 1;
                    }
                    return -1;
                }
            });
        } else if (sortField.equals("memStatus") && sortDirection.equals("ASC")) {
            Collections.sort(hosts, new Comparator() {
                public int compare(Object object1, Object object2) {
                    EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) object1;
                    EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) object2;
                    int host1 = temp1.getMemStatus();
                    int host2 = temp2.getMemStatus();
                    if (host1 == host2) {
                        return temp2.compareTo(temp1);
                    } else if (host1 > host2) {
                        return 1;
                    }
                    return -1;
                }
            });
        } else if (sortField.equals("memStatus") && sortDirection.equals("DESC")) {
            Collections.sort(hosts, new Comparator() {
                public int compare(Object object1, Object object2) {
                    EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) object1;
                    EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) object2;
                    int host1 = temp1.getMemStatus();
                    int host2 = temp2.getMemStatus();
                    if (host1 == host2) {
                        return temp2.compareTo(temp1);
                    } else if (host1 < host2) {
                        return 1;
                    }
                    return -1;
                }
            });
        } else if (sortField.equals("netStatus") && sortDirection.equals("ASC")) {
            Collections.sort(hosts, new Comparator() {
                public int compare(Object object1, Object object2) {
                    EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) object1;
                    EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) object2;
                    int host1 = temp1.getNetStatus();
                    int host2 = temp2.getNetStatus();
                    if (host1 == host2) {
                        return temp2.compareTo(temp1);
                    } else if (host1 > host2) {
                        return 1;
                    }
                    return -1;
                }
            });
        } else if (sortField.equals("netStatus") && sortDirection.equals("DESC")) {
            Collections.sort(hosts, new Comparator() {
                public int compare(Object object1, Object object2) {
                    EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) object1;
                    EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) object2;
                    int host1 = temp1.getNetStatus();
                    int host2 = temp2.getNetStatus();
                    if (host1 == host2) {
                        return temp2.compareTo(temp1);
                    } else if (host1 < host2) {
                        return 1;
                    }
                    return -1;
                }
            });
        } else if (sortField.equals("duStatus") && sortDirection.equals("ASC")) {
            Collections.sort(hosts, new Comparator() {
                public int compare(Object object1, Object object2) {
                    EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) object1;
                    EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) object2;
                    int host1 = temp1.getDuStatus();
                    int host2 = temp2.getDuStatus();
                    if (host1 == host2) {
                        return temp2.compareTo(temp1);
                    } else if (host1 > host2) {
                        return 1;
                    }
                    return -1;
                }
            });
        } else if (sortField.equals("duStatus") && sortDirection.equals("DESC")) {
            Collections.sort(hosts, new Comparator() {
                public int compare(Object object1, Object object2) {
                    EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) object1;
                    EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) object2;
                    int host1 = temp1.getDuStatus();
                    int host2 = temp2.getDuStatus();
                    if (host1 == host2) {
                        return temp2.compareTo(temp1);
                    } else if (host1 < host2) {
                        return 1;
                    }
                    return -1;
                }
            });
        } else if (sortField.equals("buStatus") && sortDirection.equals("ASC")) {
            Collections.sort(hosts, new Comparator() {
                public int compare(Object object1, Object object2) {
                    EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) object1;
                    EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) object2;
                    int host1 = temp1.getBuStatus();
                    int host2 = temp2.getBuStatus();
                    if (host1 == host2) {
                        return temp2.compareTo(temp1);
                    } else if (host1 > host2) {
                        return 1;
                    }
                    return -1;
                }
            });
        } else if (sortField.equals("buStatus") && sortDirection.equals("DESC")) {
            Collections.sort(hosts, new Comparator() {
                public int compare(Object object1, Object object2) {
                    EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) object1;
                    EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) object2;
                    int host1 = temp1.getBuStatus();
                    int host2 = temp2.getBuStatus();
                    if (host1 == host2) {
                        return temp2.compareTo(temp1);
                    } else if (host1 < host2) {
                        return 1;
                    }
                    return -1;
                }
            });
        } else if (sortField.equals("statusCode") && sortDirection.equals("ASC")) {
            // The status column mixes two kinds of rows: device type 1 rows use statusCode, all
            // others agtStatus, and both are then passed through sort to put them on one rank
            // scale. Example: a type 0 row with agent status 8 ranks 1 and a type 1 row with
            // status code 14 ranks 2, so ascending order lists the type 0 row first.
            Collections.sort(hosts, new Comparator() {
                public int compare(Object object1, Object object2) {
                    EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) object1;
                    EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) object2;
                    int host1 = temp1.getAgtStatus();
                    int host2 = temp2.getAgtStatus();
                    if (temp1.getDeviceType() == 1) host1 = temp1.getStatusCode();
                    if (temp2.getDeviceType() == 1) host2 = temp2.getStatusCode();
                    host1 = sort(host1, temp1.getDeviceType());
                    host2 = sort(host2, temp2.getDeviceType());
                    if (host1 == host2) {
                        return temp2.compareTo(temp1);
                    } else if (host1 > host2) {
                        return 1;
                    }
                    return -1;
                }
            });
        } else if (sortField.equals("statusCode") && sortDirection.equals("DESC")) {
            Collections.sort(hosts, new Comparator() {
                public int compare(Object object1, Object object2) {
                    EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) object1;
                    EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) object2;
                    int host1 = temp1.getAgtStatus();
                    int host2 = temp2.getAgtStatus();
                    if (temp1.getDeviceType() == 1) host1 = temp1.getStatusCode();
                    if (temp2.getDeviceType() == 1) host2 = temp2.getStatusCode();
                    host1 = sort(host1, temp1.getDeviceType());
                    host2 = sort(host2, temp2.getDeviceType());
                    if (host1 == host2) {
                        return temp2.compareTo(temp1);
                    } else if (host1 < host2) {
                        return 1;
                    }
                    return -1;
                }
            });
        } else if (sortField.equals("strLastCollectTime") && sortDirection.equals("ASC")) {
            // The sort keys strLastCollectTime and strUpTime select branches that compare the raw
            // long values from getLastCollectTime and getUpTime, not any formatted text.
            Collections.sort(hosts, new Comparator() {
                public int compare(Object object1, Object object2) {
                    EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) object1;
                    EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) object2;
                    long host1 = temp1.getLastCollectTime();
                    long host2 = temp2.getLastCollectTime();
                    if (host1 == host2) {
                        return temp2.compareTo(temp1);
                    } else if (host1 > host2) {
                        return 1;
                    }
                    return -1;
                }
            });
        } else if (sortField.equals("strLastCollectTime") && sortDirection.equals("DESC")) {
            Collections.sort(hosts, new Comparator() {
                public int compare(Object object1, Object object2) {
                    EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) object1;
                    EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) object2;
                    long host1 = temp1.getLastCollectTime();
                    long host2 = temp2.getLastCollectTime();
                    if (host1 == host2) {
                        return temp2.compareTo(temp1);
                    } else if (host1 < host2) {
                        return 1;
                    }
                    return -1;
                }
            });
        } else if (sortField.equals("strUpTime") && sortDirection.equals("ASC")) {
            Collections.sort(hosts, new Comparator() {
                public int compare(Object object1, Object object2) {
                    EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) object1;
                    EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) object2;
                    long host1 = temp1.getUpTime();
                    long host2 = temp2.getUpTime();
                    if (host1 == host2) {
                        return temp2.compareTo(temp1);
                    } else if (host1 > host2) {
                        return 1;
                    }
                    return -1;
                }
            });
        } else if (sortField.equals("strUpTime") && sortDirection.equals("DESC")) {
            Collections.sort(hosts, new Comparator() {
                public int compare(Object object1, Object object2) {
                    EnterpriseMonitorHostTemplate temp1 = (EnterpriseMonitorHostTemplate) object1;
                    EnterpriseMonitorHostTemplate temp2 = (EnterpriseMonitorHostTemplate) object2;
                    long host1 = temp1.getUpTime();
                    long host2 = temp2.getUpTime();
                    if (host1 == host2) {
                        return temp2.compareTo(temp1);
                    } else if (host1 < host2) {
                        return 1;
                    }
                    return -1;
                }
            });
        }

        // The whole filtered list forms one page: totalRecords and results both come from the full
        // list. A failure while filling the result is logged and the response is still built from
        // whatever searchResult then holds.
        PageableSearchResult searchResult = new PageableSearchResult();
        try {
            searchResult.setTotalRecords(hosts.size());
            searchResult.setResults(hosts);
        } catch (Exception e) {
            LOG.error("Exception retrieving events for Server", e);
        }

        // startIndex is always 0 and recordsReturned equals the list size, matching the
        // single-page result. The User object goes into the output as userRights, so its bean
        // properties are serialized along with the rows.
        Map outputMap = new HashMap();
        outputMap.put("recordsReturned", new Integer(searchResult.getResults().size()));
        outputMap.put("totalRecords", new Long(searchResult.getTotalRecords()));
        outputMap.put("startIndex", new Integer(0));
        outputMap.put("resultList", searchResult.getResults());
        outputMap.put("userRights", currentUser);

        // A default JsonConfig applies no exclusions or property filters; the indented dump is
        // built only when debug logging is on, because toString(3) over a large list is costly.
        JsonConfig jsonConfig = new JsonConfig();
        JSONObject jsonObject = JSONObject.fromObject(outputMap, jsonConfig);

        if (LOG.isDebugEnabled()) {
            LOG.debug("JSON object: " + jsonObject.toString(3));
        }

        // The body is the compact JSON text; flushing commits it before the null return.
        PrintWriter out = response.getWriter();
        response.setContentType("text/txt");
        out.print(jsonObject.toString());
        out.flush();

        return null;
    }

    /**
     * Prepares the ServerMonitor view; unlike getEvents it returns a ModelAndView so the page
     * template renders, and the group list is built the same way, including the Unassigned group
     * for root admins.
     */
    public ModelAndView main(HttpServletRequest request, HttpServletResponse response) throws Exception {

        User currentUser = (User) request.getSession().getAttribute("sessionCurrentUser");

        List<Group> userGroups = GroupMetaData.getGroupsForUser(currentUser.getUserId());

        if (currentUser.isRootAdmin()) {
            userGroups.add(new Group(4, "Unassigned"));
        }

        String baseUrl = "ServerMonitor.do?actionName=main";
        Email email = new Email(request);
        email.setSubject("Server Monitor");

        // Only a printer link goes in the title bar, handed to the page through the titleBarLinks
        // request attribute rather than the model.
        List titleBarLinks = new ArrayList();
        titleBarLinks.add(HtmlUtils.getPrinterLink(request.getContextPath()));

        request.setAttribute("titleBarLinks", titleBarLinks);

        if (LOG.isInfoEnabled()) {
            LOG.info("Found " + userGroups.size() + " groups for user " + currentUser.getLoginName());
        }

        // The view name is resolved by the configured view resolver; groups, device and
        // onlyPhysicalServers travel in the model.
        ModelAndView mav = new ModelAndView("ServerMonitor");

        mav.addObject("groups", userGroups);

        String deviceId = request.getParameter("deviceId");

        // A supplied deviceId is added to the model only if the user is a root admin or authorized
        // for that device; otherwise it is silently left out. An empty value is ignored, but a
        // non-numeric one makes Integer.parseInt throw.
        if (deviceId != null && deviceId.length() > 0) {
            int id = Integer.parseInt(deviceId);
            if (currentUser.isRootAdmin() || DeviceMetaData.isUserAuthorizedForDevice(currentUser.getUserId(), id)) {
                mav.addObject("device", DeviceMetaData.getDevice(id));
            }
        }

        String onlyPhysicalServers = request.getParameter("onlyPhysicalServers");

        // Only the exact lower-case text true turns the flag on here, unlike getEvents, where
        // Boolean.valueOf accepts any letter case.
        if (onlyPhysicalServers != null && onlyPhysicalServers.equals("true")) {
            mav.addObject("onlyPhysicalServers", true);
        } else {
            mav.addObject("onlyPhysicalServers", false);
        }

        return mav;
    }

    // Maps a raw status value to its sort rank for the given device type.
    public int sort(int number, int type) {
        // Type 0 and every other type use separate code tables; a code not listed in the matching
        // table falls through to the final return unchanged. Example: for type 0, codes 1 and 8
        // rank 1, 3 and 4 rank 3, 5, 6 and 9 rank 4, while code 2 stays 2.
        if (type == 0) {
            if (number == 1 || number == 8) {
                return 1;
            } else if (number == 3 || number == 4) {
                return 3;
            } else if (number == 5 || number == 6 || number == 9) {
                return 4;
            }
        } else {
            // For non-zero types, 10 ranks 1, 14 ranks 2, 0 to 2 rank 3, 11 ranks 4 and 12 ranks
            // 5; an unlisted code such as 13 keeps its value, so it sorts by its own number and
            // may tie with a mapped code.
            if (number == 0 || number == 1 || number == 2) {
                return 3;
            } else if (number == 10) {
                return 1;
            } else if (number == 11) {
                return 4;
            } else if (number == 12) {
                return 5;
            } else if (number == 14) {
                return 2;
            }
        }
        return number;
    }
}
