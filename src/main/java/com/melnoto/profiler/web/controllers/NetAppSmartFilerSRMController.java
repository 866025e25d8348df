/*
 * Serves the SmartFiler SRM page and the JSON calls behind it, narrowing from group to filer to
 * volume to change records. One handler renders the page model; the others write JSON straight to
 * the response with content type "text/txt" and no caching, then return null. In the group and
 * device parameters, a missing value or "ALL" becomes -1, which the calls pass to the managers for
 * the unfiltered case. The three managers are set only through the setters and are shared by all
 * handlers.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.domain.DeviceMetaData;
import com.melnoto.profiler.managers.DeviceManager;
import com.melnoto.profiler.managers.GroupsManager;
import com.melnoto.profiler.managers.NetAppFilerManager;
import com.melnoto.security.User;
import com.melnoto.servlets.ServerConstants;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONStringer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

/**
 * Serves the SmartFiler SRM page and the JSON calls behind it. Every handler reads the user from
 * the session attribute "sessionCurrentUser" and dereferences it, so a session without that
 * attribute ends in NullPointerException.
 */
public class NetAppSmartFilerSRMController extends MultiActionController implements ServerConstants
{

    /**
     * Each handler logs its raw parameters only when info logging is enabled on the "profiler"
     * log.
     */
    private static final Log LOG = LogFactory.getLog("profiler");
    /**
     * Matched ignoring case against groupId and deviceId to mean no filter (-1).
     */
    private static final String ALL = "ALL";
    /**
     * The managers stay null until their setters run; a handler called before that throws
     * NullPointerException.
     */
    private GroupsManager groupsManager;
    private DeviceManager deviceManager;
    private NetAppFilerManager netAppManager;

    /**
     * Builds the page model for all the user's groups, filers and volumes: -1 stands for every
     * group and every device in these calls.
     */
    public ModelAndView viewSnapDiffConsole(HttpServletRequest request, HttpServletResponse response)
    {

        HttpSession session = request.getSession(true);
        User currentUser = (User) session.getAttribute("sessionCurrentUser");

        List groupsForUser = groupsManager.getGrpsForUserWithRole(currentUser.getUserId(),
                "osRoleGeneralNetappOrClone");

        List filersForuser = deviceManager.getDevicesForUser(String.valueOf(currentUser.getUserId()),
        		"osRoleGeneralNetappOrClone", -1);

        List filerVolumes = netAppManager.getFilerVolumes(currentUser.getUserId(), -1, -1);

        Map model = new HashMap();
        model.put("GroupsForUser", groupsForUser);
        model.put("FilersForUser", filersForuser);
        model.put("FilerVolumes", filerVolumes);

        // Both the view name and the model name are "SmartFilerSRM".
        ModelAndView mav = new ModelAndView("SmartFilerSRM", "SmartFilerSRM", model);

        return mav;
    }

    /**
     * Returns
     * {"header":[{"filers":[{"deviceId":..,"deviceHostname":..},..]},{"volumes":[{"volume":..},..]}]}
     * for the user's filers in the chosen group. Each of the two header elements is left out when
     * its list is null.
     */
    public ModelAndView getFilersAndVolumes(HttpServletRequest request, HttpServletResponse response)
            throws Exception
    {

        HttpSession session = request.getSession(true);
        User currentUser = (User) session.getAttribute("sessionCurrentUser");

        // get the Group ID
        int groupId = -1;
        String groupIdParam = request.getParameter("groupId");
        if (LOG.isInfoEnabled())
        {
            LOG.info("GroupID " + groupIdParam);
        }

        List devicesForGroup = null;

        // A value that is neither absent, "ALL" nor an integer throws NumberFormatException.
        if (groupIdParam != null && !ALL.equalsIgnoreCase(groupIdParam))
        {
            groupId = Integer.parseInt(groupIdParam);
        }

        devicesForGroup = deviceManager.getDevicesForUser(
                String.valueOf(currentUser.getUserId()), "osRoleGeneralNetappOrClone",
                groupId);

        // get list of filer volumes
        List filerVolumes = netAppManager.getFilerVolumes(currentUser.getUserId(), groupId, -1);
        if (LOG.isInfoEnabled())
        {
            LOG.info("Filer Volumes " + filerVolumes);
        }

        JSONStringer jsonString = new JSONStringer();
        Writer writer = null;

        jsonString.object().key("header");
        jsonString.array();

        if (devicesForGroup != null)
        {
            jsonString.object().key("filers");
            jsonString.array();
            for (Iterator filersIter = devicesForGroup.iterator(); filersIter.hasNext();)
            {
                // Each device row is an Object array holding the id at index 0 and the host name
                // at index 1.
                Object[] deviceDetails = (Object[]) filersIter.next();
                jsonString.object();
                jsonString.key("deviceId").value(deviceDetails[0]);
                jsonString.key("deviceHostname").value(deviceDetails[1]);
                jsonString.endObject();
            }
            jsonString.endArray();
            jsonString.endObject();
        }

        if (filerVolumes != null)
        {
            jsonString.object().key("volumes");
            jsonString.array();
            for (Iterator volumesIter = filerVolumes.iterator(); volumesIter.hasNext();)
            {
                String volume = (String) volumesIter.next();
                jsonString.object();
                jsonString.key("volume").value(volume);
                jsonString.endObject();
            }
            jsonString.endArray();
            jsonString.endObject();
        }
        jsonString.endArray();
        jsonString.endObject();

        // The JSON is written and the writer closed before the content type and cache header are
        // set.
        writer = response.getWriter();
        writer.write(jsonString.toString());
        writer.close();

        response.setContentType("text/txt");
        response.setHeader("cache-Control", "no-cache");

        return null;

    }

    /**
     * Returns {"snapShots":[{"snapshot":name},..]}. The names come from getFilerVolumes for the
     * given user, group and device.
     */
    public ModelAndView getVolumesForFiler(HttpServletRequest request, HttpServletResponse response)
            throws Exception
    {
        // get the Device ID
        int deviceId = -1;
        String deviceIdParam = request.getParameter("deviceId");
        if (LOG.isInfoEnabled())
        {
            LOG.info("DeviceId " + deviceIdParam);
        }
        // "ALL" or no deviceId gives -1, the value passed for every device.
        if (deviceIdParam != null && !ALL.equalsIgnoreCase(deviceIdParam))
        {
            deviceId = Integer.parseInt(deviceIdParam);
        }

        HttpSession session = request.getSession(true);
        User currentUser = (User) session.getAttribute("sessionCurrentUser");
        int userId = currentUser.getUserId();
        // get the Group ID
        int groupId = -1;
        String groupIdParam = request.getParameter("groupId");
        if (LOG.isInfoEnabled())
        {
            LOG.info("GroupID " + groupIdParam);
        }
        if (groupIdParam != null && !ALL.equalsIgnoreCase(groupIdParam))
        {
            groupId = Integer.parseInt(groupIdParam);
        }

        // get list of filer volumes
        List volumes = netAppManager.getFilerVolumes(userId, groupId, deviceId);
        if (LOG.isInfoEnabled())
        {
            LOG.info("volumes " + volumes);
        }

        JSONStringer jsonString = new JSONStringer();
        jsonString.object().key("snapShots");
        jsonString.array();
        for (Iterator snapShotsIter = volumes.iterator(); snapShotsIter.hasNext();)
        {
            String snapShot = (String) snapShotsIter.next();
            jsonString.object();
            jsonString.key("snapshot").value(snapShot);
            jsonString.endObject();
        }
        jsonString.endArray();
        jsonString.endObject();

        response.setContentType("text/txt");
        response.setHeader("cache-Control", "no-cache");

        PrintWriter writer = response.getWriter();
        writer.print(jsonString.toString());
        writer.flush();
        writer.close();

        return null;
    }

    /**
     * Returns one page of volume change summaries plus the total match count, filtered by user,
     * group, device, volume name and a time window. Paging defaults are startIndex 0 and 10 rows.
     * Any dir other than "asc" (ignoring case), absent included, sorts with direction 1. The count
     * and the page come from separate manager calls with the same filters.
     */
    public ModelAndView getVolumeChangeSummary(HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {

        HttpSession session = request.getSession(true);
        User currentUser = (User) session.getAttribute("sessionCurrentUser");
        int userId = currentUser.getUserId();

        int groupId = -1;
        String groupIdParam = request.getParameter("groupId");
        if (LOG.isInfoEnabled())
        {
            LOG.info("GroupId " + groupIdParam);
        }
        if (groupIdParam != null && !ALL.equalsIgnoreCase(groupIdParam))
        {
            groupId = Integer.parseInt(groupIdParam);
        }

        int deviceId = -1;
        String deviceIdParam = request.getParameter("deviceId");
        if (LOG.isInfoEnabled())
        {
            LOG.info("DeviceId " + deviceIdParam);
        }
        if (deviceIdParam != null && !ALL.equalsIgnoreCase(deviceIdParam))
        {
            deviceId = Integer.parseInt(deviceIdParam);
        }

        String volumeName = request.getParameter("volumeName");
        if (LOG.isInfoEnabled())
        {
            LOG.info("volumeName " + volumeName);
        }
        int startIndex = 0;
        // Without this parameter the page starts at index 0.
        String startIndexParam = request.getParameter("startIndex");
        if (LOG.isInfoEnabled())
        {
            LOG.info("startIndex " + startIndexParam);
        }
        if (startIndexParam != null)
        {
            startIndex = Integer.parseInt(startIndexParam);
        }

        int rowsPerPage = 10;
        // Read from the "results" parameter; without it the page size stays at 10 rows.
        String rowsPerPageParam = request.getParameter("results");
        if (LOG.isInfoEnabled())
        {
            LOG.info("results " + rowsPerPageParam);
        }
        if (rowsPerPageParam != null)
        {
            rowsPerPage = Integer.parseInt(request.getParameter("results"));
        }
        String sortBy = request.getParameter("sort");
        if (LOG.isInfoEnabled())
        {
            LOG.info("sort " + sortBy);
        }
        String dirParam = request.getParameter("dir");
        if (LOG.isInfoEnabled())
        {
            LOG.info("dir " + dirParam);
        }
        // "ASC" or "asc" gives 0; "desc", any other text or no parameter gives 1.
        int sortDir = 1;
        if ("asc".equalsIgnoreCase(dirParam))
        {
            sortDir = 0;
        }

        String startTimeParam = request.getParameter("startTime");
        // Expects five dash-separated integers in the order month, day, year, hour, minute. Fewer
        // parts throw ArrayIndexOutOfBoundsException, and a missing parameter throws
        // NullPointerException. The first part goes straight into Calendar.MONTH, which counts
        // January as 0. The default lenient Calendar rolls over out-of-range fields, so minute 75
        // becomes 15 minutes past the next hour.
        String[] startTimeArr = startTimeParam.split("-");
        Calendar calStartTime = Calendar.getInstance();
        calStartTime.set(Calendar.MONTH, Integer.parseInt(startTimeArr[0]));
        calStartTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(startTimeArr[1]));
        calStartTime.set(Calendar.YEAR, Integer.parseInt(startTimeArr[2]));
        calStartTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startTimeArr[3]));
        calStartTime.set(Calendar.MINUTE, Integer.parseInt(startTimeArr[4]));
        // Only seconds are zeroed; milliseconds keep the value of the moment getInstance ran.
        calStartTime.set(Calendar.SECOND, 0);
        long startTime = calStartTime.getTimeInMillis();

        if (LOG.isInfoEnabled())
        {
            LOG.info("startTimeParam " + startTimeParam);
            LOG.info("startTime " + startTime);
        }

        String endTimeParam = request.getParameter("endTime");
        // Same five-part format and rules as startTime.
        String[] endTimeTimeArr = endTimeParam.split("-");
        Calendar calEndTime = Calendar.getInstance();
        calEndTime.set(Calendar.MONTH, Integer.parseInt(endTimeTimeArr[0]));
        calEndTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(endTimeTimeArr[1]));
        calEndTime.set(Calendar.YEAR, Integer.parseInt(endTimeTimeArr[2]));
        calEndTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endTimeTimeArr[3]));
        calEndTime.set(Calendar.MINUTE, Integer.parseInt(endTimeTimeArr[4]));
        calEndTime.set(Calendar.SECOND, 0);
        long endTime = calEndTime.getTimeInMillis();

        if (LOG.isInfoEnabled())
        {
            LOG.info("endTimeParam " + endTimeParam);
            LOG.info("endTime " + endTime);
        }

        // totalRecords counts every matching row, while resultsList below holds only the requested
        // page.
        int recordsCount = netAppManager.getVolChangeSummaryCount(userId, groupId, deviceId,
                startTime, endTime, volumeName);
        List volumeChangeInfo = netAppManager.getVolChangeSummary(startIndex, rowsPerPage, sortBy,
                userId, groupId, deviceId, sortDir, startTime, endTime, volumeName);
        if (LOG.isInfoEnabled())
        {
            LOG.info("recordsCount " + recordsCount);
            LOG.info("snapShotsInfo " + endTime);
        }

        Map model = new HashMap();
        model.put("totalRecords", new Integer(recordsCount));
        model.put("resultsList", volumeChangeInfo);
        model.put("startIndex", new Integer(startIndex));
        // json-lib converts the map and the elements of resultsList into one JSON object with keys
        // totalRecords, resultsList and startIndex.
        JSONObject jsonObject = JSONObject.fromObject(model);

        PrintWriter writer = response.getWriter();
        response.setContentType("text/txt");
        response.setHeader("cache-Control", "no-cache");

        writer.print(jsonObject.toString());
        writer.flush();
        return null;

    }

    /**
     * Returns one page of file change details for one filer volume, the summary list and the total
     * count. Unlike getVolumeChangeSummary, startTime and endTime arrive here as epoch
     * milliseconds, parsed with Long.parseLong. deviceId is required, and a missing or non-numeric
     * value throws NumberFormatException.
     */
    public ModelAndView getChangeDetails(HttpServletRequest request, HttpServletResponse response)
            throws Exception
    {

        int startIndex = 0;
        String startIndexParam = request.getParameter("startIndex");
        if (startIndexParam != null)
        {
            startIndex = Integer.parseInt(startIndexParam);
        }

        int rowsPerPage = 10;
        String rowsPerPageParam = request.getParameter("results");
        if (rowsPerPageParam != null)
        {
            // Only an explicit "results" value overrides the 10-row default.
            rowsPerPage = Integer.parseInt(request.getParameter("results"));
        }
        String sortBy = request.getParameter("sort");
        String dirParam = request.getParameter("dir");
        // As in getVolumeChangeSummary, only "asc" (ignoring case) gives 0.
        int sortDir = 1;
        if ("asc".equalsIgnoreCase(dirParam))
        {
            sortDir = 0;
        }

        if (LOG.isInfoEnabled())
        {
            LOG.info("startIndex " + startIndex);
            LOG.info("rowsPerPage " + rowsPerPage);
            LOG.info("sortBy " + sortBy);
            LOG.info("dirParam " + dirParam);
            LOG.info("sortDir " + sortDir);
        }

        String volumeName = request.getParameter("volume");
        if (LOG.isInfoEnabled())
        {
            LOG.info("volumeName " + volumeName);
        }

        String deviceIdParam = request.getParameter("deviceId");
        int deviceId = Integer.parseInt(deviceIdParam);
        if (LOG.isInfoEnabled())
        {
            LOG.info("deviceId " + deviceId);
        }
        // a device the user may not see has no changes to show
        User currentUser = (User) request.getSession(true).getAttribute("sessionCurrentUser");
        // The -1 set here is the device id passed to all three manager calls below.
        if (!DeviceMetaData.isUserAuthorizedForDevice(currentUser.getUserId(), deviceId))
        {
            deviceId = -1;
        }

        String startTimeParam = request.getParameter("startTime");
        // Missing or non-numeric values throw NumberFormatException.
        long startTime = Long.parseLong(startTimeParam);
        if (LOG.isInfoEnabled())
        {
            LOG.info("startTime " + startTime);
        }

        String endTimeParam = request.getParameter("endTime");
        long endTime = Long.parseLong(endTimeParam);
        if (LOG.isInfoEnabled())
        {
            LOG.info("endTime " + endTime);
        }

        // All three calls share device, volume and time window; only getChangeDetails also takes
        // paging and sort arguments.
        List changeDetails = netAppManager.getChangedFilesSummary(deviceId, volumeName, startTime,
                endTime);
        List resultsList = netAppManager.getChangeDetails(deviceId, volumeName, startTime, endTime,
                startIndex, rowsPerPage, sortBy, sortDir);

        int recordsCount = netAppManager.getChangeDetailsCount(deviceId, volumeName, startTime,
                endTime);

        // The JSON keys are snapShotDetails for the page, changeDetails for the summary and
        // totalRecords for the count.
        Map model = new HashMap();
        model.put("snapShotDetails", resultsList);
        model.put("changeDetails", changeDetails);
        model.put("totalRecords", new Integer(recordsCount));

        JSONObject jsonObject = JSONObject.fromObject(model);
        PrintWriter writer = response.getWriter();
        response.setContentType("text/txt");
        response.setHeader("cache-Control", "no-cache");
        writer.print(jsonObject.toString());
        writer.flush();
        writer.close();
        return null;
    }

    /**
     * @return the netAppManager
     */
    public NetAppFilerManager getNetAppManager()
    {
        return netAppManager;
    }

    /**
     * @param netAppManager
     *            the netAppManager to set
     */
    public void setNetAppManager(NetAppFilerManager netAppManager)
    {
        this.netAppManager = netAppManager;
    }

    /**
     * @return the deviceManager
     */
    public DeviceManager getDeviceManager()
    {
        return deviceManager;
    }

    /**
     * @param deviceManager
     *            the deviceManager to set
     */
    public void setDeviceManager(DeviceManager deviceManager)
    {
        this.deviceManager = deviceManager;
    }

    /**
     * @return the groupsManager
     */
    public GroupsManager getGroupsManager()
    {
        return groupsManager;
    }

    /**
     * @param groupsManager
     *            the groupsManager to set
     */
    public void setGroupsManager(GroupsManager groupsManager)
    {
        this.groupsManager = groupsManager;
    }

}
