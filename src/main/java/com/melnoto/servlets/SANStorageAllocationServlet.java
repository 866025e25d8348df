/*
 * Shows the SAN file-system allocation page and, when asked, saves a new allocation first. When
 * state is saveAllocation, the stored allocations for the chosen SAN storage device are replaced
 * with the submitted file systems, and then state is switched so the view is built in the same
 * request. The view loads available and selected file systems for the device in DeviceId and the
 * SAN hosts for a fixed list of agent type codes. When an os value is present, it also builds the
 * title, icon, title-bar links, email and tab menu. All of these are stored as request attributes
 * before forwarding to the JSP. A null or any other state leaves the method without forwarding or
 * writing anything.
 */
package com.melnoto.servlets;

import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.Email;
import com.melnoto.domain.GroupMetaData;
import com.melnoto.domain.SANStorageMetaData;
import com.melnoto.domain.reporter.display.html.HtmlUtils;
import com.melnoto.domain.reporter.display.html.TabMenuMetaData;
import com.melnoto.security.User;
import com.melnoto.utils.TimeUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class provides the services of display SAN Device
 * allocation screen.
 */
public class SANStorageAllocationServlet extends AbstractProfilerServlet implements ServerConstants {
    private static final Log LOG = LogFactory.getLog("profiler");
    private static final long serialVersionUID = 1L;

/**
 * This constructor creates the SANStorageAllocationServlet 
 */
    public SANStorageAllocationServlet() {
        super();
    }

/**
 * This method handles the save request to save SAN FileSystem allocation details
 * and display the details of allocation through GUI
 * 
 * @param		request						HttpServeltRequest
 * @param		response					HttpServeltResponse
 * @return		void
 * @exception	javax.servlet.ServletException
 * @exception	java.io.IOException
 * @exception	SQLException				on DB related exceptions
 * @exception	Exception
 */
    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException, SQLException, Exception {

        String devIdStr = request.getParameter("DeviceId");
        String state = request.getParameter("state");
        String[] selectedFS = request.getParameterValues("selectedFileSystemId");
        String sanStorageDevId = request.getParameter("sanStorageDevs");

        // The save step runs before the view branch and ends by setting state to allocation. Every
        // save therefore finishes by showing the refreshed allocation view.
        if (state != null && state.equals("saveAllocation")) {
            // Existing allocations for the storage device are deleted before the loop, so the
            // submission replaces them rather than adding to them. When no file system is
            // selected, selectedFS is null and the device is left with none. sanStorageDevs must
            // parse as an integer, or parseInt throws NumberFormatException.
            GroupMetaData.deleteFileSystemAllocation(Integer.parseInt(sanStorageDevId));
            if (selectedFS != null) {
                for (int i = 0; i < selectedFS.length; i++) {
                    // Each value has the form deviceId-fileSystem and is split at the first
                    // hyphen. For example, 12-/dev/sda1 gives device 12 and file system /dev/sda1,
                    // and any later hyphens stay in the file system part. A value with no hyphen
                    // makes indexOf return -1, and substring then throws.
                    String fsDevIdStr = selectedFS[i].substring(0, selectedFS[i].indexOf('-'));
                    String fs = selectedFS[i].substring(selectedFS[i].indexOf('-') + 1);
                    GroupMetaData.saveFileSystemAllocation(Integer.parseInt(fsDevIdStr), fs, Integer
                            .parseInt(sanStorageDevId), "");
                }
            }
            state = "allocation";
        }

        if (state != null && state.equals("allocation")) {

            // The single device is wrapped in a list because the loader takes a list. Index 1 of
            // the returned array is exposed as selectedFileSystemId and index 0 as
            // availableFileSystemId.
            Device d = DeviceMetaData.getDevice(Integer.parseInt(devIdStr));
            List devices = new ArrayList();
            devices.add(d);
            List[] fsArray = GroupMetaData.loadFileSystemsForSanDevices(devices);
            request.setAttribute("selectedFileSystemId", fsArray[1]);
            request.setAttribute("availableFileSystemId", fsArray[0]);

            // These agent type codes decide which hosts getSANHosts returns for the storage device
            // choice. Adding or removing a code changes that list.
            List agentTypes = new ArrayList();
            agentTypes.add(new Integer(1001));
            agentTypes.add(new Integer(1002));
            agentTypes.add(new Integer(1301));
            agentTypes.add(new Integer(1003));
            agentTypes.add(new Integer(1702));
            agentTypes.add(new Integer(1701));
            agentTypes.add(new Integer(1704));
            agentTypes.add(new Integer(1703));
            agentTypes.add(new Integer(301));
            agentTypes.add(new Integer(401));
            agentTypes.add(new Integer(405));
            agentTypes.add(new Integer(1601));
            agentTypes.add(new Integer(2401));
            agentTypes.add(new Integer(2701));
            List sanStorageDevices = SANStorageMetaData.getSANHosts(agentTypes);
            request.setAttribute("sanStorageDevices", sanStorageDevices);

            String os = request.getParameter("os");
            String category = request.getParameter("category");
            String tabMenuDeviceId = request.getParameter("tabMenuDeviceId");

            // Page decoration is built only when os is non-empty and not the literal text null. In
            // that case tabMenuDeviceId must also parse as an integer.
            if (os != null && !os.equals("") && !os.equals("null")) {
                Device dev = DeviceMetaData.getDevice(Integer.parseInt(tabMenuDeviceId));
                HttpSession session = request.getSession(true);
                User user = (User) session.getAttribute("sessionCurrentUser");
                Email email = new Email(request);
                // The subject joins host name, IP address and the current time in short date-time
                // form, separated by " - ".
                email.setSubject("SAN Storage Allocation for " + dev.getHostName() + " - " + dev.getDeviceIPAdress()
                        + " - " + TimeUtils.convertToShortDateTime(System.currentTimeMillis()));
                request.setAttribute("email", email);

                request.setAttribute("pageTitle", HtmlUtils.getTitleForDevice(request.getContextPath(), dev));
                request.setAttribute("titleIcon", HtmlUtils.getTitleIconForDevice(request.getContextPath(), dev,
                        request.getLocale()));
                // The same Email object that was stored as the email attribute is handed to the
                // title-bar link builder.
                request.setAttribute("titleBarLinks", HtmlUtils.getTitleBarLinksForDevice(request, dev, user, email));
                request.setAttribute("tabMenu", TabMenuMetaData.getTabMenuForDevice(request.getContextPath(), category,
                        dev, user));

            }

            String url = "/jsp/SANStorageAllocation.jsp";
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Forwarding to: " + url);
            }
            rd.forward(request, response);
            // Returning right after the forward keeps anything else from writing to the already
            // forwarded response.
            return;
        }
    }
}
