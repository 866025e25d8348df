/*
 * Backs the screen that assigns FC switches to polling agents. listAssignments renders the
 * "FCAssignment" view with the virtualization licence flag. getSwitches turns filter, paging and
 * sort parameters into a fcAssignmentManager query and writes the page as JSON built by
 * generateSwitchJsonString. getAgents writes the proxy agents for "SWITCH" as JSON, and
 * assignToAgent hands the selected switch ids and an agent id to the manager. Both managers are
 * injected through setters before any handler runs.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.profiler.domain.Device;
import com.melnoto.profiler.managers.DiscoveryResultsManager;
import com.melnoto.profiler.managers.FCAssignmentManager;
import com.melnoto.profiler.managers.support.PageableSearchResult;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.license.LicenseUtils;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONStringer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

/**
 * Handlers that write JSON themselves, and assignToAgent, return null so Spring renders no view.
 */
public class FCAssignmentController extends MultiActionController implements ServerConstants {

    private static final Log LOG = LogFactory.getLog("profiler");
    private FCAssignmentManager fcAssignmentManager;
    private DiscoveryResultsManager discoveryResultsManager;

    public FCAssignmentManager getFCAssignmentManager() {
        return fcAssignmentManager;
    }

    public void setFcAssignmentManager(FCAssignmentManager fcAssignmentManager) {
        this.fcAssignmentManager = fcAssignmentManager;
    }

    public DiscoveryResultsManager getDiscoveryResultsManager() {
        return discoveryResultsManager;
    }

    public void setDiscoveryResultsManager(DiscoveryResultsManager discoveryResultsManager) {
        this.discoveryResultsManager = discoveryResultsManager;
    }

    public ModelAndView listAssignments(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("FCAssignment");
        boolean isVirtualEnabled = LicenseUtils.getInstance().isVirtualizationLicensed();
        mav.addObject("isVirtualEnabled", isVirtualEnabled);
        return mav;
    }

    /**
     * regEx is passed to the manager unchanged and may be null when the parameter is absent.
     */
    public ModelAndView getSwitches(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String regEx = req.getParameter("regEx");

        // Case-sensitive matching is turned on only by the value "true" in any case. An absent,
        // empty or other value leaves it false.
        boolean caseSensitive = false;
        if (req.getParameter("caseSensitive") != null
                && req.getParameter("caseSensitive").length() > 0
                && req.getParameter("caseSensitive").equalsIgnoreCase("true")) {
            caseSensitive = true;
        }

        int startIndex = 0;
        if (req.getParameter("startIndex") != null && req.getParameter("startIndex").length() > 0) {
            startIndex = Integer.parseInt(req.getParameter("startIndex"));
        }

        // A page holds 15 rows unless rowsPerPage says otherwise. Non-numeric startIndex or
        // rowsPerPage values throw from parseInt.
        int rowsPerPage = 15;
        if (req.getParameter("rowsPerPage") != null && req.getParameter("rowsPerPage").length() > 0) {
            rowsPerPage = Integer.parseInt(req.getParameter("rowsPerPage"));
        }

        String dirParam = req.getParameter("dir");
        int dir = 0;
        // dir is 1 for "desc" and 0 otherwise.
        if ("desc".equalsIgnoreCase(dirParam)) {
            dir = 1;
        }

        // The sort value goes to the manager as given, with no stripping of prefixes, and may be
        // null.
        String sortBy = req.getParameter("sort");

        PageableSearchResult searchResult = null;
        try {
            searchResult = fcAssignmentManager.findSwitches(startIndex, rowsPerPage, sortBy, dir, caseSensitive, regEx);
        } catch (Exception e) {
            LOG.error("Exception retrieving FC Switches", e);
            throw e;
        }

        PrintWriter writer = res.getWriter();
        res.setContentType("text/txt");
        // The writer is closed in finally, so the stream is released even if building or printing
        // the JSON fails.
        try {
            writer.print(generateSwitchJsonString(searchResult, startIndex));
            writer.flush();
        } finally {
            writer.close();
        }
        return null;
    }

    public ModelAndView getAgents(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The body has the form {"agentsList":[...]}, holding whatever the manager returns for the
        // "SWITCH" kind.
        List agentsList = discoveryResultsManager.getProxyAgents("SWITCH");
        Map map = new HashMap();
        map.put("agentsList", agentsList);

        JSONObject jsonObject = JSONObject.fromObject(map);
        PrintWriter writer = response.getWriter();
        response.setContentType("text/txt");
        try {
            writer.print(jsonObject.toString());
            writer.flush();
        } finally {
            writer.close();
        }
        return null;
    }

    /**
     * Switch ids are passed on as strings, without parsing. A missing or empty agentId leaves 0,
     * and a non-numeric one throws. With no id parameter the manager is not called, and the
     * response body stays empty either way.
     */
    public ModelAndView assignToAgent(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String[] switchIds = request.getParameterValues("id");

        int agentDeviceId = 0;
        if (request.getParameter("agentId") != null && request.getParameter("agentId").length() > 0) {
            agentDeviceId = Integer.parseInt(request.getParameter("agentId"));
        }

        if (switchIds != null) {
            fcAssignmentManager.assignSwitches(switchIds, agentDeviceId);
        }

        return null;
    }

    /**
     * The output is streamed as {recordsReturned, totalRecords, startIndex, resultList:[...]}.
     * Each result row is an Object[] holding the switch at index 0 and its poller, possibly null,
     * at index 1.
     */
    private String generateSwitchJsonString(PageableSearchResult searchResult, int startIndex) {
        JSONStringer jsonString = new JSONStringer();

        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(0);

        jsonString.object();
        jsonString.key("recordsReturned").value(searchResult.getResults().size());
        jsonString.key("totalRecords").value(searchResult.getTotalRecords());
        jsonString.key("startIndex").value(startIndex);
        jsonString.key("resultList");
        jsonString.array();

        Iterator iter = searchResult.getResults().iterator();
        while (iter.hasNext()) {
            Object[] row = (Object[]) iter.next();
            Device fcSwitch = (Device) row[0];
            Device poller = (Device) row[1];
            // A switch with no poller shows "Not Assigned" instead of a host name.
            String pollerName = "Not Assigned";
            if (poller != null) {
                pollerName = poller.getDeviceHostName();
            }

            jsonString.object();
            jsonString.key("switchId").value(fcSwitch.getDeviceId());
            jsonString.key("switchName").value(fcSwitch.getDeviceHostName());
            jsonString.key("pollerName").value(pollerName);
            jsonString.key("switchIp").value(fcSwitch.getDeviceIpAddress());
            // switchType is filled from the switch's host OS field.
            jsonString.key("switchType").value(fcSwitch.getHostOs());
            jsonString.endObject();
        }

        jsonString.endArray();
        jsonString.endObject();

        return jsonString.toString();
    }
}
