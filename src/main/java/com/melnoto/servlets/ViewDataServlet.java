/*
 * Answers the report screens in two steps chosen by the "state" parameter. "view" loads a report
 * template and puts its time ranges and its available and selected fields into request attributes
 * for ViewData.jsp. "run" builds a Report from the template, the chosen time period and the
 * filters, device, sort and field choices posted back from that dialog. It stores the report in
 * the session, executes it, and forwards to the generated output file. The dialog echoes filter,
 * groupFilter, groupId and, through its URL, vmGroupId or esxGroupId back to the run step.
 */
package com.melnoto.servlets;

import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.Field;
import com.melnoto.domain.FieldMetaData;
import com.melnoto.domain.FilterTemplate;
import com.melnoto.domain.OrderedField;
import com.melnoto.domain.Report;
import com.melnoto.domain.ReportTemplate;
import com.melnoto.domain.ReportTemplateMetaData;
import com.melnoto.domain.TopTenTemplate;
import com.melnoto.domain.reportScheduling.TimePeriodMetaData;
import com.melnoto.domain.reportScheduling.TimePeriodTemplate;
import com.melnoto.domain.reporter.ReporterMetaData;
import com.melnoto.domain.reporter.ReporterUtils;
import com.melnoto.security.User;
import com.melnoto.utils.ReplaceString;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ViewDataServlet extends AbstractProfilerServlet implements
        ServerConstants {
    private static final Log LOG = LogFactory.getLog("profiler");

    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException, SQLException, Exception {
        // The "state" parameter must be sent, since a missing one throws NullPointerException
        // here; any value other than "view" or "run" leaves url null.
        String state = request.getParameter("state");
        String url = null;

        if (state.equals("view")){
            url = reportOptionsDialog(request, response);
        }
        else if (state.equals("run")){
        	url = runReport(request, response);
        }

        // A blank url skips the forward, so an unknown state ends the request without writing a
        // response.
        if (StringUtils.isNotBlank(url)) {
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
        }
    }

    /**
     * Publishes the dialog's request attributes and returns the JSP path, sometimes with a group
     * query string; templateId must parse as an int.
     */
    static String reportOptionsDialog(HttpServletRequest request, HttpServletResponse response) 
            throws ServletException, IOException{
        String templateIdStr = request.getParameter("templateId");

        String devId = request.getParameter("DeviceId");
        int deviceId = -1;
        // deviceId stays -1 for a missing, "null", empty or "all" value; any other non-numeric
        // text throws NumberFormatException.
        if (devId != null && !devId.equals("null") && !devId.equals("") && !devId.equals("all"))
            deviceId = Integer.parseInt(devId);

        String filter = request.getParameter("filter");
        // The filter, group filter and group id are echoed back as attributes so the dialog can
        // submit them again to the run step.
        request.setAttribute("filter", filter);

        String groupFilter = request.getParameter("groupFilter");
        request.setAttribute("groupFilter", groupFilter);
        String groupId = request.getParameter("groupId");
        request.setAttribute("groupId", groupId);
        
        String data = request.getParameter("data");
        String fieldToChart = request.getParameter("fieldToChart");
        
        String timeRangeIndex = request.getParameter("timeRangeIndex");
        String value = request.getParameter("value");
        ReportTemplate template =  ReportTemplateMetaData.getTemplate(Integer.parseInt(templateIdStr));
        String tableName = template.getRawTableName();

        //Set the configured time ranges.
        List timeRanges = new ArrayList();
        // Every entry of RANGES is offered, and the template's own timeRangeIndexes are passed
        // alongside for the page to choose from.
        for (int i=0; i<RANGES.length; i++)
        	timeRanges.add(RANGES[i]);
        int [] timeRangeIndexes = template.getTimeRangeIndexes();
        request.setAttribute("timeRangeIndexes", timeRangeIndexes);
        request.setAttribute("timeRanges", timeRanges);

        //Get all the available fields for this report.
        List fields = template.getAvailableFields();
        request.setAttribute("fields", fields);

        List selectedFields = new ArrayList();
        //Copy the template fields about so we can put the available fields in one list
        //and the selected fields in another.
        List availFields = new ArrayList();
        // Removing from this separate list leaves the list published as "fields" whole.
        availFields.addAll(fields);
        
        String chartingSeries = template.getChartingSeries();
        List chartingFields = new ArrayList();
        // The charting series is a comma-separated list of actual field names, so
        // "Transactions,LogicalReads" yields two entries to match below.
        StringTokenizer st = new StringTokenizer(chartingSeries, ",");
        while (st.hasMoreTokens()){
          chartingFields.add(st.nextToken());
        }

        //Here we want to move any field that is being charted (Transactions, Logical Reads, etc)
        //to the selected fields list, and remove it from available.
        Iterator iter = availFields.iterator();
        while (iter.hasNext()){
            Field field = (Field) iter.next();
            // A field is preselected if it is the charted field, is shown as Time or Cycle, is
            // DeviceHostName, is named in the charting series, or is field 3482 of template 170.
            // fieldToChart is parsed on each pass and must be numeric whenever the template has
            // any field.
            if (field.getFieldId() == Integer.parseInt(fieldToChart)
            		|| field.getDisplayName().equals("Time") 
            		|| field.getDisplayName().equals("Cycle") 
            		|| field.getActualName().equals("DeviceHostName")
            		|| chartingFields.contains(field.getActualName())
            		|| ( template.getTemplateId() == 170 && field.getFieldId() == 3482)){
                // Removing through the iterator keeps the loop valid while the list shrinks.
                iter.remove();
                selectedFields.add(field);
            }
        }

        //Set the available and selected fields for the dialog.
        request.setAttribute("selectedFields", selectedFields);
        request.setAttribute("availableFields", availFields);
        
        availFields.removeAll(selectedFields);
        
        String vmGroupIdStr = "";
        
        // A positive groupId on a template whose OS list includes "VMware VM" appends the group,
        // so groupId 12 returns "/jsp/ViewData.jsp?vmGroupId=12", which runReport later reads.
        if (getIntParam(request.getParameter("groupId"), 0) > 0  && template.getOsList().contains("VMware VM")){
        	vmGroupIdStr = "?vmGroupId=" + getIntParam(request.getParameter("groupId"), 0);
        }

        
        String esxGroupIdStr = "";
        
        if (getIntParam(request.getParameter("groupId"), 0) > 0  && template.getOsList().contains("VMware ESX Group")){
        	// For "VMware ESX Group" the same returned string gets ?esxGroupId=N, so when both OS
        	// labels are present the ESX parameter is the one sent.
        	vmGroupIdStr = "?esxGroupId=" + getIntParam(request.getParameter("groupId"), 0);
        }

        return "/jsp/ViewData.jsp" + vmGroupIdStr;
    }

    /**
     * Builds the Report step by step: template, time period, table, filters, device restriction,
     * fields and sort order. It then executes the report and returns the output path. The filters
     * are built in that order, and each one after the first is prefixed with " AND ".
     */
    static String runReport(HttpServletRequest request, HttpServletResponse response)
        throws SQLException, IOException, Exception, ServletException {
    	
    	HttpSession session = request.getSession();
        User user = (User) session.getAttribute("sessionCurrentUser");
        
        Report report;
        ReportTemplate template;

        template =  ReportTemplateMetaData.getTemplate(Integer.parseInt(request.getParameter("templateId")));

        //For storage LUN group reports, apply the group id to the join statement.
        String groupId = request.getParameter("groupId");
        if (groupId != null && template.getOsList().contains("Storage LUN Group")){
        	// The LUN group id has to be in the join statement before getJoinStatement is called
        	// further down.
        	template.updateGroupFilterInJoinStatement(groupId);
        }

        //Decide whether the configured raw information source is included.
        boolean includeRaw = false;
        // A data setting of 0 or 2 makes the summary unit lookup include the raw source.
        if (template.getData() == 0 || 
        		template.getData() == 2 )
        	includeRaw = true;

        TimePeriodTemplate timeTemp = TimePeriodMetaData.getTimePeriod(Integer.parseInt(request.getParameter("timeRangeIndex")));
        String summaryUnit = TimePeriodMetaData.getSummaryUnit(timeTemp, null, includeRaw);
        
        report = new Report();
        report.setTemplate(template);
        report.setDescription(template.getDescription());
        report.setStartTime(timeTemp.getStartTime());
        report.setEndTime(timeTemp.getEndTime());
        report.setReportName(template.getName());
        
        if (template.getOsList() != null && template.getOsList().size() == 1){
        	report.setOs((String) template.getOsList().get(0));
        }
        
        String data = request.getParameter("data");

        //For storage LUN group reports, apply the group id and time range to the table name filters.
        if (groupId != null && template.getOsList().contains("Storage LUN Group")){
        	template.updateFiltersInTableName(groupId, String.valueOf(report.getStartTime()), String.valueOf(report.getEndTime()), data);
        }

        String tableName = null;
        // "data" must be present; "Raw" reads the raw table without a summary unit, and any other
        // value reads the summary table.
        if (data.equals("Raw")){
            tableName = template.getRawTableName();
            summaryUnit = null; //If we are using raw data, then we don't include summary unit
        }
        else
            tableName = template.getSummaryTableName();

        //Append join statement
        tableName += " " + template.getJoinStatement(Long.toString(report.getStartTime()), Long.toString(report.getEndTime()));
        
        // A template data setting of 0 drops the summary unit whichever table was chosen.
        if (template.getData() == 0){
        	summaryUnit = null;
        }
        
        String filter = request.getParameter("filter");
        // An empty, "null" or missing filter adds nothing.
        if (filter != null && !filter.equals("null") && !filter.equals(""))
        	report.addFilter(new FilterTemplate(filter));

        //Add the group filter to the report.
        String groupfilter = request.getParameter("groupFilter");
        // The group id is the text after "groupid=", trimmed: "type=x groupid= 7 " gives 7. Text
        // after it that is not a number throws NumberFormatException.
        if (groupfilter != null && !groupfilter.equals("null") && !groupfilter.equals("") && groupfilter != null && groupfilter.indexOf("groupid=") != -1 )
        {
        	int groupid = 0;
    		groupid = Integer.parseInt(groupfilter.substring(groupfilter.indexOf("groupid=")+8).trim());
    		List devicesTemp = DeviceMetaData.getDevicesForGroup(groupid,
                    "osRoleGeneralVmwareGroups");
            report.addFilter(new FilterTemplate(ReporterUtils.getDeviceFilter(devicesTemp,"b.deviceid")));
        }
        
        List filters = report.getFilters();



        
        String value = request.getParameter("value");
        // Missing, empty, "null" and paging values such as "Next 10" all mean no series
        // restriction.
        if (value == null || value.equals("") || value.equals("null") || value.startsWith("Next ") || value.startsWith("Previous "))
            value = "All";

        String fieldToChart = request.getParameter("fieldToChart");

        int fieldToChartId = Integer.parseInt(fieldToChart);
        
        String devId = request.getParameter("DeviceId");
        int deviceId = -1;
        Device dev = null;
        // A specific device sets the report's device id and replaces the OS taken from the
        // template with the device's OS.
        if (devId != null && !devId.equals("null") && !devId.equals("") && !devId.equals("all")){
            deviceId = Integer.parseInt(devId);
            dev = DeviceMetaData.getDevice(deviceId);
            report.setDeviceId(deviceId);
            report.setOs(dev.getOs());
        }
        
        // The report is stored in the session under its timestamp before its filters, fields and
        // format are set below.
        session.setAttribute(report.getReportTimeStamp(), report);

        //Here we do a top ten query, so we can use the resulting top ten templates
        //to add to the sql in a filter.
        String loopFor = template.getConcatenatedChartingSeries(false);
        // A "Top ..." value first runs a top-ten query over the chosen time period, with limit 10,
        // and restricts the report to the series it returns.
        if (value.startsWith("Top ")){
            List devices = new ArrayList();
            devices.add(DeviceMetaData.getDevice(deviceId));

            List topTen = ReporterMetaData.getTopTen(template, fieldToChartId, 0, loopFor, summaryUnit, devices, tableName, null, timeTemp.getStartTime(), timeTemp.getEndTime(), 10, 1, false, null);
            StringBuffer filterSb = null;
            for (Iterator topIter = topTen.iterator(); topIter.hasNext();){
                TopTenTemplate currentTemplate = (TopTenTemplate) topIter.next();

                if (filters == null)
                    filters = new ArrayList();

                if (filterSb == null){
                    filterSb = new StringBuffer();
                    // Series "A" then "B" give " (loopFor = 'A' or loopFor = 'B') "; each value
                    // passes through replaceSpclSQLChars and the closing parenthesis is added
                    // after the last one.
                    filterSb.append(" (" + loopFor + " = '" + ReplaceString.replaceSpclSQLChars(currentTemplate.getSeries()) + "'");
                }
                else
                    filterSb.append(" or " + loopFor + " = '" + ReplaceString.replaceSpclSQLChars(currentTemplate.getSeries()) + "'");

                if (!topIter.hasNext())
                    filterSb.append(") ");
            }

            if (filterSb != null){
                filters.add(new FilterTemplate(filterSb.toString()));
            }
        }
        else if (!value.equalsIgnoreCase("All")){
            filters = report.getFilters();
            String and = " AND ";
            // With no earlier filter the condition starts with a space instead of " AND ".
            if (filters == null || filters.size() == 0)
                and = " ";

            String loopFilter = loopFor;
            // "DeviceId" is qualified as "a.DeviceId", and the bus expression drops its alias so
            // it can be compared; e.g. value "2" gives " AND substring(xioPdName,3,1) = '2' ".
            if (loopFor.equals("DeviceId")){
                loopFor = "a." + loopFor;
                loopFilter = loopFor;
            }else if(loopFor.equals("substring(xioPdName,3,1) bus")){
            	loopFilter = "substring(xioPdName,3,1)";
            }
        	report.addFilter(new FilterTemplate(and + loopFilter + " = '" + ReplaceString.replaceSpclSQLChars(value) + "' "));
        }

        filters = report.getFilters();
        String os = "";
        if (dev != null)
            os = dev.getOs();

        //Handle the devices for report filters and devices.
        String and = " AND ";
        if (filters == null || filters.size() == 0)
            and = " ";

        // Only the first matching case adds a device restriction: the client device for template
        // 170 when the device is not a backup server, then child devices for device type 4,
        // nothing for type 5, then the single device, then a VM group, then an ESX group.
        if (template.getTemplateId() == 170 && (dev != null && !dev.isRole("osRoleGeneralBackupServers")))
        	report.addFilter(new FilterTemplate(and + "clientDevId = " + deviceId + " "));
        else if (template.getDeviceType() == 4) {
            report.addFilter(new FilterTemplate(and + ReporterUtils.getDeviceFilter(DeviceMetaData.getChildDevices(deviceId), template.getDeviceString())));
        }else if (template.getDeviceType() == 5){
        	  
        	
        }else if (deviceId > 0){
            report.addFilter(new FilterTemplate(and + template.getDeviceString() + " = " + deviceId + " "));
        }
        else if (getIntParam(request.getParameter("vmGroupId"),0) > 0){
        	List devices = DeviceMetaData.getDevicesForGroup(getIntParam(request.getParameter("vmGroupId"),0), "osRoleGeneralVmwareGroups");
            // For group reports the device list is also set on the report, besides being turned
            // into a filter.
            report.setDevices(devices);
            
            report.addFilter(new FilterTemplate(and + ReporterUtils.getDeviceFilter(devices, template.getDeviceString())));
        }
        else if (getIntParam(request.getParameter("esxGroupId"),0) > 0){
        	List devices = DeviceMetaData.getDevicesForGroup(getIntParam(request.getParameter("esxGroupId"),0), "osRoleGeneralVmwareESXGroups");
            report.setDevices(devices);
            report.addFilter(new FilterTemplate(and + ReporterUtils.getDeviceFilter(devices, template.getDeviceString())));
        }

        //append the other info. 
        String[] selectedFieldsStr = request.getParameterValues("selectedFields");
        if (selectedFieldsStr != null)
          for (int i=0; i< selectedFieldsStr.length; i++)
            report.addField(Integer.parseInt(selectedFieldsStr[i]));


        String [] sortBys = request.getParameterValues("sortBys");
        if (sortBys != null && sortBys.length > 0){
          for (int i=0; i< sortBys.length; i++){
             // Each sort entry is "field direction", e.g. "1203 desc"; an entry with only one
             // token throws NoSuchElementException.
             StringTokenizer st = new StringTokenizer(sortBys[i], " ");
             String field = st.nextToken();
             String orderBy = st.nextToken();
             if (field.equals("Time")){
            	 // "Time" is looked up by name and falls back to the template's configured time
            	 // field; the fallback must exist or f.getFieldId() fails.
            	 Field f = template.getAvailableField(field);
            	 
            	 //Fall back to the template's time field
            	 if (f == null)
            		 f = template.getAvailableField(template.getTimeField());
                 report.addOrderBy(new OrderedField(f.getFieldId(), f.getActualName(), f.getDisplayName(), orderBy ));
             }
             else {
            	 // Any other sort field must be a numeric id known for this template.
            	 Field f = FieldMetaData.getField(template.getTemplateId(), Integer.parseInt(field));
            	 report.addOrderBy(new OrderedField(f.getFieldId(), f.getActualName(), f.getDisplayName(), orderBy ));
             }
          }
        }

        report.setData(data);
        report.setHTMLFrame(1);
        report.setStartTime(timeTemp.getStartTime());

        report.setEndTime(timeTemp.getEndTime());
        report.setFormat(request.getParameter("format"));
        // The report's current row count is passed as getIntParam's fallback for reportRows.
        report.setNumRows(getIntParam(request.getParameter("reportRows"), report.getNumRows()));
	    if ( report.getTemplate().getDeviceType()==5)
	    {
	    	// Only device type 5 reports read a storage group id; 0 is passed as the fallback.
	    	report.setStorageGroupId(getIntParam(request.getParameter("storageGroupId"),0));
	    }
        // The returned name is a file under /output, used both for the forward and for the
        // download name.
        String reportFile = ReporterMetaData.executeReport(report,
                user, true, request.getContextPath());
        
        // CSV output is sent as an octet-stream attachment named after the file, so browsers save
        // it instead of showing it.
        if ("CSV".equalsIgnoreCase(report.getFormat())){
        	response.setContentType("application/octet-stream"); 
        	response.setHeader("Content-Disposition", "attachment;filename=\"" + reportFile + "\"");
        }
        
        return "/output/" + reportFile;
    }
 }
