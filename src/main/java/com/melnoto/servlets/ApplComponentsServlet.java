/*
 * Builds the JavaScript that draws a device's component topology graph, then forwards it with the
 * page title, tab menu and email data to the topology map JSP. handleRequest looks up the device
 * named by the DeviceId parameter and loads the correlation edge map and the per-OS node
 * descriptions. For VMware datacenter, cluster and ESX devices, it first draws the predecessor
 * host as the root node. loadComponents appends one script block per device into a shared
 * StringBuffer and recurses into child edges until its level budget reaches zero; containsEdge
 * lets it skip edges that also appear as type 12 links.
 */
package com.melnoto.servlets;

import com.melnoto.dataaccess.DbNames;
import com.melnoto.domain.CorelationMetaData;
import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.Email;
import com.melnoto.domain.VCMetaData;
import com.melnoto.domain.dto.CorelationNode;
import com.melnoto.domain.reporter.display.html.HtmlUtils;
import com.melnoto.domain.reporter.display.html.TabMenuMetaData;
import com.melnoto.security.User;
import com.melnoto.utils.TimeUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ApplComponentsServlet extends AbstractProfilerServlet implements ServerConstants, DbNames
{
    private static final Log LOG = LogFactory.getLog("profiler");

    /**
     * Handle the request for the device components topology map based on
     * request parameters in the URL.
     * 
     * @throws SQLException
     */
    public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException, SQLException, Exception
    {
        HttpSession session = request.getSession(true);
        String url = "/jsp/TopologyMap.jsp";
        if (LOG.isDebugEnabled()) LOG.debug("In CorelationServlet...");

        // Get the current session user
        User user = (User) session.getAttribute("sessionCurrentUser");

        // Get the device id based on the request
        String deviceId = request.getParameter("DeviceId");

        // Get the device for the deviceid
        Device dev = DeviceMetaData.getDevice(Integer.parseInt(deviceId));

        // Get the Corelation Tree
        Map map = CorelationMetaData.getTree();
        // The tree map is keyed by device id as a string and holds lists of "childId|type" edge
        // strings; this map is keyed by OS name and gives each node's link template and icon.
        Map list = CorelationMetaData.getNodeInfo();
        Map toolTip = new HashMap();

        // Only ESX group devices get extra tooltip text; for others toolTip stays an empty map, so
        // lookups in loadComponents find nothing and add nothing.
        if (dev.isRole("osRoleGeneralVmwareESXGroups"))
        {

            toolTip = CorelationMetaData.populateESXLink(dev.getDeviceID(), map, "osRoleGeneralVmwareESXGroups");
        }

        StringBuffer sb = new StringBuffer();
        int type = 0;
        String parentNode = null;

        // The OS picks which predecessor type is asked for: 2 for a datacenter, 11 for a cluster,
        // 12 for an ESX host; any other OS leaves 0 and no parent is drawn.
        if (dev.getOs().equalsIgnoreCase("VMware DC"))
        {
            type = 2;
        }

        if (dev.getOs().equalsIgnoreCase("VMware CLUSTER"))
        {
            type = 11;
        }

        if (dev.getOs().equalsIgnoreCase("VMware ESX"))
        {
            type = 12;
        }

        if (type != 0)
        {
            Device parentDev = VCMetaData.getPredecessorHost(dev.getDeviceId(), type);
            if (parentDev != null)
            {
                // Level 1 draws only the parent node, because the level drops to 0 before the
                // child loop. The returned string is discarded because the script is already in
                // sb, which the device's call below keeps appending to, so the parent is declared
                // first.
                loadComponents(sb, null, 1, parentDev, map, list, toolTip).toString();
                parentNode = parentDev.getDeviceId() + "";
            }
        }
        // Level 2 draws the device and its direct children; each child gets level 1 and so draws
        // no grandchildren.
        int level = 2;
        request.setAttribute("nodeInfo", loadComponents(sb, parentNode, level, dev, map, list, toolTip).toString());
        
        // Get the tab menu
        request.setAttribute("tabMenu", TabMenuMetaData.getTabMenuForDevice(request.getContextPath(), "Components", dev,
                user));

        // Populate pageTitle and pageIcon
        request.setAttribute("pageTitle", HtmlUtils.getTitleForDevice(request.getContextPath(), dev));
        request.setAttribute("titleIcon", HtmlUtils.getTitleIconForDevice(request.getContextPath(), dev, request
                .getLocale()));

        // Add email reference to current request for user info.
        Email email = new Email(request);

        // Populate the subject to default
        email.setSubject("Console for " + dev.getHostName() + " - " + dev.getDeviceIPAdress() + " - "
                + TimeUtils.convertToShortDateTime(System.currentTimeMillis()));
        // The email also feeds the title bar links below, so its subject has to be set before that
        // call.
        request.setAttribute("email", email);

        // Populate PageLinks
        request.setAttribute("titleBarLinks", HtmlUtils.getTitleBarLinksForDevice(request, dev, user, email));

        LOG.debug("url" + url);
        // forward to current JSP
        ServletContext context = getServletContext();

        RequestDispatcher rd = context.getRequestDispatcher(url);
        rd.forward(request, response);
    }

    /**
     * Appends the graph script for dev into value and returns that same buffer. parentNode is the
     * id of the node drawn as its parent, or null for a root; level is the remaining depth.
     */
    private StringBuffer loadComponents(StringBuffer value, String parentNode, int level, Device dev, Map deviceLink,
            Map nodeInfo, Map toolTip) throws SQLException
    {

        // A null device adds nothing, which also covers a predecessor lookup that found none.
        if (dev == null) return value;
        List typeMap = (List) deviceLink.get(dev.getDeviceId() + "");
        CorelationNode node = (CorelationNode) nodeInfo.get(dev.getOs());

        String deviceId = dev.getDeviceId() + "";

        // Devices with a non-positive id or an OS missing from nodeInfo are skipped together with
        // all their children.
        if (dev.getDeviceId() > 0 && node != null)
        {
            // Host name, OS and status are HTML-escaped because the tooltip is shown as HTML with
            // <br> separators; the whole text is JavaScript-escaped later, when written as a
            // string literal.
            String strTooltip = StringEscapeUtils.escapeHtml(dev.getHostName()) + " (" + StringEscapeUtils.escapeHtml(dev.getOs()) + ")";
            String status = CorelationMetaData.getStatus(dev);
            if (dev.getStatusDescription() != null && dev.getStatusDescription().length() > 0)
            {
                strTooltip += "<br>" + "Status:" + StringEscapeUtils.escapeHtml(dev.getStatusDescription());
            }
            if (toolTip.get(deviceId) != null)
            {
                strTooltip += "<br>" + (String) toolTip.get(deviceId);
            }
            value.append("var node" + deviceId + " = new DataGraphNode();\n");
            value.append("node" + deviceId + ".color= (Math.random()>.5) ? \"#8888bb\" : \"#bb8888\";\n");
            value.append("node" + deviceId + ".mass=.5;\n");
            // quoteReplacement keeps a $ or \ in the escaped host name from being read as a group
            // reference by replaceAll.
            value.append("node" + deviceId + ".link = \""
                    + (node.getUrlLink().replaceAll("<<DEVICE_ID>>", deviceId))
                            .replaceAll("<<PARENT_DEVICE_ID>>", parentNode).replaceAll("<<VALUE>>",
                                    Matcher.quoteReplacement(StringEscapeUtils.escapeJavaScript(dev.getHostName())))
                    + "\";\n");
            value.append("node" + deviceId + ".toolTile = \"" + StringEscapeUtils.escapeJavaScript(strTooltip) + "\";\n");
            value.append("node" + deviceId + ".icon = \"" + node.getIconName() + status + "\";\n");
            if (parentNode != null) value.append("node" + deviceId + ".parent=node" + parentNode + ";\n");
            value.append("window.layout.dataGraph.addNode( node" + deviceId + " );\n");

            // After the decrement, children are followed only while level stays positive, and only
            // the first 10 edges of the list are used.
            level--;
            // Each edge is "deviceId|type"; follow at most 10 children per node
            for (int i = 0; typeMap != null && i < typeMap.size() && i < 10 && level > 0; i++)
            {
                boolean flag = true;
                String edge = (String) typeMap.get(i);
                StringTokenizer st = new StringTokenizer(edge, "|");
                if (edge == null) return value;
                String deviceid = st.nextToken();
                String type = st.nextToken();
                // A type 3 edge is skipped when any list in the map also holds the same device as
                // a type 12 edge; for example, "57|3" here is not drawn if some list contains
                // "57|12".
                if (type.equalsIgnoreCase("3") && containsEdge(deviceLink, deviceid + "|12"))
                {
                    flag = false;
                }
                try
                {
                    Device dev1 = DeviceMetaData.getDevice(Integer.parseInt(deviceid));
                    // The child is drawn with this device's id as its parent and with the reduced
                    // level.
                    if (flag) loadComponents(value, deviceId, level, dev1, deviceLink, nodeInfo, toolTip);
                }
                catch (NumberFormatException e)
                {
                    // An id that is not a number only logs a warning, and the loop moves on to the
                    // next edge.
                    LOG.warn("deviceid is null being paased");
                }
            }
        }
        return value;
    }

    /**
     * Scans every edge list in the map for an exact string match and ignores values that are not
     * lists; the cost grows with the total number of edges.
     */
    private static boolean containsEdge(Map deviceLink, String edge)
    {
        for (Iterator it = deviceLink.values().iterator(); it.hasNext();)
        {
            Object v = it.next();
            if (v instanceof List && ((List) v).contains(edge)) return true;
        }
        return false;
    }

}
