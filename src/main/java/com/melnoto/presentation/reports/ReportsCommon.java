/*
 * Static helpers used by the report pages. They pick a summary unit from a template's data mode
 * and a time period, build header text from a field, a host and the report's summary unit, turn
 * request parameters into a TimePeriodTemplate, and replace a report's ordering after a sort
 * request from the web page. The methods share no state apart from the log. composeSummaryUnit and
 * addNewOrderBy change the Report they are given, so callers see those changes afterwards.
 */
package com.melnoto.presentation.reports;

import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.Field;
import com.melnoto.domain.FieldMetaData;
import com.melnoto.domain.OrderedField;
import com.melnoto.domain.Report;
import com.melnoto.domain.ReportTemplate;
import com.melnoto.domain.reportScheduling.TimePeriodMetaData;
import com.melnoto.domain.reportScheduling.TimePeriodTemplate;
import com.melnoto.servlets.ServerConstants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportsCommon {
    private static final Log LOG = LogFactory.getLog("profiler");

    private static final SimpleDateFormat START_END_TIME_TEMPLATE =
        new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss");

    
    /**
     * Raw data is allowed in the lookup only for template data modes 0 and 2 (Both and Raw). The
     * result is null for mode 0, or when the looked-up unit is "Raw". Template id 169 always gets
     * Daily. For example, mode 1 passes the looked-up unit through unchanged, and mode 2 with a
     * result of "Raw" gives null.
     */
    static String makeSummaryUnit(ReportTemplate template, TimePeriodTemplate timePeriod) {
        boolean includeRaw = false;
        if (template.getData() == 0 || template.getData() == 2) //Both/Raw
            includeRaw = true;
            
        String summaryUnit = TimePeriodMetaData.getSummaryUnit(timePeriod, null, includeRaw);
    
        if (template.getData() == 0 || summaryUnit.equals("Raw"))
            summaryUnit = null;
    
        if (template.getTemplateId() == 169)
            summaryUnit = ServerConstants.SummaryUnits.Daily.name();
    
        return summaryUnit;
    }

    /**
     * Returns null when the report's data is "Raw" in any letter case. Otherwise it starts from
     * the report's data. A timeRangeIndex of -1 keeps that value. Any other index looks up the
     * unit for that period within the template's allowed summary units, stores it back into the
     * report's data and returns it.
     */
    static String composeSummaryUnit(Report report, ReportTemplate reportTemplate, int timeRangeIndex) {
        String summaryUnit = null;
    	
        if(!report.getData().equalsIgnoreCase("Raw")) {
        	summaryUnit = report.getData();
        	
        	boolean includeRaw = false;
        	if (reportTemplate.getData() == 2) //Raw
        		includeRaw = true;
        	
        	if(timeRangeIndex != -1) {
        		String data = TimePeriodMetaData.getSummaryUnit(TimePeriodMetaData.getTimePeriod(timeRangeIndex), reportTemplate.getSummaryUnits(), includeRaw);
        		report.setData(data);        		
        		summaryUnit = report.getData();
        	}
        }    
        return summaryUnit;
    }

    /**
     * The result is the field's display name. The " for <host>" part and the summary suffix are
     * added only when deviceId is positive. For example, a field "CPU" on host "srv1" with unit
     * "Hourly" gives "CPU for srv1 - Hourly".
     */
    static String composeHeaderText(int deviceId, Report report, Field field) {    	
    	String summaryInHeader = composeSummaryInHeader(report);
    	String headerText = field.getDisplayName();
    	LOG.info("headerText" + headerText);    	
        if(deviceId > 0) {
    		Device d = DeviceMetaData.getDevice(deviceId);
            headerText += " for " + d.getHostName() + summaryInHeader;
        }
        
        return headerText;
    }
      	
	/**
	 * Gives an empty string when the summary unit is null, empty or "Raw" in any case. Otherwise
	 * it gives " - " followed by the unit.
	 */
	private static String composeSummaryInHeader(Report report) {
		String summaryInHeader = "";
        if(report.getSummaryUnit() != null && !report.getSummaryUnit().equals("") && !report.getSummaryUnit().equalsIgnoreCase("Raw")) {                    		
        	summaryInHeader = " - " + report.getSummaryUnit(); 
		}
        LOG.info("summaryInHeader" + summaryInHeader);
		return summaryInHeader;
	}

    static TimePeriodTemplate getTimePeriodFromRequest(HttpServletRequest request, TimeZone timeZone) {
        String timeRange = request.getParameter("timeRange");
        if(LOG.isDebugEnabled())
            LOG.debug("timeRange = " + timeRange);
        
        // The "current" range is id -2 with zero start and end times. Any other request is a
        // custom range, id -1, with an empty name.
        if(timeRange != null && timeRange.equals("current")) 
			return new TimePeriodTemplate(-2, "Current", 0L, 0L, timeZone);
		
        // A start or end parameter that is missing or not a number falls back to the current time,
        // so a bare request covers an empty range ending now.
        long startTime = NumberUtils.toLong(request.getParameter("startTime"), System.currentTimeMillis());
        long endTime = NumberUtils.toLong(request.getParameter("endTime"), System.currentTimeMillis());
    
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(startTime);
        long startTimeWithTimeZone = calendar.getTimeInMillis();

        calendar.setTimeInMillis(endTime);
    	long endTimeWithTimeZone = calendar.getTimeInMillis();

        return new TimePeriodTemplate(-1, "",
        								startTimeWithTimeZone, endTimeWithTimeZone, 
        								timeZone);
    }

    /**
     * Does nothing unless a field id is given and the call comes from the web page. When it acts,
     * it first clears every existing ordering. "NONE" restores the template's default sort and
     * marks it as not chosen by the user. Otherwise the single chosen field becomes the only
     * ordering. orderDirection must be non-null here, and a field id that is not a number throws
     * NumberFormatException.
     */
    static void addNewOrderBy(Report report, String orderByFieldId, String orderDirection, boolean fromWebPage) {
        if(orderByFieldId != null && fromWebPage) {
            report.clearOrderBys();
            if(orderDirection.equals("NONE")) {
                report.setOrderBys(report.getTemplate().getDefaultSortBy());
                report.setUserOrderBy(false);
            } else {
                Field field = FieldMetaData.getField(report.getTemplateId(), Integer.parseInt(orderByFieldId));
                OrderedField orderedField = new OrderedField(field.getFieldId(), field.getActualName(), field.getDisplayName(), orderDirection);
                report.addOrderBy(orderedField);
                report.setUserOrderBy(true);
            }
        }
    }
}
