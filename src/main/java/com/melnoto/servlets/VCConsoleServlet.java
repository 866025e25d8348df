/*
 * Builds the virtualization console pages: the "state" parameter, and for device consoles the "os"
 * parameter, picks a JSP view. The matching branch loads that view's data through VCMetaData and
 * DeviceMetaData, stores it as request attributes and forwards the request to the chosen URL.
 * Several branches read the user stored under "sessionCurrentUser" in the session, either to gate
 * the dashboard or to add collection-status messages for admins. addStatusDiv turns the
 * "individulStatus" map found in asset info into a hidden HTML status table, which the data
 * center, cluster and fallback branches store as "divBuffer2".
 */
package com.melnoto.servlets;

import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.DiskUsageMetaData;
import com.melnoto.domain.Email;
import com.melnoto.domain.OsRoleMetaData;
import com.melnoto.domain.VCMetaData;
import com.melnoto.domain.dto.ESXInfo;
import com.melnoto.domain.reporter.display.html.HtmlString;
import com.melnoto.domain.reporter.display.html.HtmlUtils;
import com.melnoto.domain.reporter.display.html.TabMenuMetaData;
import com.melnoto.profiler.domain.DeviceCollectionStatus;
import com.melnoto.profiler.managers.CollectionStatusManager;
import com.melnoto.security.User;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.AgentTypeConstants;
import com.melnoto.utils.ReplaceString;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class Generates Console HTML page for given deviceID
 */
public class VCConsoleServlet extends AbstractProfilerServlet implements ServerConstants {

    String name = null;
    String ipAddress = null;
    String shareName = null;
    String exportName = null;
    String path = null;
    String id = null;
    String internalState = null;

    /**
     * This method is responsible for setting variables and forwarding of the request to a Console page for selection
     * of Device Console
     *
     * @param request  HttpServletRequest
     * @param response HttpServletResponse
     * @throws ServletException         If servlet error occurs
     * @throws IOException              If a File i/o error occurs
     * @throws SQLException             If a DB error occurs
     * @throws NoSuchAlgorithmException If a Crypto error occurs
     * @throws Exception                If a server error occurs
     */
    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException, SQLException, NoSuchAlgorithmException, Exception {

        // Passing true creates a session when none exists, so the later "sessionCurrentUser"
        // lookups always have a session to read from.
        HttpSession session = request.getSession(true);

        // Only the final os fallback, the one for a virtual center device, leaves this default in
        // place; every other branch overwrites it.
        String url = "/jsp/ConsoleVirtualCenter.jsp";

        String state = request.getParameter("state");

        // State is compared case-insensitively. A null or unmatched state falls through to the
        // per-device console branch at the end.
        if (state != null && state.equalsIgnoreCase("capacityPlan")) {
            Map map = VCMetaData.getTree();
            String[] hostName = DeviceMetaData.getDeviceHostNames();
            List list = VCMetaData.getDataStoreMap();
            String selectHost = request.getParameter("selectHost");
            // When no host was selected, the key "2" is used to look up the tree map.
            if (selectHost == null) {
                selectHost = "2";
            }
            List OSDevicelist = DeviceMetaData.getDevicesForOsList(OsRoleMetaData.getOsListForRole("osRoleGeneralDas"));
            // If the tree has no entry for selectHost, an empty HashMap stands in, so the page
            // always gets a key set and never null.
            request.setAttribute("availableShares",
                    (map.get(selectHost) != null ? ((Map) map.get(selectHost)) : new HashMap()).keySet());
            request.setAttribute("HostNames", hostName);
            request.setAttribute("selectHost", selectHost);
            request.setAttribute("dsMap", list);
            request.setAttribute("OSList", OSDevicelist);
            url = "/jsp/VCapacityPlannerInput.jsp";
        } else if (state != null && state.equalsIgnoreCase("capacityPlanRun")) {
            // The integer from the "datastore" parameter is the device id for both simulator calls
            // and for getDevice below, while "HostESX" supplies the string argument. A missing or
            // non-numeric value throws NumberFormatException.
            int device = Integer.parseInt(request.getParameter("datastore"));
            String datastore = request.getParameter("HostESX");
            String field = request.getParameter("field");
            ESXInfo[] output = null;
            // The field value "scenariobuilder" selects load simulation from a VM count, RAM size
            // and storage size. Any other value, including null, runs the P2V simulation driven by
            // the "virtualize" parameter.
            if (field != null && field.equalsIgnoreCase("scenariobuilder")) {
                int noOfVM = Integer.parseInt(request.getParameter("noOfVM"));
                long RAMSize = Long.parseLong(request.getParameter("allocatedRAM"));
                float diskSize = Float.parseFloat(request.getParameter("AllocatedStorage"));
                output = VCMetaData.getLoadSimulator(device, datastore, noOfVM, RAMSize, diskSize, 0);
            } else {
                int host = Integer.parseInt(request.getParameter("virtualize"));
                output = VCMetaData.getP2VSimulator(device, datastore, host);
            }
            // The same device id is loaded again so the output page can show that device next to
            // the simulation results.
            Device dev = DeviceMetaData.getDevice(device);
            request.setAttribute("ESX", dev);
            request.setAttribute("ESXInfo", output);
            url = "/jsp/VCapacityPlannerOutput.jsp";
        }
        else if (state != null && state.equalsIgnoreCase("vmware")) {
            User currentUser = (User) session.getAttribute("sessionCurrentUser");
            // Only root admins get the dashboard. Other users are forwarded to the group console
            // action URL, and its query string travels with the forward.
            if (currentUser.isRootAdmin()) {

                List clusterInfo = VCMetaData.getClusterSummaryInfo(-1, 0, false);
                List ESXInfo = VCMetaData.getESXInfoforType(-1, 12, false);

                request.setAttribute("ClusterInfo", clusterInfo);
                request.setAttribute("ESXInfo", ESXInfo);

                // This Device is built in memory and never loaded or saved. It exists only so the
                // tab menu receives the OS value "Virtualization".
                Device dev = new Device();
                dev.setOs("Virtualization");

                Email email = new Email(request);
                email.setSubject("Virtualization Dashboard");
                request.setAttribute("email", email);

                // The "requestUrl" attribute must already be set on the request. Its segments are
                // split on the encoded separator "%26" and rejoined with "&". For example,
                // "state=vmware%26x=1" becomes "state=vmware&x=1&", with a trailing ampersand, and
                // any segment exactly equal to "requestUrl" is dropped.
                String requestUrl = (String) request.getAttribute("requestUrl");
                String[] requestParams = requestUrl.split("%26");
                requestUrl = "";

                for (String paramName : requestParams) {
                    if (!paramName.equals("requestUrl"))
                        requestUrl += paramName + "&";
                }

                // Printer link first, then the email link, which carries the rebuilt query and the
                // email subject.
                List titleBarLinks = new ArrayList();
                titleBarLinks.add(HtmlUtils.getPrinterLink(request.getContextPath()));
                titleBarLinks.add(HtmlUtils.getEmailLink(request.getContextPath(), requestUrl, email.getSubject()));

                request.setAttribute("titleBarLinks", titleBarLinks);
                request.setAttribute("pageTitle", new HtmlString("Virtualization Dashboard"));

                // The tab menu is built for the placeholder device and the current user.
                request.setAttribute("tabMenu",
                        TabMenuMetaData.getTabMenuForDevice(request.getContextPath(), "Console", dev, currentUser));

                url = "/jsp/VCDashBoard.jsp";
            } else {
                url = "/VMGroup.do?actionName=loadGroupConsole";
            }
        } else {
            // A missing or blank DeviceId leaves deviceid at 0. A non-numeric value throws
            // NumberFormatException.
            String deviceId = request.getParameter("DeviceId");
            int deviceid = 0;
            if (deviceId != null && !deviceId.trim().equalsIgnoreCase("")) {
                deviceid = Integer.parseInt(deviceId);
            }

            String cpuORram = request.getParameter("cpuORram");
            // The null checks run after the replacement, so the "CPU" and "DS" defaults apply only
            // when the replaced value is null. Both values are then passed into every usage query
            // below.
            cpuORram = ReplaceString.replaceSpclSQLChars(cpuORram);
            String dsORvmdk = request.getParameter("dsORvmdk");
            dsORvmdk = ReplaceString.replaceSpclSQLChars(dsORvmdk);
            if (cpuORram == null) {
                cpuORram = "CPU";
            }
            if (dsORvmdk == null) {
                dsORvmdk = "DS";
            }

            // The os parameter is matched case-insensitively against each console type. A missing
            // or unmatched os falls to the virtual center branch.
            if (request.getParameter("os") != null && request.getParameter("os").equalsIgnoreCase("VMware DC")) {
                Map assetInfo = VCMetaData.getAssetInfo(deviceid, "VMware DC");
                // Each branch asks for the top 10 rows in descending order. The CPU list uses the
                // metric from cpuORram, the datastore list uses dsORvmdk, and each branch supplies
                // its own type filter string.
                List top10UsageCPU = VCMetaData.getUsageBy(deviceid, cpuORram, "DESC", 10, "type = 3");
                List top10UsageDataStore = VCMetaData.getUsageBy(deviceid, dsORvmdk, "DESC", 10, "type = 3");

                // Each branch passes its own level argument to getPredecessorHost to pick the
                // ancestor device it shows.
                Device parentDevice = VCMetaData.getPredecessorHost(deviceid, 2);

                // Set status details of the individual devices
                if (assetInfo.containsKey("individulStatus")) {
                    // The key is spelled "individulStatus" and must match how getAssetInfo fills
                    // the map. When the key is absent, "divBuffer2" is not set at all.
                    Map statusMap = (Map) assetInfo.get("individulStatus");
                    request.setAttribute("divBuffer2", addStatusDiv(statusMap, request));
                }

                request.setAttribute("parentDevice", parentDevice);
                request.setAttribute("allFAReps", assetInfo);
                request.setAttribute("top10CPU", top10UsageCPU);
                request.setAttribute("top10DataStore", top10UsageDataStore);

                url = "/jsp/ConsoleVCDataCenter.jsp";
            } else if (request.getParameter("os") != null &&
			   request.getParameter("os").equalsIgnoreCase(AgentTypeConstants.VMWARE_ESX_AGENT)) {
                Map assetInfo = VCMetaData.getAssetInfo(deviceid, AgentTypeConstants.VMWARE_ESX_AGENT);
                // Unlike the data center branch, this one uses getVMUsageBy for both lists.
                List top10UsageCPU = VCMetaData.getVMUsageBy(deviceid, cpuORram, "DESC", 10, "type = 4");
                List top10UsageDataStore = VCMetaData.getVMUsageBy(deviceid, dsORvmdk, "DESC", 10, "type = 4");
                // Three ancestors are looked up with different levels and exposed as parentDevice,
                // dcDevice and clusterDevice.
                Device parentDevice = VCMetaData.getPredecessorHost(deviceid, 1);
                Device parentDevice1 = VCMetaData.getPredecessorHost(deviceid, 3);
                Device clusterDevice = VCMetaData.getPredecessorHost(deviceid, 12);
                request.setAttribute("parentDevice", parentDevice);
                request.setAttribute("dcDevice", parentDevice1);
                request.setAttribute("clusterDevice", clusterDevice);

                request.setAttribute("allFAReps", assetInfo);
                request.setAttribute("top10CPU", top10UsageCPU);
                request.setAttribute("top10DataStore", top10UsageDataStore);
		
                User currentUser = (User) session.getAttribute("sessionCurrentUser");
                // Only users whose admin flag is 1 see the collection-status banner. The view URL
                // below is set either way.
                if (currentUser.getIsAdmin() == 1) {
                    // Report whether this device has been collected yet
                    CollectionStatusManager collectionStatusManager = (CollectionStatusManager) SpringApplicationContext.getBean("collectionStatusManager");
                    // The device is reloaded from the id, and its own id is used for the status
                    // lookup.
                    Device device = DeviceMetaData.getDevice(deviceid);		

                    DeviceCollectionStatus deviceCollectionStatus = collectionStatusManager.getOverallCollectionStatusForDevice(device.getDeviceId());

                    // Status -1 shows the error message. Status 0 with exactly "Device has not
                    // collected yet." shows the not-collected message. Any other status leaves
                    // both attributes unset.
                    if (deviceCollectionStatus.getStatus() == -1) {
			String titleBarDiagnoseErrorMsg = deviceCollectionStatus.getStatusMsg();	
			request.setAttribute("titleBarDiagnoseErrorMsg", titleBarDiagnoseErrorMsg);
                    } else if (deviceCollectionStatus.getStatus() == 0 && deviceCollectionStatus.getStatusMsg().equals(
                            "Device has not collected yet.")) {
			String titleBarDiagnoseNotCollectedMsg = deviceCollectionStatus.getStatusMsg();	
			request.setAttribute("titleBarDiagnoseNotCollectedMsg", titleBarDiagnoseNotCollectedMsg);
                    }
                }
			// Set after the admin block so every user reaches the ESX console view.
			url = "/jsp/ConsoleVMWareESX.jsp";
                
               
            } else if (request.getParameter("os") != null && request.getParameter("os").equalsIgnoreCase("VMware VM")) {
                Map assetInfo = VCMetaData.getAssetInfo(deviceid, "VMware VM");
                List top10UsageCPU = VCMetaData.getVMUsageBy(deviceid, cpuORram, "DESC", 10, "type = 4");
                // The CPU list comes from getVMUsageBy and the datastore list from getUsageBy,
                // both with the same type filter.
                List top10UsageDataStore = VCMetaData.getUsageBy(deviceid, dsORvmdk, "DESC", 10, "type = 4");

                Device dev = new Device();
                // This parses the raw DeviceId string again rather than using deviceid, so here a
                // missing or blank DeviceId throws instead of falling back to 0.
                dev.setDeviceID(Integer.parseInt(deviceId));
                List devices = new ArrayList();
                devices.add(dev);
                // The file-system top ten is loaded by the same parsed id and exposed as "topTen".
                List topTen = DiskUsageMetaData.getTopTenFileSystems(Integer.parseInt(deviceId));
                Device parentDevice = VCMetaData.getPredecessorHost(deviceid, 4);
                request.setAttribute("parentDevice", parentDevice);
                request.setAttribute("topTen", topTen);
                request.setAttribute("allFAReps", assetInfo);
                request.setAttribute("top10CPU", top10UsageCPU);
                request.setAttribute("top10DataStore", top10UsageDataStore);
                url = "/jsp/ConsoleVirtualMachine.jsp";
            } else if (request.getParameter("os") != null &&
                    request.getParameter("os").equalsIgnoreCase("VMware CLUSTER")) {
                Map assetInfo = VCMetaData.getAssetInfo(deviceid, "VMware CLUSTER");
                List top10UsageCPU = VCMetaData.getUsageBy(deviceid, cpuORram, "DESC", 10, "type = 12");
                List top10UsageDataStore = VCMetaData.getUsageBy(deviceid, dsORvmdk, "DESC", 10, "type = 12");
                // The cluster view gets two ancestors, exposed as parentDevice and dcDevice.
                Device parentDevice = VCMetaData.getPredecessorHost(deviceid, 10);
                Device parentDevice1 = VCMetaData.getPredecessorHost(deviceid, 11);

                // Set status details of the individual devices
                if (assetInfo.containsKey("individulStatus")) {
                    Map statusMap = (Map) assetInfo.get("individulStatus");
                    request.setAttribute("divBuffer2", addStatusDiv(statusMap, request));
                }

                request.setAttribute("parentDevice", parentDevice);
                request.setAttribute("dcDevice", parentDevice1);
                request.setAttribute("allFAReps", assetInfo);
                request.setAttribute("top10CPU", top10UsageCPU);
                request.setAttribute("top10DataStore", top10UsageDataStore);
                url = "/jsp/ConsoleVICluster.jsp";
            } else {
                // Fallback for any other os value. Asset info is loaded as a virtual center, and
                // url keeps its ConsoleVirtualCenter.jsp default.
                Map assetInfo = VCMetaData.getAssetInfo(deviceid, AgentTypeConstants.VMWARE_VC_AGENT);

                // Set status details of the individual devices
                if (assetInfo.containsKey("individulStatus")) {
                    Map statusMap = (Map) assetInfo.get("individulStatus");
                    request.setAttribute("divBuffer2", addStatusDiv(statusMap, request));
                }

                List top10UsageCPU = VCMetaData.getUsageBy(deviceid, cpuORram, "DESC", 10, "type = 1");
                List top10UsageDataStore = VCMetaData.getUsageBy(deviceid, dsORvmdk, "DESC", 10, "type = 1");
                request.setAttribute("allFAReps", assetInfo);
                request.setAttribute("top10CPU", top10UsageCPU);
                request.setAttribute("top10DataStore", top10UsageDataStore);
                User currentUser = (User) session.getAttribute("sessionCurrentUser");
                // Same admin-only collection-status check as the ESX branch, applied to this
                // virtual center device.
                if (currentUser.getIsAdmin() == 1) {
                    // Report whether this vmware VC has been collected yet
                    CollectionStatusManager collectionStatusManager = (CollectionStatusManager) SpringApplicationContext.getBean("collectionStatusManager");
                    Device device = DeviceMetaData.getDevice(deviceid);

                    DeviceCollectionStatus deviceCollectionStatus = collectionStatusManager.getOverallCollectionStatusForDevice(device.getDeviceId());

                    if (deviceCollectionStatus.getStatus() == -1) {
                        String titleBarDiagnoseErrorMsg = deviceCollectionStatus.getStatusMsg();
                        request.setAttribute("titleBarDiagnoseErrorMsg", titleBarDiagnoseErrorMsg);
                    } else if (deviceCollectionStatus.getStatus() == 0 && deviceCollectionStatus.getStatusMsg().equals(
                            "Device has not collected yet.")) {
                        String titleBarDiagnoseNotCollectedMsg = deviceCollectionStatus.getStatusMsg();
                        request.setAttribute("titleBarDiagnoseNotCollectedMsg", titleBarDiagnoseNotCollectedMsg);
                    }
                }
            }
        }


        ServletContext context = getServletContext();


        // Every branch ends here. The chosen view, or the group action URL, is resolved inside
        // this servlet context and the request, with all attributes set above, is forwarded to it.
        RequestDispatcher rd = context.getRequestDispatcher(url);
        rd.forward(request, response);
    }

    /**
     * Add List Item for Status
     *
     * @param statusMap Status map
     * @param request   HTTP request
     * @return String Buffer
     */
    private StringBuffer addStatusDiv(Map statusMap, HttpServletRequest request) {

        // Returned as a StringBuffer and stored directly as a request attribute. A null map yields
        // an empty buffer, so the page renders nothing for it.
        StringBuffer sb = new StringBuffer();

        if (statusMap == null) {
            return sb;
        }

        // The outer div starts hidden and absolutely positioned. The summary header comes first,
        // then a table with columns #, Status, Host Name and Description.
        sb.append("<div id=\"statusPaneldiv\" style=\"VISIBILITY: hidden; POSITION: absolute; z-index:10;\">");
        sb.append(" <table class='titlewhite' border='0' cellspacing='1' cellpadding='0' summary=''>");
        sb.append("<tr>").append("<td>");
        sb.append("<table width='0%' border='0' cellspacing='0' cellpadding='1' summary=''>");
        sb.append("<tr>");
        sb.append("<td class='titlewhitemed' nowrap>&nbsp;Status Summary</td>");
        sb.append("</tr>");
        sb.append("</table>");
        sb.append("</td>");
        sb.append("</tr>");
        sb.append("<tr>");
        sb.append(" <td>");
        sb.append("<table class='tabledataemph' border='0' cellspacing='1' cellpadding='3' summary=''>");
        sb.append("<tr align=\"center\">");
        sb.append("<td class=\"tabledataemph\" nowrap align=\"center\">#</td>");
        sb.append("<th scope=\"col\" class=\"tabledataemph\" nowrap align=\"center\">Status</th>");
        sb.append("<th scope=\"col\" class=\"tabledataemph\" nowrap align=\"center\">Host Name</th>");
        sb.append("<th scope=\"col\" class=\"tabledataemph\" nowrap align=\"center\">Description</th>");
        sb.append("</tr>");
        // Rows are grouped by map key in the order "1", "2", "12", "11", "0". When "1" is present,
        // the map's own list becomes the accumulator, so the later addAll calls append into that
        // list inside statusMap. Missing keys are skipped.
        List list = new ArrayList();
        if (statusMap.containsKey("1")) {
            list = (List) statusMap.get("1");
        }
        if (statusMap.containsKey("2")) {
            list.addAll((List) statusMap.get("2"));
        }
        if (statusMap.containsKey("12")) {
            list.addAll((List) statusMap.get("12"));
        }
        if (statusMap.containsKey("11")) {
            list.addAll((List) statusMap.get("11"));
        }
        if (statusMap.containsKey("0")) {
            list.addAll((List) statusMap.get("0"));
        }
        Iterator iter = list.iterator();
        // Row numbers start at 1 and rise by one per device in the combined list.
        int i = 1;
        while (iter.hasNext()) {
            // Every list element is cast to Device, so the lists under these keys must hold Device
            // objects.
            Device obj = (Device) iter.next();
            sb.append("  <tr align='center'>");
            sb.append("<td class=\"tabledataemph\" nowrap align=\"center\">" + i + "</td>");
            // The icon file comes from the status code. For example, with context path "/app" and
            // status code 2, the image is "/app/images/server_2.png".
            sb.append(
                    "<td class='tabledata' nowrap align='center'>&nbsp;<img src=\"" + request.getContextPath() + "/images/server_" +
                    obj.getStatusCode() + ".png\" width=\"16\" height=\"16\"/></a></td>");
            // The host name links to ConsoleHostFrameServlet with that device's DeviceId and opens
            // in the frame named "text".
            sb.append(
                    "<td class='tabledata' nowrap align='left'>&nbsp;<a href=\"" + request.getContextPath() + "/" + "ConsoleHostFrameServlet" +
                    "?" + "DeviceId" + "=" +
                    obj.getDeviceID() + "\" target=\"text\">" + obj.getHostName() + "&nbsp;</a></td>");
            // Description cell is fixed at 200 wide, with a non-breaking space on each side.
            sb.append("<td class='tabledata' nowrap align='left' width = \"200\" >&nbsp;" + obj.getStatusDescription() +
                    "&nbsp;</td>");
            sb.append("</tr>\n");
            i = i + 1;
        }
        // The closing tags mirror the openings in reverse: the inner data table, its cell and row,
        // the outer table, then the div.
        sb.append(" </table>");
        sb.append("</td>");
        sb.append("</tr>");
        sb.append("</table>");
        sb.append("</div>");

        return sb;
    }


}
