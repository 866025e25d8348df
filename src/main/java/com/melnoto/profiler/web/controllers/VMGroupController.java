/*
 * Serves the console pages and data panels for a group of VMware virtual machines. Every handler
 * reads the GroupId parameter or the session user, loads the group's devices, builds a VMGroupInfo
 * summary from them, and then calls getVMGroupSummary with numeric mode arguments, reading the
 * label array and count array it leaves behind. The counts are folded into chart buckets defined
 * by comma-separated server setup values: CPU and memory sizes, storage thresholds in GB, and two
 * heat-map percentages. loadConsole and loadGroupConsole fill a ModelAndView for a view, while the
 * three panel handlers write JSON straight to the response and return null. The only field is a
 * logger, and getRequestParams rebuilds the query string used in each page's email link.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.Email;
import com.melnoto.domain.Group;
import com.melnoto.domain.GroupMetaData;
import com.melnoto.domain.LabelChartTemplate;
import com.melnoto.domain.ServerSetupMetaData;
import com.melnoto.domain.VCMetaData;
import com.melnoto.domain.dto.VMGroupInfo;
import com.melnoto.domain.dto.VMInfo;
import com.melnoto.domain.reporter.display.html.HtmlString;
import com.melnoto.domain.reporter.display.html.HtmlUtils;
import com.melnoto.domain.reporter.display.html.TabMenuMetaData;
import com.melnoto.profiler.managers.support.PageableSearchResult;
import com.melnoto.security.User;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.JSONStringer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

/**
 * MultiActionController for viewing vmGroup details.
 */
public class VMGroupController extends MultiActionController implements ServerConstants {
    /**
     * One shared logger, under the category name "profiler".
     */
    private static final Log LOG = LogFactory.getLog("profiler");

    /**
     * Charts details for a vm group.
     */

    public ModelAndView loadConsole(HttpServletRequest request,
                                    HttpServletResponse response) throws IOException {

        if (LOG.isInfoEnabled()) {
            LOG.info("Inside VMGroupController:loadConsole");
        }

        // The view reads the model entries added below: vmTrend, groupId, cpu, mem, strg, os, the
        // three heat-map arrays, email and captureFile.
        ModelAndView mav = new ModelAndView("ConsoleVMGroup");


        // GroupId is required. A missing or non-numeric value makes parseInt throw
        // NumberFormatException before anything is added to the model.
        int groupId = Integer.parseInt(request.getParameter("GroupId"));
        // The groupId is added to the model twice: the trend query uses the parsed int, and the
        // model also gets the raw parameter string.
        long trendTemp[][] = VCMetaData.getTrendingData(30, groupId, "VMware Group");
        mav.addObject("vmTrend", trendTemp);
        mav.addObject("groupId", request.getParameter("GroupId"));


        // Every handler here looks devices up with the same role key, so the console and its JSON
        // panels describe the same set of VMs.
        List devices = DeviceMetaData.getDevicesForGroup(groupId, "osRoleGeneralVmwareGroups");
        VMGroupInfo vmGroup = VCMetaData.getVMGroupSummaryInfo(devices);


        // The four setup values are comma-separated lists. CPU and memory entries are bucket
        // labels, storage entries are thresholds in GB, and the heat map expects exactly two
        // percentages.
        String memDist = ServerSetupMetaData.getSSPValue("vmGroupMemDist");
        List memArray = StringUtils.getListFromDelimString(memDist, ",");

        String strgDist = ServerSetupMetaData.getSSPValue("vmGroupStrgDist");
        List strgArray = StringUtils.getListFromDelimString(strgDist, ",");

        String heatMapRange = ServerSetupMetaData.getSSPValue("vmGroupHeatMap");
        List heatMapArray = StringUtils.getListFromDelimString(heatMapRange, ",");


        String cpuDist = ServerSetupMetaData.getSSPValue("vmGroupCpuDist");
        List cpuArray = StringUtils.getListFromDelimString(cpuDist, ",");

        // The labels and counts are read right after this call and used as its result, so each
        // getVMGroupSummary call must come before the two getters that read it.
        vmGroup.getVMGroupSummary(3, 6, null);
        String seriesTemp[] = vmGroup.getStringValues();
        long valuesTemp1[] = vmGroup.getRangeValues();

        // There is one slot per configured CPU label plus a trailing "Other" slot. For example,
        // with configuration "1,2,4" and returned labels 1, 4, 8 with counts 5, 3, 2, the series
        // is 1, 2, 4, Other and the values are 5, 0, 3, 2.
        int size = cpuArray.size() + 1;
        String series[] = new String[size];
        cpuArray.toArray(series);
        long values[] = new long[size];
        //Other series.
        long other = 0;
        boolean othervalue = true;
        for (int seriesIndex = 0; seriesIndex < seriesTemp.length; seriesIndex++) {
            othervalue = true;
            for (int bucketIndex = 0; bucketIndex < size - 1; bucketIndex++) {

                // Labels are matched case-insensitively. If two returned labels match the same
                // bucket, the later one overwrites the earlier count instead of adding to it.
                if (seriesTemp[seriesIndex].equalsIgnoreCase((String) cpuArray.get(bucketIndex))) {
                    values[bucketIndex] = valuesTemp1[seriesIndex];
                    othervalue = false;
                    break;
                }
            }
            // Any returned label that matches no configured bucket is summed into "Other". With an
            // empty configuration, every count lands there.
            if (othervalue) {
                other += valuesTemp1[seriesIndex];
            }
        }
        // toArray copies the list into the larger array and nulls the slot after the last element.
        // That null is replaced here with the "Other" label.
        series[size - 1] = "Other";
        values[size - 1] = other;
        mav.addObject("cpu", new LabelChartTemplate(series, values));

        /* Memory Distribution */

        vmGroup.getVMGroupSummary(4, 6, null);
        // This repeats the CPU bucketing with mode 4 and the memory list, producing a "mem" chart
        // with its own trailing "Other".
        seriesTemp = vmGroup.getStringValues();
        valuesTemp1 = vmGroup.getRangeValues();
        size = memArray.size() + 1;
        series = new String[size];
        memArray.toArray(series);
        values = new long[size];
        //Other series.
        other = 0;
        for (int seriesIndex = 0; seriesIndex < seriesTemp.length; seriesIndex++) {
            othervalue = true;
            for (int bucketIndex = 0; bucketIndex < size - 1; bucketIndex++) {
                if (seriesTemp[seriesIndex].equalsIgnoreCase((String) memArray.get(bucketIndex))) {
                    values[bucketIndex] = valuesTemp1[seriesIndex];
                    othervalue = false;
                    break;
                }
            }
            if (othervalue) {
                other += valuesTemp1[seriesIndex];
            }
        }
        series[size - 1] = "Other";
        values[size - 1] = other;

        mav.addObject("mem", new LabelChartTemplate(series, values));

        /*Storage Distribution */
        size = strgArray.size();
        // Each storage entry is parsed as a whole number of GB and converted to bytes in long
        // arithmetic, so "10" becomes 10737418240. A non-numeric entry throws
        // NumberFormatException.
        long ramrange[] = new long[size];
        for (int i = 0; i < size; i++) {

            ramrange[i] = new Long((String) strgArray.get(i)).longValue() * 1024 * 1024 * 1024;
        }


        // The byte thresholds are passed in, so the returned labels are threshold values as
        // decimal strings, or "-1".
        vmGroup.getVMGroupSummary(5, 5, ramrange);
        seriesTemp = vmGroup.getStringValues();
        valuesTemp1 = vmGroup.getRangeValues();
        size = strgArray.size();
        series = new String[size + 1];
        values = new long[size + 1];

        // Range labels are built from the GB strings. For "10,50" the series becomes "0 - 10",
        // "10- 50" and then "> 50" in the extra slot.
        for (int labelIndex = 0; labelIndex < strgArray.size(); labelIndex++) {

            if (labelIndex == 0)
                series[labelIndex] = "0 - " + (String) strgArray.get(labelIndex);
            else
                series[labelIndex] = ((String) strgArray.get(labelIndex - 1) + "- " + (String) strgArray.get(labelIndex));
        }
        // The storage list must hold at least one entry. An empty list makes get(-1) throw
        // IndexOutOfBoundsException here.
        series[strgArray.size()] = "> " + (String) strgArray.get(strgArray.size() - 1);

        for (int seriesIndex = 0; seriesIndex < seriesTemp.length; seriesIndex++) {
            othervalue = true;
            // A label of "-1" goes to the overflow slot past the last threshold. Any other label
            // is looked up among the thresholds.
            if (!seriesTemp[seriesIndex].equalsIgnoreCase("-1"))    {
                for (int bucketIndex = 0; bucketIndex < size; bucketIndex++) {
                    // A label must equal the threshold's byte count written out in full, for
                    // example "53687091200" for the 50 GB bucket. A label that is neither "-1" nor
                    // a threshold is not counted in any slot.
                    if (seriesTemp[seriesIndex].equalsIgnoreCase((new Long(ramrange[bucketIndex]).toString()))) {
                        if (bucketIndex == 0)
                            series[bucketIndex] = "0 - " + (String) strgArray.get(bucketIndex);
                        else
                            series[bucketIndex] = ((String) strgArray.get(bucketIndex - 1) + "- " + (String) strgArray.get(bucketIndex));
                        // The label rewritten just above is the same one set by the labelling
                        // loop. Only the count changes here, and a repeated match overwrites it.
                        values[bucketIndex] = valuesTemp1[seriesIndex];

                        break;
                    }

                }
            } else {
                series[size] = "> " + (String) strgArray.get(size - 1);
                values[size] = valuesTemp1[seriesIndex];
            }
        }
        mav.addObject("strg", new LabelChartTemplate(series, values));

        /* VM OS Distribution */

        vmGroup.getVMGroupSummary(10, 6, null);
        // Mode 10 returns numeric OS codes. 1 to 4 map, in order, to Windows, Linux, Solaris and
        // Others.
        series = new String[]{"Windows", "Linux", "Solaris", "Others"};
        values = new long[4];
        valuesTemp1 = vmGroup.getRangeValues();
        seriesTemp = vmGroup.getStringValues();

        for (int osIndex = 0; osIndex < seriesTemp.length; osIndex++) {
            // Codes are compared as strings, and any code outside 1 to 4 is dropped, so the four
            // counts can add up to less than the group total.
            if (seriesTemp[osIndex].equalsIgnoreCase("1"))
                values[0] = valuesTemp1[osIndex];
            else if (seriesTemp[osIndex].equalsIgnoreCase("2"))
                values[1] = valuesTemp1[osIndex];
            else if (seriesTemp[osIndex].equalsIgnoreCase("3"))
                values[2] = valuesTemp1[osIndex];
            else if (seriesTemp[osIndex].equalsIgnoreCase("4"))
                values[3] = valuesTemp1[osIndex];
        }
        mav.addObject("os", new LabelChartTemplate(series, values));

        /* CPU HeatMap*/

        size = heatMapArray.size();
        // The thresholds default to 70 and 90. The configured pair replaces them only when the
        // setup value splits into exactly two entries, and each must parse as a long.
        ramrange = new long[]{70, 90};

        for (int i = 0; i < 2 && size == 2; i++) {
            ramrange[i] = new Long((String) heatMapArray.get(i)).longValue();
        }

        vmGroup.getVMGroupSummary(7, 5, ramrange);
        seriesTemp = vmGroup.getStringValues();
        valuesTemp1 = vmGroup.getRangeValues();
        // The heat-map arrays have three slots: the count labelled with the first threshold, the
        // count labelled with the second, and the count labelled "-1".
        size = 3;
        values = new long[size];

        for (int seriesIndex = 0; seriesIndex < seriesTemp.length; seriesIndex++) {

            if (!seriesTemp[seriesIndex].equalsIgnoreCase("-1")) {
                for (int bucketIndex = 0; bucketIndex < size - 1; bucketIndex++) {
                    if (seriesTemp[seriesIndex].equalsIgnoreCase((new Long(ramrange[bucketIndex]).toString()))) {

                        values[bucketIndex] = valuesTemp1[seriesIndex];

                        break;
                    }

                }
            }
            else {
                values[size - 1] = valuesTemp1[seriesIndex];
            }
        }
        // The raw long[3] goes into the model without labels, so the view must know the slot
        // order.
        mav.addObject("cpuHeatMap", values);

        /* Memory HeatMap*/

        vmGroup.getVMGroupSummary(8, 5, ramrange);
        // Memory, mode 8, reuses the CPU heat-map thresholds and the same three-slot layout.
        seriesTemp = vmGroup.getStringValues();
        valuesTemp1 = vmGroup.getRangeValues();
        size = 3;
        values = new long[size];

        for (int seriesIndex = 0; seriesIndex < seriesTemp.length; seriesIndex++) {
            if (!seriesTemp[seriesIndex].equalsIgnoreCase("-1")) {


                for (int bucketIndex = 0; bucketIndex < size - 1; bucketIndex++) {

                    if (seriesTemp[seriesIndex].equalsIgnoreCase((new Long(ramrange[bucketIndex]).toString()))) {

                        values[bucketIndex] = valuesTemp1[seriesIndex];

                        break;
                    }

                }
            }
            else {
                values[size - 1] = valuesTemp1[seriesIndex];
            }

        }
        // Storage, mode 9, again reuses the same thresholds, so one percentage pair governs all
        // three heat maps.
        mav.addObject("memHeatMap", values);


        /* Storage HeatMap*/

        vmGroup.getVMGroupSummary(9, 5, ramrange);
        seriesTemp = vmGroup.getStringValues();
        valuesTemp1 = vmGroup.getRangeValues();
        size = 3;
        values = new long[size];

        for (int seriesIndex = 0; seriesIndex < seriesTemp.length; seriesIndex++) {
            if (!seriesTemp[seriesIndex].equalsIgnoreCase("-1")) {


                for (int bucketIndex = 0; bucketIndex < size - 1; bucketIndex++) {

                    if (seriesTemp[seriesIndex].equalsIgnoreCase((new Long(ramrange[bucketIndex]).toString()))) {

                        values[bucketIndex] = valuesTemp1[seriesIndex];

                        break;
                    }

                }
            }
            else {
                values[size - 1] = valuesTemp1[seriesIndex];
            }

        }
        mav.addObject("strgHeatMap", values);




        // getSession(true) creates a session if none exists. The user can then be null, and it is
        // passed on as is to the tab menu builder.
        HttpSession session = request.getSession(true);
        // The group is loaded only for its name and for the tab menu. The charts above come from
        // the device lookup.
        Group group = GroupMetaData.loadGroup(groupId);

        User currentUser = (User) session.getAttribute("sessionCurrentUser");

        //Email capture
        Email email = new Email(request);
        email.setSubject(group.getGroupName() + " Console ");
        request.setAttribute("email", email);

        // The email link has to reopen this page, so the full URL is rebuilt from the request URL
        // plus the current parameters, minus captureFile.
        String requestUrl = request.getRequestURL().toString();
        requestUrl += getRequestParams(request);

        // Each & becomes its percent-encoded form %26. That way the page's own query string
        // travels inside the email link as part of one value instead of splitting into separate
        // parameters.
        requestUrl = StringUtils.replaceStringIgnoreCase(requestUrl, "&", "%26");

        // Build the Title Bar Links
        List titleBarLinks = new ArrayList();
        // There are two title-bar links, print and email, and the email link carries the rebuilt
        // page URL and the subject set above.
        titleBarLinks.add(HtmlUtils.getPrinterLink(request.getContextPath()));
        titleBarLinks.add(HtmlUtils.getEmailLink(request.getContextPath(), requestUrl, email.getSubject()));
        request.setAttribute("titleBarLinks", titleBarLinks);
        request.setAttribute("tabMenu",
                TabMenuMetaData.getTabMenuForGroup(
                        request.getContextPath(), "VMware VM Group",
                        "Console", currentUser, group));
        request.setAttribute("pageTitle", new HtmlString(group.getGroupName() + " Console "));

        mav.addObject("email", email);

        String captureFile = request.getParameter("captureFile");


        boolean capture = false;
        // Only the exact string "true" enables capture. A supplied emailSubject parameter is
        // copied into a request attribute first.
        if ((captureFile != null) && (captureFile.equals("true"))) {
            String subject = request.getParameter("emailSubject");
            if (subject != null) {
                request.setAttribute("emailSubject", subject);
            }
            // The subject is read back from the request attribute. Without the parameter, it is
            // whatever that attribute already held, possibly null, which replaces the group-name
            // subject.
            email.setSubject((String) request.getAttribute("emailSubject"));
            capture = true;
        }


        // The raw parameter is added, so the model value is null when it is absent and can be any
        // string otherwise.
        mav.addObject("captureFile", captureFile);


        return mav;


    }

    /**
     * Returns json of VM Group.
     */

    public ModelAndView loadGroupPanel(HttpServletRequest request,
                                       HttpServletResponse response) throws IOException {

        if (LOG.isInfoEnabled()) {
            LOG.info("Inside VMGroupController:loadConsole");
        }

        // Like loadConsole, this fails with NumberFormatException before the try block when
        // GroupId is missing or not numeric.
        int groupId = Integer.parseInt(request.getParameter("GroupId"));
        List devices = DeviceMetaData.getDevicesForGroup(groupId, "osRoleGeneralVmwareGroups");
        VMGroupInfo vmGroup = VCMetaData.getVMGroupSummaryInfo(devices);

        PageableSearchResult pageableSearchResult = new PageableSearchResult();
        try {
            // totalRecords comes from getListSize and recordsReturned from the list itself.
            // startIndex is always 0, because the whole list is sent in one page.
            pageableSearchResult.setTotalRecords(vmGroup.getListSize());
            pageableSearchResult.setResults(vmGroup.getVmGroupList());

            Map map = new HashMap();

            map.put("recordsReturned", new Integer(pageableSearchResult.getResults().size()));
            map.put("totalRecords", new Long(pageableSearchResult.getTotalRecords()));
            map.put("startIndex", new Integer(0));

            map.put("resultListVM", pageableSearchResult.getResults());

            JsonConfig jsonConfig = new JsonConfig();
            // json-lib serialises the map, and with it each VM object in the result list. The
            // response body is a single object with recordsReturned, totalRecords, startIndex and
            // resultListVM.
            JSONObject jsonObject = JSONObject.fromObject(map, jsonConfig);

            if (LOG.isDebugEnabled()) {
                LOG.debug("JSON object: " + jsonObject.toString(3));
            }

            // The JSON is written directly to the response. Returning null tells Spring's
            // MultiActionController that no view needs rendering.
            PrintWriter writer = response.getWriter();
            response.setContentType("text/txt");
            writer.print(jsonObject.toString());
            writer.flush();
        } catch (Exception e) {
            // Failures are only logged. No error status is sent, so the client may get an empty or
            // partial body.
            LOG.error(
                    "Exception retrieving events for Server", e);
        }

        return null;

    }

    /**
     * Returns heatMap VM Groups.
     */

    public ModelAndView loadHeatMapPanel(HttpServletRequest request,
                                         HttpServletResponse response) throws IOException {

        if (LOG.isInfoEnabled()) {
            LOG.info("Inside VMGroupController:loadConsole");
        }


        // type selects the metric (cpu, mem or strg) and level selects the band (green, yellow, or
        // anything else as red). Neither parameter is checked for null, and equalsIgnoreCase on a
        // constant treats null as no match.
        int groupId = Integer.parseInt(request.getParameter("GroupId"));
        String type = request.getParameter("type");
        String level = request.getParameter("level");
        List devices = DeviceMetaData.getDevicesForGroup(groupId, "osRoleGeneralVmwareGroups");
        VMGroupInfo vmGroup = VCMetaData.getVMGroupSummaryInfo(devices);

        String heatMapRange = ServerSetupMetaData.getSSPValue("vmGroupHeatMap");
        List heatMapArray = StringUtils.getListFromDelimString(heatMapRange, ",");
        // These are the same default percentages as the console heat maps, replaced only when the
        // setup value has exactly two entries. Here they are parsed with parseInt.
        int intLevel[] = {70, 90};

        if (heatMapArray.size() == 2) {
            intLevel[0] = Integer.parseInt((String) heatMapArray.get(0));
            intLevel[1] = Integer.parseInt((String) heatMapArray.get(1));
        }

        List vmDevices = vmGroup.getVmGroupList();
        int x = 0;
        int y = 0;
        //Green
        if ("green".equalsIgnoreCase(level)) {
            // Green covers 0 through the first threshold.
            y = intLevel[0];
        }
        //Yellow
        else if ("yellow".equalsIgnoreCase(level)) {
            // Yellow covers the first threshold through the second, inclusive at both ends. A
            // value equal to a threshold therefore appears in two bands: with 70 and 90, a usage
            // of 70 is both green and yellow.
            x = intLevel[0];
            y = intLevel[1];
        }
        //Red
        else {
            // Red is the default for any other level, including a missing one. A y of -1 removes
            // the upper bound, so with the defaults, 90 and above qualifies.
            x = intLevel[1];
            y = -1;
        }

        ArrayList list = new ArrayList();
        for (int i = 0; i < vmDevices.size(); i++) {
            int value = 0;
            VMInfo vm = (VMInfo) vmDevices.get(i);
            // Usage is truncated to int, so 70.9 counts as 70. An unrecognised type leaves value
            // at 0, which places every VM in green and none in yellow or red, given thresholds
            // above 0.
            if ("cpu".equalsIgnoreCase(type)) {
                value = (int) vm.getCpuUsage();
            }
            if ("mem".equalsIgnoreCase(type)) {
                value = (int) vm.getMemUsage();
            }
            if ("strg".equalsIgnoreCase(type)) {
                value = (int) vm.getVmdkUsage();
            }

            if (value >= x && (value <= y || y == -1)) {
                list.add(vm);

            }
        }

        // This is the same paging envelope as loadGroupPanel, but the list key is
        // resultListHeatMapVM. totalRecords is the filtered count, not the group size.
        PageableSearchResult pageableSearchResult = new PageableSearchResult();
        try {
            pageableSearchResult.setTotalRecords(list.size());
            pageableSearchResult.setResults(list);

            Map map = new HashMap();

            map.put("recordsReturned", new Integer(pageableSearchResult.getResults().size()));
            map.put("totalRecords", new Long(pageableSearchResult.getTotalRecords()));
            map.put("startIndex", new Integer(0));

            map.put("resultListHeatMapVM", pageableSearchResult.getResults());

            JsonConfig jsonConfig = new JsonConfig();
            JSONObject jsonObject = JSONObject.fromObject(map, jsonConfig);

            if (LOG.isDebugEnabled()) {
                LOG.debug("JSON object: " + jsonObject.toString(3));
            }

            PrintWriter writer = response.getWriter();
            response.setContentType("text/txt");
            writer.print(jsonObject.toString());
            writer.flush();
        } catch (Exception e) {
            LOG.error(
                    "Exception retrieving events for Server", e);
        }

        return null;

    }

    /**
     * Returns Distribution VM Groups.
     */

    public ModelAndView loadVMDistSummaryPanel(HttpServletRequest request,
                                               HttpServletResponse response) throws IOException {

        if (LOG.isInfoEnabled()) {
            LOG.info("Inside VMGroupController:loadConsole");
        }

        int groupId = Integer.parseInt(request.getParameter("GroupId"));
        // type picks CPU, memory or storage. Any other value falls through to the OS branch, and a
        // null type throws NullPointerException inside the try, which leads to the 500 handling
        // below.
        String type = request.getParameter("type");

        List devices = DeviceMetaData.getDevicesForGroup(groupId, "osRoleGeneralVmwareGroups");
        VMGroupInfo vmGroup = VCMetaData.getVMGroupSummaryInfo(devices);


        String memDist = ServerSetupMetaData.getSSPValue("vmGroupMemDist");
        List memArray = StringUtils.getListFromDelimString(memDist, ",");

        String strgDist = ServerSetupMetaData.getSSPValue("vmGroupStrgDist");
        List strgArray = StringUtils.getListFromDelimString(strgDist, ",");

        String cpuDist = ServerSetupMetaData.getSSPValue("vmGroupCpuDist");
        List cpuArray = StringUtils.getListFromDelimString(cpuDist, ",");

        try {
            long sum = 0;
            // JSONStringer builds the text in order, so every object() and array() needs its
            // matching end call. The result is {"resultListDistSummaryVM":[rows..., Total row]}.
            JSONStringer jsonString = new JSONStringer();
            jsonString.object().key("resultListDistSummaryVM");
            jsonString.array();

            //CPU
            if (type.equalsIgnoreCase("cpu")) {
                // The bucket counts come from mode 6, and the denominator for the percentages
                // comes from a second call with mode 7 read through getSummaryValue. The counts
                // must be copied out before the second call.
                vmGroup.getVMGroupSummary(3, 6, null);
                String seriesTemp[] = vmGroup.getStringValues();
                long valuesTemp1[] = vmGroup.getRangeValues();
                   vmGroup.getVMGroupSummary(3, 7, null);
                 sum = vmGroup.getSummaryValue();

                // The bucketing matches loadConsole's CPU chart: configured labels, then "Other"
                // collecting every unmatched label.
                int size = cpuArray.size() + 1;
                String series[] = new String[size];
                cpuArray.toArray(series);
                long values[] = new long[size];
                //Other series.
                long other = 0;
                boolean othervalue = true;
                for (int seriesIndex = 0; seriesIndex < seriesTemp.length; seriesIndex++) {
                    othervalue = true;
                    for (int bucketIndex = 0; bucketIndex < size - 1; bucketIndex++) {

                        if (seriesTemp[seriesIndex].equalsIgnoreCase((String) cpuArray.get(bucketIndex))) {
                            values[bucketIndex] = valuesTemp1[seriesIndex];
                            othervalue = false;
                            break;
                        }
                    }
                    if (othervalue) {
                        other += valuesTemp1[seriesIndex];
                    }
                }
                series[size - 1] = "Other";
                values[size - 1] = other;

                for (int i = 0; i < series.length; i++) {

                    jsonString.object();
                    // Every row except "Other" gets a " CPU" suffix, so configuration "2" is shown
                    // as "2 CPU".
                    if (series[i] != null && series[i].equalsIgnoreCase("Other")) {
                        jsonString.key("label").value(series[i]);
                    } else {
                        jsonString.key("label").value(series[i] + " CPU");
                    }
                    jsonString.key("count").value(values[i]);
                    // The percentage is truncated integer division. A count of 3 out of 8 gives
                    // 300 / 8 = 37, so "37%", and rows can add up to less than 100. A zero sum
                    // gives "0%" instead of dividing by zero.
                    jsonString.key("percentage").value((sum == 0 ? 0 : (int) (values[i] * 100 / sum)) + "%");
                    jsonString.endObject();


                }


            }
            //MEMORY
            else if (type.equalsIgnoreCase("mem")) {
                vmGroup.getVMGroupSummary(4, 6, null);
                String seriesTemp[] = vmGroup.getStringValues();
                long valuesTemp1[] = vmGroup.getRangeValues();
                int size = memArray.size() + 1;
                String series[] = new String[size];
                memArray.toArray(series);
                long values[] = new long[size];
                // The summary call comes after the mode-4 arrays have been copied into local
                // variables, so the bucketing loop below still reads the distribution.
                vmGroup.getVMGroupSummary(4, 7, null);
                sum = vmGroup.getSummaryValue();

                //Other series.
                long other = 0;
                boolean othervalue = true;
                for (int seriesIndex = 0; seriesIndex < seriesTemp.length; seriesIndex++) {
                    othervalue = true;
                    for (int bucketIndex = 0; bucketIndex < size - 1; bucketIndex++) {
                        if (seriesTemp[seriesIndex].equalsIgnoreCase((String) memArray.get(bucketIndex))) {
                            values[bucketIndex] = valuesTemp1[seriesIndex];
                            othervalue = false;
                            break;
                        }
                    }
                    if (othervalue) {
                        other += valuesTemp1[seriesIndex];
                    }
                }
                series[size - 1] = "Other";
                values[size - 1] = other;


                for (int i = 0; i < series.length; i++) {
                    jsonString.object();
                    if (series[i] != null && series[i].equalsIgnoreCase("Other")) {
                        jsonString.key("label").value(series[i]);
                    } else {
                        // Memory rows are suffixed " (MB)". "Other" keeps its bare label.
                        jsonString.key("label").value(series[i] + " (MB)");
                    }
                    jsonString.key("count").value(values[i]);
                    jsonString.key("percentage").value((sum == 0 ? 0 : (int) (values[i] * 100 / sum)) + "%");
                    jsonString.endObject();
                }


            }

            //STORAGE
            else if (type.equalsIgnoreCase("strg")) {
                // Storage labels and thresholds are built as in loadConsole: GB entries are
                // converted to bytes, and the list must be non-empty.
                int size = strgArray.size();
                long ramrange[] = new long[size];
                for (int i = 0; i < size; i++) {

                    ramrange[i] = new Long((String) strgArray.get(i)).longValue() * 1024 * 1024 * 1024;
                }


                vmGroup.getVMGroupSummary(5, 5, ramrange);
                String seriesTemp[] = vmGroup.getStringValues();
                long valuesTemp1[] = vmGroup.getRangeValues();
                // The mode-5 labels and counts were copied just above, before this summary call.
                vmGroup.getVMGroupSummary(5, 7, null);
                sum = vmGroup.getSummaryValue();
                size = strgArray.size();
                String series[] = new String[size + 1];
                long values[] = new long[size + 1];

                for (int labelIndex = 0; labelIndex < strgArray.size(); labelIndex++) {

                    if (labelIndex == 0)
                        series[labelIndex] = "0 - " + (String) strgArray.get(labelIndex);
                    else
                        series[labelIndex] = ((String) strgArray.get(labelIndex - 1) + "- " + (String) strgArray.get(labelIndex));
                }
                series[strgArray.size()] = "> " + (String) strgArray.get(strgArray.size() - 1);


                for (int seriesIndex = 0; seriesIndex < seriesTemp.length; seriesIndex++) {

                    if (!seriesTemp[seriesIndex].equalsIgnoreCase("-1")) {

                        for (int bucketIndex = 0; bucketIndex < size; bucketIndex++) {
                            if (seriesTemp[seriesIndex].equalsIgnoreCase((new Long(ramrange[bucketIndex]).toString()))) {
                                if (bucketIndex == 0)
                                    series[bucketIndex] = "0 - " + (String) strgArray.get(bucketIndex);
                                else
                                    series[bucketIndex] = ((String) strgArray.get(bucketIndex - 1) + "- " + (String) strgArray.get(bucketIndex));
                                values[bucketIndex] = valuesTemp1[seriesIndex];

                                break;
                            }

                        }
                    }

                    else {

                        series[size] = "> " + (String) strgArray.get(size - 1);
                        values[size] = valuesTemp1[seriesIndex];
                    }
                }

                for (int i = 0; i < series.length; i++) {
                    jsonString.object();
                    // Every slot is labelled by the loop above. The empty-label case only covers a
                    // null left in the array.
                    if (series[i] == null) {
                        jsonString.key("label").value("");

                    } else {
                        jsonString.key("label").value(series[i] + " (GB)");
                    }
                    jsonString.key("count").value(values[i]);

                    // The storage percentages use the same truncation as the CPU rows, with the
                    // overflow slot counted like any other.
                    jsonString.key("percentage").value((sum == 0 ? 0 : (int) (values[i] * 100 / sum)) + "%");
                    jsonString.endObject();
                }


            }


            //OS
            else {
                vmGroup.getVMGroupSummary(10, 6, null);
                String series[] = new String[]{"Windows", "Linux", "Solaris", "Others"};
                long values[] = new long[4];
                long valuestemp[] = vmGroup.getRangeValues();

                String seriesTemp[] = vmGroup.getStringValues();

                // The OS percentages and the Total row use the value read here.
                vmGroup.getVMGroupSummary(5, 7, null);
                sum = vmGroup.getSummaryValue();
                for (int osIndex = 0; osIndex < seriesTemp.length; osIndex++) {
                    if (seriesTemp[osIndex].equalsIgnoreCase("1"))
                        values[0] = valuestemp[osIndex];
                    else if (seriesTemp[osIndex].equalsIgnoreCase("2"))
                        values[1] = valuestemp[osIndex];
                    else if (seriesTemp[osIndex].equalsIgnoreCase("3"))
                        values[2] = valuestemp[osIndex];
                    else if (seriesTemp[osIndex].equalsIgnoreCase("4"))
                        values[3] = valuestemp[osIndex];
                }

                // The OS rows have fixed labels with no unit suffix, and codes outside 1 to 4 are
                // not shown in any row.
                for (int i = 0; i < series.length; i++) {
                    jsonString.object();
                    jsonString.key("label").value(series[i]);
                    jsonString.key("count").value(values[i]);
                    jsonString.key("percentage").value((sum == 0 ? 0 : (int) (values[i] * 100 / sum)) + "%");
                    jsonString.endObject();
                }

            }
            // Every branch ends with a Total row that reports the summary value and a fixed
            // "100%", whatever the rows above it add up to.
            jsonString.object();
            jsonString.key("label").value("Total");
            jsonString.key("count").value(sum);
            jsonString.key("percentage").value("100%");
            jsonString.endObject();

            jsonString.endArray();
            jsonString.endObject();

            if (LOG.isDebugEnabled()) {
                LOG.debug("JSON object: " + jsonString.toString());
            }

            // The JSON is written only after the whole structure is complete, so a failure while
            // building it sends nothing but the error status.
            PrintWriter writer = response.getWriter();
            response.setContentType("text/txt");
            writer.print(jsonString.toString());
            writer.flush();
        } catch (Exception e) {
            LOG.error(
                    "Exception retrieving events for Server", e);
            // An error status can only be sent while the response is uncommitted. If the writer
            // has already flushed, the failure is only logged.
            if (!response.isCommitted()) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }

        // null means the response is complete and no view is rendered.
        return null;

    }


    public ModelAndView loadGroupConsole(HttpServletRequest request,
                                         HttpServletResponse response) throws IOException {

        // This builds one summary per group visible to the session user, for the multi-group
        // console view.
        ModelAndView mav = new ModelAndView("ConsoleVMGroupMain");
        // getSession() creates a session if none exists. With no user in it, getUserId throws
        // NullPointerException.
        User user = (User) request.getSession().getAttribute("sessionCurrentUser");

        // A null group list skips the loop and the page renders with an empty vmGroup list.
        List groups = DeviceMetaData.getGroupsForUser(user.getUserId());

        List vmGroupList = new ArrayList();
        String heatMapRange = ServerSetupMetaData.getSSPValue("vmGroupHeatMap");
        List heatMapArray = StringUtils.getListFromDelimString(heatMapRange, ",");


        // These locals are placeholders that are reassigned for each group inside the loop.
        // Nothing reads their initial values.
        int size = 0;
        String series[] = new String[size];
        long values[] = new long[size];
        long other = 0;
        boolean othervalue = true;
        String seriesTemp[] = null;
        long ramrange[] = new long[size];

        if (groups != null) {
            Group grp = null;
            for (int k = 0; k < groups.size(); k++) {
                grp = (Group) groups.get(k);
                List devices = DeviceMetaData.getDevicesForGroup(grp.getGroupId(), "osRoleGeneralVmwareGroups");

                // Groups without devices are left out of the page entirely instead of appearing
                // with zero counts.
                if (devices != null && devices.size() > 0) {
                    VMGroupInfo vmGroup = VCMetaData.getVMGroupSummaryInfo(devices);
                    // The id and name are copied onto the summary so the view can label and link
                    // each group from the list alone.
                    vmGroup.setGroupId(grp.getGroupId());
                    vmGroup.setGroupName(grp.getGroupName());


                    /*CPU HeatMap
                      -1 for other*/
                    long valuesTemp1[];
                    // The threshold pair is reparsed for each group with the same
                    // default-and-override rule as loadConsole, so every group uses the same
                    // bands.
                    size = heatMapArray.size();
                    ramrange = new long[]{70, 90};

                    for (int i = 0; i < 2 && size == 2; i++) {
                        ramrange[i] = new Long((String) heatMapArray.get(i)).longValue();
                    }

                    // The three-slot result is built exactly as in loadConsole, with thresholds
                    // first and second and "-1" last, but it is stored on the group's summary
                    // instead of in the model.
                    vmGroup.getVMGroupSummary(7, 5, ramrange);
                    seriesTemp = vmGroup.getStringValues();
                    valuesTemp1 = vmGroup.getRangeValues();
                    size = 3;
                    values = new long[size];

                    for (int seriesIndex = 0; seriesIndex < seriesTemp.length; seriesIndex++) {
                        if (!seriesTemp[seriesIndex].equalsIgnoreCase("-1")) {

                            for (int bucketIndex = 0; bucketIndex < size - 1; bucketIndex++) {
                                if (seriesTemp[seriesIndex].equalsIgnoreCase((new Long(ramrange[bucketIndex]).toString()))) {
                                    values[bucketIndex] = valuesTemp1[seriesIndex];
                                    break;
                                }
                            }
                        }
                        else {
                            values[size - 1] = valuesTemp1[seriesIndex];
                        }
                    }
                    // The array is stored on the summary, and a fresh array is created below for
                    // memory, so each group gets its own three arrays.
                    vmGroup.setCpuValues(values);


                    /* Memory HeatMap*/

                    vmGroup.getVMGroupSummary(8, 5, ramrange);
                    // Memory, mode 8, uses the same thresholds and slot layout as CPU.
                    seriesTemp = vmGroup.getStringValues();
                    valuesTemp1 = vmGroup.getRangeValues();
                    size = 3;
                    values = new long[size];

                    for (int seriesIndex = 0; seriesIndex < seriesTemp.length; seriesIndex++) {
                        if (!seriesTemp[seriesIndex].equalsIgnoreCase("-1")) {


                            for (int bucketIndex = 0; bucketIndex < size - 1; bucketIndex++) {

                                if (seriesTemp[seriesIndex].equalsIgnoreCase((new Long(ramrange[bucketIndex]).toString()))) {

                                    values[bucketIndex] = valuesTemp1[seriesIndex];

                                    break;
                                }

                            }
                        }
                        else {
                            values[size - 1] = valuesTemp1[seriesIndex];
                        }

                    }
                    vmGroup.setMemValues(values);


                    /* Storage HeatMap*/

                    vmGroup.getVMGroupSummary(9, 5, ramrange);
                    // Storage, mode 9, again uses the same thresholds and slot layout.
                    seriesTemp = vmGroup.getStringValues();
                    valuesTemp1 = vmGroup.getRangeValues();
                    size = 3;
                    values = new long[size];

                    for (int seriesIndex = 0; seriesIndex < seriesTemp.length; seriesIndex++) {
                        if (!seriesTemp[seriesIndex].equalsIgnoreCase("-1")) {


                            for (int bucketIndex = 0; bucketIndex < size - 1; bucketIndex++) {

                                if (seriesTemp[seriesIndex].equalsIgnoreCase((new Long(ramrange[bucketIndex]).toString()))) {

                                    values[bucketIndex] = valuesTemp1[seriesIndex];

                                    break;
                                }

                            }
                        }
                        else {
                            values[size - 1] = valuesTemp1[seriesIndex];
                        }

                    }
                    vmGroup.setStrgValues(values);


                    // The list keeps the order of the user's groups, minus those with no devices.
                    vmGroupList.add(vmGroup);
                }
            }
        }
        mav.addObject("vmGroup", vmGroupList);

//Email capture

        Email email = new Email(request);


        // The email subject is fixed here, because this page spans several groups.
        email.setSubject("VM Group");
        request.setAttribute("email", email);

        String requestUrl = request.getRequestURL().toString();
        requestUrl += getRequestParams(request);

        requestUrl = StringUtils.replaceStringIgnoreCase(requestUrl, "&", "%26");

// Build the Title Bar Links
        List titleBarLinks = new ArrayList();
        titleBarLinks.add(HtmlUtils.getPrinterLink(request.getContextPath()));
        titleBarLinks.add(HtmlUtils.getEmailLink(request.getContextPath(), requestUrl, email.getSubject()));
        request.setAttribute("titleBarLinks", titleBarLinks);


        // No tab menu is set here, unlike the single-group console.
        request.setAttribute("pageTitle", new HtmlString("VMGroup Console "));

        mav.addObject("email", email);

        String captureFile = request.getParameter("captureFile");

        boolean capture = false;
        // This applies the same capture rule as loadConsole. The email object is also stored again
        // as a request attribute after its subject changes.
        if ((captureFile != null) && (captureFile.equals("true"))) {
            capture = true;
            String subject = request.getParameter("emailSubject");
            if (subject != null) {
                request.setAttribute("emailSubject", subject);

            }
            email.setSubject((String) request.getAttribute("emailSubject"));

            request.setAttribute("email", email);
        }

        mav.addObject("captureFile", captureFile);

        // End Email capture


        return mav;
    }

    /**
     * The query string is built from every request parameter except captureFile. It starts with
     * "?" and uses "&" between pairs, and with no parameters it is the empty string.
     */
    public String getRequestParams(HttpServletRequest request) {
        String requestUrl = "";
        Enumeration paramNames = request.getParameterNames();
        int index = 0;
        String paramName = "";
        String questionMark = "?";
        while (paramNames.hasMoreElements()) {
            paramName = (String) paramNames.nextElement();
            // The separator follows the count of parameters already written, not the loop
            // position. A skipped captureFile in first place therefore does not stop the next
            // parameter from getting "?".
            if (index > 0) {
                questionMark = "&";
            }

            if (!paramName.equals("captureFile")) {
                // Only values are URL-encoded, and only the first value of a repeated parameter is
                // used, since getParameter returns the first. For a=1, captureFile=true and b=2
                // the result is "?a=1&b=2".
                requestUrl += questionMark + paramName + "=" +
                        StringUtils.encodeURL(request.getParameter(paramName));
                index++;
            }


        }
        // Callers append this directly to the request URL, so the leading "?" is already included.
        return requestUrl;
    }


}
