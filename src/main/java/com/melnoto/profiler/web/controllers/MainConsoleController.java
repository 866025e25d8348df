/*
 * Builds the main console page and a per-device LUN ranking page for a Spring multi-action
 * controller. showConsole reads the session user and checks admin status and device access, then
 * either redirects to a startup page or fills the model with storage, virtualization and VM-health
 * chart data plus four LUN top-ten lists. showLUNRankingViews builds the same four lists for one
 * device named by a request parameter, along with its title bar, tab menu and an email link back
 * to the page. Both actions pass each list through prepareDataList, which also copies device
 * console links onto LUN element names in the session map "linksToDeviceConsoles". The three
 * managers are injected through setters and must be set before any action runs.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.domain.ClusterHostTemplate;
import com.melnoto.domain.DataUsageDistributionTemplate;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.Email;
import com.melnoto.domain.GroupMetaData;
import com.melnoto.domain.RawStorageTemplate;
import com.melnoto.domain.UsableStorageTemplate;
import com.melnoto.domain.dto.LUNRankingTopTenViews;
import com.melnoto.domain.reporter.display.html.HtmlLink;
import com.melnoto.domain.reporter.display.html.HtmlUtils;
import com.melnoto.domain.reporter.display.html.TabMenuMetaData;
import com.melnoto.profiler.domain.Device;
import com.melnoto.profiler.domain.LUNTopTenViews;
import com.melnoto.profiler.managers.CollectionStatusManager;
import com.melnoto.profiler.managers.MainConsoleManager;
import com.melnoto.profiler.managers.UserManager;
import com.melnoto.security.User;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.license.LicenseUtils;
import com.melnoto.utils.webutils.RequestUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;
import org.springframework.web.servlet.view.RedirectView;

/**
 * Controller for MainConsole
 */
public class MainConsoleController extends MultiActionController implements ServerConstants {

    /**
     * Logs to the "profiler" category, the same one the module controllers below use, rather than
     * to a per-class logger.
     */
    private static final Log LOG = LogFactory.getLog("profiler");

    /**
     * Supplies the executive storage summary, virtual infrastructure data, server VM health and
     * the LUN top-ten query rows.
     */
    private MainConsoleManager mainConsoleManager;
    /**
     * Loads the stored profile of the session user and the devices that profile may see.
     */
    private UserManager userManager;
    /**
     * Clears collection status messages on request and counts devices in status -1 for the admin
     * title bar.
     */
    private CollectionStatusManager collectionStatusManager;

    public MainConsoleManager getMainConsoleManager() {
        return mainConsoleManager;
    }

    public void setMainConsoleManager(MainConsoleManager mainConsoleManager) {
        this.mainConsoleManager = mainConsoleManager;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public void setUserManager(UserManager userManager) {
        this.userManager = userManager;
    }

    public CollectionStatusManager getCollectionStatusManager() {
        return collectionStatusManager;
    }

    public void setCollectionStatusManager(CollectionStatusManager collectionStatusManager) {
        this.collectionStatusManager = collectionStatusManager;
    }

    /**
     * Requires a "sessionCurrentUser" attribute in the session, since user.getUserId() is called
     * without a null check. Admins with no devices go to the getting-started page, and non-admins
     * with neither devices nor backup client subgroups go to the user startup help page. Everyone
     * else gets the "MainConsole" view.
     */
    public ModelAndView showConsole(HttpServletRequest request, HttpServletResponse response) throws SQLException {

        if (LOG.isInfoEnabled()) {
            String message = "Inside MainConsoleController:showConsole";
            LOG.info(message);
        }

        HttpSession session = request.getSession(true);
        User user = (User) session.getAttribute("sessionCurrentUser");

        ModelAndView mav = new ModelAndView("MainConsole");
        mav.addObject("isVirtualizationLicensed", new Boolean(LicenseUtils.getInstance().isVirtualizationLicensePresent()));

        List devices;
        com.melnoto.profiler.domain.User currentUser = userManager.getUserInfo(user.getUserId());

        // The admin check reads the profile loaded through userManager, not the session User
        // object.
        if (currentUser.getIsAdmin() == 1) {
            // is an admin
            if (request.getParameter("dismissMessage") != null && request.getParameter("dismissMessage").equals("true")) {
                // Passing dismissMessage=true clears all collection status messages before any
                // chart data is gathered.
                collectionStatusManager.clearAll();
            }

            devices = userManager.getDevicesForUser(currentUser);
            if (devices == null || devices.size() == 0) {
                return new ModelAndView(new RedirectView("GettingStarted.do?actionName=main"));
            }
        } else {
            // Not an admin.  See if user has device access rights.
            // If not, it could be an outside user
            devices = userManager.getDevicesForUser(currentUser);
            // check if user belongs to any backup client group
            List backupClientGroups = GroupMetaData.getSubGroupsForUser(user.getUserId());
            // A non-admin who has backup client subgroups but no devices still reaches the
            // console, with an empty device list.
            if ((devices == null || devices.size() == 0) && (backupClientGroups == null || backupClientGroups.size() == 0)) {
                // not an admin nor an outside user either!!!!
                return new ModelAndView(new RedirectView("help/userstartup.jsp"));
            }
        }
        // Build up an array of user's devices
        if (devices == null) {
            // Reached only when a non-admin has subgroups but a null device list; the empty list
            // keeps the loop and the model attribute valid.
            devices = new ArrayList();
        }
        List userDeviceIds = new ArrayList(devices.size());
        Iterator devIter = devices.iterator();
        while (devIter.hasNext()) {
            Device dev = (Device) devIter.next();
            // Ids are stored as strings, so device 42 becomes "42".
            userDeviceIds.add("" + dev.getDeviceId());
        }
        mav.addObject("userDeviceIds", userDeviceIds);


        Map mainConsoleCharts = new HashMap();

        // The summary map is expected to hold "usableStorage" and "rawStorage"; a missing key puts
        // null into the chart map.
        Map usableStrg = mainConsoleManager.getExecutiveStorageSummary(user.getUserId());
        UsableStorageTemplate usableStrgTemplate = (UsableStorageTemplate) usableStrg.get("usableStorage");
        RawStorageTemplate rawStorageTemplate = (RawStorageTemplate) usableStrg.get("rawStorage");
        mainConsoleCharts.put("usableStrg", usableStrgTemplate);
        mainConsoleCharts.put("rawStrg", rawStorageTemplate);

        Map virtInfraMap = mainConsoleManager.getVirtualInfrastructureData();
        UsableStorageTemplate storageByType = (UsableStorageTemplate) virtInfraMap.get("storageByType");
        mainConsoleCharts.put("storageByType", storageByType);
        ClusterHostTemplate clusterHostTemplate = (ClusterHostTemplate) virtInfraMap.get("clusterHostHealth");
        // This debug line has no isDebugEnabled guard, so its string is always built and
        // clusterHostTemplate must be non-null even when debug output is off.
        LOG.debug("clusterHostHealth values are: " + clusterHostTemplate.getTitle() + clusterHostTemplate.getError() + clusterHostTemplate.getUp() + clusterHostTemplate.getWarning());
        mainConsoleCharts.put("clusterHostHealth", clusterHostTemplate);

        DataUsageDistributionTemplate dataUsageDis = (DataUsageDistributionTemplate) virtInfraMap.get("dataUsageDistribution");
        mainConsoleCharts.put("dataUsageDistribution", dataUsageDis);

        mainConsoleCharts.put("dataStoreSummary", (Map) virtInfraMap.get("dataStoreSummary"));

        // The "serverVmHealth" entry must be present for the same reason. byStorage, byCpu and
        // byMemory are passed through uncast, so the view alone fixes their types.
        Map serverVmHealthMap = mainConsoleManager.gerServerVmHealth(user.getUserId());
        ClusterHostTemplate serverVmHealth = (ClusterHostTemplate) serverVmHealthMap.get("serverVmHealth");
        LOG.debug("serverVmHealth values are: " + serverVmHealth.getTitle() + serverVmHealth.getError() + serverVmHealth.getUp() + serverVmHealth.getWarning());
        mainConsoleCharts.put("serverVmHealth", serverVmHealth);
        mainConsoleCharts.put("byStorage", serverVmHealthMap.get("byStorage"));
        mainConsoleCharts.put("byCpu", serverVmHealthMap.get("byCpu"));
        mainConsoleCharts.put("byMemory", serverVmHealthMap.get("byMemory"));

        // The stored profile goes into the chart map so the view can read it next to the chart
        // data.
        mainConsoleCharts.put("user", currentUser);


        mav.addObject("mainConsoleCharts", mainConsoleCharts);

        // Each metric is queried by its field name with the user id and converted by
        // prepareDataList under the same name, which picks the value column. The two names must
        // match, or the rows get no value.
        List<Object[]> averageTotalIOPerSecList = mainConsoleManager.getLUNTopTenViews("avgTotalIOPerSec", user.getUserId());
        mav.addObject("averageTotalIOPerSecList", prepareDataList(averageTotalIOPerSecList, "avgTotalIOPerSec", request));
        List<Object[]> avgLatencyMsList = mainConsoleManager.getLUNTopTenViews("avgLatencyMs", user.getUserId());
        mav.addObject("avgLatencyMsList", prepareDataList(avgLatencyMsList, "avgLatencyMs", request));
        List<Object[]> avgReadIOPerSecList = mainConsoleManager.getLUNTopTenViews("avgReadIOPerSec", user.getUserId());
        mav.addObject("avgReadIOPerSecList", prepareDataList(avgReadIOPerSecList, "avgReadIOPerSec", request));
        List<Object[]> avgWriteIOPerSecList = mainConsoleManager.getLUNTopTenViews("avgWriteIOPerSec", user.getUserId());
        mav.addObject("avgWriteIOPerSecList", prepareDataList(avgWriteIOPerSecList, "avgWriteIOPerSec", request));

        // Set up the title bar error message
        if (currentUser.getIsAdmin() == 1) {
            // Just admins get to see the error messages
            int deviceCount = collectionStatusManager.getDeviceCountForStatus(-1);
            if (deviceCount > 0) {
                request.setAttribute("titleBarErrorDeviceCount", new Integer(deviceCount));
            }
        }

        if (LOG.isInfoEnabled()) {
            String message = "Returning from MainConsoleController:showConsole";
            LOG.info(message);
        }

        return mav;
    }

    /**
     * Each row of dataList is an Object[] with a LUNTopTenViews at index 0 and its Device at index
     * 1. A null list fails at iterator(). One view is returned per row, in the same order. The
     * value is set only when orderBy names one of the four metrics and that metric is non-null.
     * For example, orderBy "avgLatencyMs" with a latency of 3.5 gives the value "3.5".
     */
    public List<LUNRankingTopTenViews> prepareDataList(List<Object[]> dataList, String orderBy, HttpServletRequest request) {
        List<LUNRankingTopTenViews> list = new ArrayList<LUNRankingTopTenViews>();
        LUNRankingTopTenViews view;
        Device device;
        LUNTopTenViews lunTopTenViews;
        // The session map is keyed by device host name. The loop adds entries keyed by LUN element
        // name that reuse the parent device's link, so host "arrayA" with link L makes its LUN
        // "lun7" map to L as well.
        Map<String, String> linksToDeviceConsoles = (Map<String, String>) RequestUtils.getSessionAttribute(request, "linksToDeviceConsoles");
        // Checked once before the loop: when the session has no map or an empty one, this call
        // adds no element links.
        boolean mapIsNotEmpty = MapUtils.isNotEmpty(linksToDeviceConsoles);
        for (Iterator it = dataList.iterator(); it.hasNext();) {
            Object[] obj = (Object[]) it.next();
            view = new LUNRankingTopTenViews();
            lunTopTenViews = (LUNTopTenViews) obj[0];
            device = (Device) obj[1];
            if (mapIsNotEmpty) {
                String parentDeviceConsoleLink = linksToDeviceConsoles.get(device.getDeviceHostName());
                if (StringUtils.isNotEmpty(parentDeviceConsoleLink)) {
                    // An element name that equals an existing key overwrites that key's link.
                    linksToDeviceConsoles.put(lunTopTenViews.getId().getElementName(), parentDeviceConsoleLink);
                }
            }

            view.setDeviceId(lunTopTenViews.getId().getDeviceId());
            view.setElementName(lunTopTenViews.getId().getElementName());
            view.setDeviceName(device.getDeviceHostName());
            if ("avgTotalIOPerSec".equals(orderBy) && lunTopTenViews.getAvgTotalIOPerSec() != null) {
                view.setValue(lunTopTenViews.getAvgTotalIOPerSec().toString());
            } else if ("avgLatencyMs".equals(orderBy) && lunTopTenViews.getAvgLatencyMs() != null) {
                view.setValue(lunTopTenViews.getAvgLatencyMs().toString());
            } else if ("avgReadIOPerSec".equals(orderBy) && lunTopTenViews.getAvgReadIOPerSec() != null) {
                view.setValue(lunTopTenViews.getAvgReadIOPerSec().toString());
            } else if ("avgWriteIOPerSec".equals(orderBy) && lunTopTenViews.getAvgWriteIOPerSec() != null) {
                view.setValue(lunTopTenViews.getAvgWriteIOPerSec().toString());
            }

            list.add(view);
        }
        // Stores the same map back in the session; when none existed, the value is null, and under
        // the servlet API that removes the attribute.
        request.getSession().setAttribute("linksToDeviceConsoles", linksToDeviceConsoles);
        return list;
    }

    /**
     * Needs the same "sessionCurrentUser" attribute for the tab menu and title bar links. It
     * renders "LUNRankingArrayPerfViews" with the four top-ten lists for one device.
     */
    public ModelAndView showLUNRankingViews(HttpServletRequest request, HttpServletResponse response) throws SQLException {
        ModelAndView modelAndView = new ModelAndView("LUNRankingArrayPerfViews");

        String deviceId = request.getParameter("DeviceId");
        int deviceid = 0;

        // A missing or blank DeviceId leaves 0, and NumberUtils.toInt also returns 0 for text that
        // is not a number, so the lookup then runs with id 0.
        if (deviceId != null && !deviceId.trim().equalsIgnoreCase("")) {
            deviceid = NumberUtils.toInt(deviceId);
        }

        com.melnoto.domain.Device dev = DeviceMetaData.getDevice(deviceid);
        // Build up the list of device ids for the requested device
        List<String> userDeviceIds = new ArrayList<String>(1);
        // dev must be non-null here. The list holds just this id as a string, in the same shape
        // showConsole uses.
        userDeviceIds.add("" + dev.getDeviceId());
        modelAndView.addObject("userDeviceIds", userDeviceIds);

        HttpSession session = request.getSession(true);
        User currentUser = (User) session.getAttribute("sessionCurrentUser");

        request.setAttribute("pageTitle", HtmlUtils.getTitleForDevice(request.getContextPath(), dev));
        request.setAttribute("tabMenu", TabMenuMetaData.getTabMenuForDevice(request.getContextPath(),
                "Performance", dev, currentUser));

        String requestUrl = request.getRequestURL().toString();
        // Rebuilds the full URL with every parameter except captureFile, then turns each "&" into
        // "%26" so the URL fits inside one parameter of the email link. For example,
        // "x.do?a=1&DeviceId=5" becomes "x.do?a=1%26DeviceId=5".
        requestUrl += getRequestParams(request);
        requestUrl = com.melnoto.utils.StringUtils.replaceStringIgnoreCase(requestUrl, "&", "%26");

        Email email = new Email(request);
        email.setSubject("LUN ranking top ten views");
        modelAndView.addObject("email", email);
        modelAndView.addObject("requestUrl", requestUrl);
        String captureFile = request.getParameter("captureFile");
        // Normalizes captureFile to exactly "true" or "false" for the view.
        if (captureFile == null || !captureFile.equals("true")) {
            captureFile = "false";
        }
        modelAndView.addObject("captureFile", captureFile);

        List<HtmlLink> titleBarLinks = HtmlUtils.getTitleBarLinksForDevice(request, dev, currentUser, email);
        // The email link is appended after the device's own title bar links and points at the
        // encoded URL.
        titleBarLinks.add(HtmlUtils.getEmailLink(request.getContextPath(), requestUrl, email.getSubject()));

        request.setAttribute("titleBarLinks", titleBarLinks);
        request.setAttribute("titleIcon", HtmlUtils.getTitleIconForDevice(request.getContextPath(), dev, request.getLocale()));

        // The second argument here carries the device id as text, for example 5 becomes "5", where
        // showConsole passes the user id.
        List<Object[]> averageTotalIOPerSecList = mainConsoleManager.getLUNTopTenViews("avgTotalIOPerSec", deviceid + "");
        modelAndView.addObject("averageTotalIOPerSecList", prepareDataList(averageTotalIOPerSecList, "avgTotalIOPerSec", request));
        List<Object[]> avgLatencyMsList = mainConsoleManager.getLUNTopTenViews("avgLatencyMs", deviceid + "");
        modelAndView.addObject("avgLatencyMsList", prepareDataList(avgLatencyMsList, "avgLatencyMs", request));
        List<Object[]> avgReadIOPerSecList = mainConsoleManager.getLUNTopTenViews("avgReadIOPerSec", deviceid + "");
        modelAndView.addObject("avgReadIOPerSecList", prepareDataList(avgReadIOPerSecList, "avgReadIOPerSec", request));
        List<Object[]> avgWriteIOPerSecList = mainConsoleManager.getLUNTopTenViews("avgWriteIOPerSec", deviceid + "");
        modelAndView.addObject("avgWriteIOPerSecList", prepareDataList(avgWriteIOPerSecList, "avgWriteIOPerSec", request));

        return modelAndView;
    }

    /**
     * Builds a query string from every request parameter except captureFile, with each value
     * URL-encoded. A name with several values contributes only its first, as getParameter returns.
     * For example, actionName=a, captureFile=true and DeviceId=5 give "?actionName=a&DeviceId=5".
     * With no parameters the result is "".
     */
    public String getRequestParams(HttpServletRequest request) {
        String requestUrl = "";
        Enumeration paramNames = request.getParameterNames();
        int index = 0;
        String paramName = "";
        String questionMark = "?";
        while (paramNames.hasMoreElements()) {
            paramName = (String) paramNames.nextElement();
            // index counts only appended parameters, so the first kept one still gets "?" even
            // when captureFile comes first. After that, "&" is used for the rest.
            if (index > 0) {
                questionMark = "&";
            }
            if (!paramName.equals("captureFile")) {
                requestUrl = requestUrl + questionMark + paramName + "=" + com.melnoto.utils.StringUtils.encodeURL(request.getParameter(paramName));
                index++;
            }
        }
        return requestUrl;
    }
}
