/*
 * Runs an admin workflow for report templates and their fields. A single "state" request parameter
 * picks an action, which reads or writes through ReportTemplateMetaData, FieldMetaData and the
 * reporter classes, then forwards to a JSP or back into this servlet. Some actions chain by
 * overwriting the local state instead of forwarding: quick-report actions end on the edit-template
 * page, and a template save or delete ends on the template list. The class also lets admins import
 * uploaded SQL scripts, and it exports templates, fields and quick reports as downloadable SQL.
 * Quick reports get negative report ids, which is how the export finds them.
 */
package com.melnoto.servlets;

import com.melnoto.dataaccess.ProfilerProperties;
import com.melnoto.domain.AgentTypeMetaData;
import com.melnoto.domain.Field;
import com.melnoto.domain.FieldMetaData;
import com.melnoto.domain.OrderedField;
import com.melnoto.domain.Report;
import com.melnoto.domain.ReportTemplate;
import com.melnoto.domain.ReportTemplateMetaData;
import com.melnoto.domain.reportScheduling.TimePeriodConstants;
import com.melnoto.domain.reporter.ReporterMetaData;
import com.melnoto.domain.reporter.ReporterUtils;
import com.melnoto.security.User;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.ReplaceString;
import com.melnoto.utils.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;

/**
 * Declares no instance fields; each action takes all its input from request parameters, the
 * session user and the "dataSource" bean, plus the static lists below.
 */
public class TemplateBuilderServlet extends  AbstractProfilerServlet implements ServerConstants, TimePeriodConstants {
    private final static Log LOG = LogFactory.getLog("profiler");
    private static final long serialVersionUID = 1L;

    /**
     * Line ending used for every line of the exported scripts, so downloads always use CRLF line
     * endings whatever the server platform.
     */
    final static String newLine = "\r\n";
    
    /**
     * Category names offered on the create-template page. The createTemplate branch sorts this
     * shared array in place, so after the first such request it stays alphabetical for every later
     * caller.
     */
    public final static String[] TEMPLATE_CATEGORIES = new String[]{"Asset", "Attachments", "Backup", "Backup Northwind", "Backup Client Group", "Backup Clients", "Backup Media", "Backup Server", "Capacity", "Compliance", "Configuration", "Devices", "Directors", "Directory Analysis", "Drive Utilization", "Events", "Exceptions", "File Analysis", "HBA", "Inventory", "iSCSI", "Media", "Performance", "Quantum Traps", "Scheduled Replication", "SAN", "SAN Topology", "Server Usage", "Servers", "Status", "Storage", "Storage by File Age", "Storage by File Type", "Storage by User", "Storage by Volume", "Storage by NAS Share", "Storage by Local Share", "Storage Analysis", "Storage Array", "Topology", "Unit", "Usage"};

    /**
     * Agent type names are read once when the class is initialised. Each handler copies this list
     * into a new ArrayList before adding "Enterprise" or removing entries, so requests never
     * change the shared list.
     */
    public final static List osList = new ArrayList(AgentTypeMetaData.getInstance().getAgentTypeNames(true));
    /**
     * Dispatches on "state", passing "listTemplates" to getStringParam as the fallback. Branches
     * that forward return at once. deleteTemplate, createQuickReport, resetQuickReport and
     * saveTemplateThree fall through instead, and the later if-chains render the edit or list page
     * for them. Ids are parsed with Integer.parseInt, so a missing or non-numeric id surfaces as
     * NumberFormatException.
     */
    public void handleRequest(HttpServletRequest request, HttpServletResponse response)  throws ServletException, IOException, SQLException, FileUploadException {
    	
    	String state = this.getStringParam( request.getParameter( "state" ), "listTemplates");
    	
    	// Shows every field of one template. The os parameter is only handed back to the page so
    	// that its links can carry it on.
    	if( state.equals("listFields")){
    		String templateId = request.getParameter( "templateId" );
    		ReportTemplate template = ReportTemplateMetaData.getTemplate( Integer.parseInt(templateId), false);
    		request.setAttribute( "template",template );  
    		request.setAttribute( "os", request.getParameter("os"));
    		request.setAttribute( "availableFields", template.getAvailableFields( true ));   		
    		String url = "/jsp/TemplateFieldList.jsp";
    		ServletContext context  = getServletContext();
    		RequestDispatcher rd = context.getRequestDispatcher( url );
    		rd.forward( request, response );
    		return;
    	} else if( state.equals("editField")){
    		String fieldId = request.getParameter( "fieldId" );
    		String templateId = request.getParameter( "templateId" );
    		Field field = FieldMetaData.getField( Integer.parseInt(templateId), Integer.parseInt(fieldId));
    		request.setAttribute( "field",field );
    		request.setAttribute( "state",  "Edit");
    		String url = "/jsp/TemplateEditField.jsp";
    		ServletContext context  = getServletContext();
    		RequestDispatcher rd = context.getRequestDispatcher( url );
    		rd.forward( request, response );
    		return;
    	} else if( state.equals("deleteField")){
    		String fieldId = request.getParameter( "fieldId" );
    		String templateId = request.getParameter( "templateId" );
    		Field field = FieldMetaData.getField( Integer.parseInt(templateId), Integer.parseInt(fieldId));
    		FieldMetaData.deleteField( field );
    		// A forward keeps the original request parameters and adds the ones in this query
    		// string, so listFields still reads the templateId that came with the delete request.
    		String url = "/TemplateBuilderServlet?state=listFields";
    		ServletContext context  = getServletContext();
    		RequestDispatcher rd = context.getRequestDispatcher( url );
    		rd.forward( request, response );
    		return;
    	} else if( state.equals("createField") ) {
    		String templateIdStr = request.getParameter( "templateId" );
    		int templateId = Integer.parseInt(templateIdStr);
    		// Arguments follow the order of the saveField constructor call. The new field is
    		// selected, has empty names, units and description, has every flag false, and has
    		// summaryFunction and summaryFunctionCurrent set to -1.
    		Field field = new Field( 0, templateId, "", "", true, "", 0, 0, "", false, false, false, false, false, false, 0, 0, -1, -1, 0, 0, false);
    		int fieldId = FieldMetaData.saveField( field );
    		field = FieldMetaData.getField( templateId, fieldId);
    		request.setAttribute( "field",field );
    		request.setAttribute( "state",  "Create");
    		String url = "/jsp/TemplateEditField.jsp";
    		ServletContext context  = getServletContext();
    		RequestDispatcher rd = context.getRequestDispatcher( url );
    		rd.forward( request, response );
    		return;
    	} else if( state.equals("saveField")){
    		String fieldIdStr = request.getParameter( "fieldId" );
    		int fieldId = Integer.parseInt(fieldIdStr);
    		String templateIdStr = request.getParameter( "templateId" );
    		int templateId = Integer.parseInt(templateIdStr);
    		String actualName = request.getParameter( "actualName" );
    		String displayName = request.getParameter( "displayName" );
    		String selected = request.getParameter( "selected");
    		boolean sel = false;
    		if( selected.equals("t"))
    			sel = true;
    		String units = request.getParameter( "units");
    		String conversionMethod = request.getParameter( "conversionMethod");
    		String dataType = request.getParameter( "data" );
    		String description = request.getParameter( "description" );
    		String chartable = request.getParameter( "chartable" );
    		boolean chart = false;
    		if( chartable.equals("1") )
    			chart = true;
    		
    		String pieChartable = request.getParameter( "pieChartable" );
    		boolean pieChart = false;
            if (pieChartable.equals("1"))
                pieChart = true;

    		
    		String groupable = request.getParameter( "groupable" );
    		boolean group = false;
    		if(groupable.equals("1")){
    			group = true;
    		}
    		String trendable = request.getParameter( "trendable" );
    		boolean trend = false;
    		if( trendable.equals("1") ){
    			trend = true;
    		}
    		String rulable = request.getParameter( "rulable" );
    		boolean rul = false;
    		if( rulable.equals("1")){
    			rul = true;
    		}
    		String forecastable = request.getParameter( "forecastable" );
    		boolean forecast = false;
    		if( forecastable.equals("1")){
    			forecast = true;
    		}
    		String currentHistoricalType = request.getParameter( "currentHistoricalType" );
    		String rawSummaryType = request.getParameter("rawSummaryType");
    		String sortStr = request.getParameter( "order" );
    		
    		// A blank or missing order is stored as sort order 0, which chooseFieldsOrder treats
    		// as not yet ordered.
    		if( sortStr == null || sortStr.equals("")){
    			sortStr = "0";
    		}
    		int sortOrder = Integer.parseInt(sortStr);
    		
    		int summaryFunction = Integer.parseInt(request.getParameter( "summaryFunction" ));
            int summaryFunctionCurrent = Integer.parseInt(request.getParameter( "summaryFunctionCurrent" ));
            int dataKeyTypeId = Integer.parseInt(request.getParameter( "dataKeyTypeId" ));
            int access = Integer.parseInt(request.getParameter("access"));
            String alwaysIncludeStr = request.getParameter( "alwaysInclude" );
            boolean alwaysInclude = false;
    		if( alwaysIncludeStr.equals("1") ){
    			alwaysInclude = true;
    		}
    		// This argument order defines the Field constructor layout that the createField and
    		// saveTemplateOne calls follow by position.
    		Field field = new Field( fieldId, templateId, actualName, displayName, sel, units, Integer.parseInt(conversionMethod), 
    				Integer.parseInt(dataType), description, chart, pieChart, group, trend, rul, forecast, Integer.parseInt(currentHistoricalType),
    				Integer.parseInt(rawSummaryType), summaryFunction, summaryFunctionCurrent, dataKeyTypeId, access, alwaysInclude);
    		// Sort order is not a constructor argument, so it is set on the object before the
    		// update.
    		field.setSortOrder( sortOrder );

    		FieldMetaData.updateField( field );
    		// Goes back through this servlet so that the list page is rebuilt from the stored data
    		// rather than from this request's objects.
    		String url = "/TemplateBuilderServlet?state=listFields&templateId="+templateId;
    		ServletContext context  = getServletContext();
    		RequestDispatcher rd = context.getRequestDispatcher( url );
    		rd.forward( request, response );
    		return;
    	} else if( state.equals( "chooseSelectedFields" ) ) {
    		String templateId = request.getParameter( "templateId" );
    		ReportTemplate template = ReportTemplateMetaData.getTemplate( Integer.parseInt(templateId), false);
    		List availableFields = template.getAvailableFields();
    		List selectedFields = template.getDefaultSelectedFields();
    		// removeAll matches entries through Field.equals, so the available list keeps only
    		// fields that are not in the default selection. The two lists go to the page as the
    		// left and right sides.
    		availableFields.removeAll( selectedFields );
    		request.setAttribute( "availableFields", availableFields );
    		request.setAttribute( "selectedFields", selectedFields );
    		request.setAttribute( "template", template );
    		request.setAttribute( "os", request.getParameter("os"));
    		String url = "/jsp/TemplateFieldSel.jsp";
    		ServletContext context  = getServletContext();
    		RequestDispatcher rd = context.getRequestDispatcher( url );
    		rd.forward( request, response );
    		return;
    	} else if( state.equals( "saveSelectedFields" ) ) {
    		String templateId = request.getParameter( "templateId" );
    		ReportTemplate template = ReportTemplateMetaData.getTemplate( Integer.parseInt(templateId), false);
    		request.setAttribute( "template", template );
    		// Both arrays hold field ids, and either one is null when its list box is empty.
    		// Unselected ids are cleared first and selected ids are set afterwards, so an id
    		// posted in both ends up selected.
    		String[] selectedFields = request.getParameterValues( "fields" );
    		String[] unselectedFields = request.getParameterValues( "availableFields" );
    		if( unselectedFields != null ){
    			for( int i = 0; i < unselectedFields.length; i++ ){
    				Field f = FieldMetaData.getField( template.getTemplateId(), Integer.parseInt(unselectedFields[i]));
    				f.setSelected( false );
    				FieldMetaData.updateField(f);
    			}
    		}
    		if( selectedFields  != null ){
    			for( int i = 0; i < selectedFields.length; i++ ){
    				Field f = FieldMetaData.getField( template.getTemplateId(), Integer.parseInt(selectedFields[i]));
    				f.setSelected( true );
    				FieldMetaData.updateField(f);
    			}
    		}
    		String url = "/TemplateBuilderServlet?state=listFields&templateId=" + templateId;
    		ServletContext context  = getServletContext();
    		RequestDispatcher rd = context.getRequestDispatcher( url );
    		rd.forward( request, response );
    		return;
    		
    	} else if( state.equals("chooseFieldsOrder")){
    		String templateId = request.getParameter( "templateId" );
    		ReportTemplate template = ReportTemplateMetaData.getTemplate( Integer.parseInt(templateId), false);
    		request.setAttribute( "template", template );
    		request.setAttribute( "os", request.getParameter("os"));
    		
    		List orderedFields = new ArrayList();
    		List unorderedFields = template.getAvailableFields( true );
    		
    		// Move fields that already have a sort order into the ordered list
    		for( Iterator it = unorderedFields.iterator(); it.hasNext();){
    			Field f = (Field)it.next();
    			// A positive sort order marks a field as already placed. Ordered fields keep the
    			// order in which getAvailableFields returned them; they are not sorted by sort
    			// order here. Iterator.remove lets the loop shrink the list it is walking.
    			if( f.getSortOrder() > 0 ) {
    				orderedFields.add( f );
    				it.remove();
    			}
    		}
    		request.setAttribute( "orderedFields", orderedFields );
    		request.setAttribute( "unorderedFields", unorderedFields );
    		String url = "/jsp/TemplateFieldOrder.jsp";
    		ServletContext context  = getServletContext();
    		RequestDispatcher rd = context.getRequestDispatcher( url );
    		rd.forward( request, response );
    		return;
    	} else if( state.equals("saveFieldsOrder")){
    		String templateId = request.getParameter( "templateId" );
    		ReportTemplate template = ReportTemplateMetaData.getTemplate( Integer.parseInt(templateId), false);
    		request.setAttribute( "template", template );
    		String[] selectedFields = request.getParameterValues( "fields" );
    		for( int i = 0; i < selectedFields.length; i++ ){
    			Field f = FieldMetaData.getField( template.getTemplateId(), Integer.parseInt(selectedFields[i]));
    			// Sort orders are 1-based in posting order. For example, fields posted as 7, 3, 9
    			// get 1, 2 and 3. Starting at 1 keeps every posted field above the 0 that marks an
    			// unordered field. Fields not posted keep their earlier sort order.
    			f.setSortOrder( i + 1 );
    			FieldMetaData.updateField(f);
    		}
		    String url = "/TemplateBuilderServlet?state=listFields&templateId=" + templateId;
            ServletContext context  = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher( url );
            rd.forward( request, response );
            return;
    		
    	} else if( state != null && state.equals("createTemplate")){
    		List tables = this.getTables();
    		request.setAttribute( "tables", tables);
    		String os = request.getParameter("os");
    		// "All" is mapped to "Enterprise" so that the page starts from a concrete OS. The os
    		// parameter must be present, since equals is called on it.
    		if( os.equals("All")){
    			os = "Enterprise";
    		}
    		request.setAttribute( "os", os);
    		Arrays.sort( TEMPLATE_CATEGORIES );
    		request.setAttribute( "templateCategories", TEMPLATE_CATEGORIES);
    		// osList offers every agent type plus Enterprise, without "All". availableOsList below
    		// starts from the same names but drops only the OS chosen for this request.
    		List newOsList = new ArrayList(osList);
    		newOsList.add("Enterprise");
    		Collections.sort(newOsList);
    		newOsList.remove("All");
    		request.setAttribute( "osList", newOsList);
    		List availableOsList = new ArrayList(osList);
    		availableOsList.add( "Enterprise" );
    		Collections.sort( availableOsList );
    		availableOsList.remove(os);
    		request.setAttribute( "availableOsList", availableOsList);
    		
    		String url = "/jsp/TemplateCreate.jsp";
    		ServletContext context  = getServletContext();
    		RequestDispatcher rd = context.getRequestDispatcher( url );
    		rd.forward( request, response );
    		return;
    		
    	} else if( state.equals("deleteTemplate")){
    		String templateId = request.getParameter( "templateId" );
    		// Deletes the template and falls through to the template list at the end of the
    		// method.
    		ReportTemplateMetaData.deleteTemplate(Integer.parseInt(templateId));
    	} else if( state.equals("createQuickReport")){
    		String tempId = request.getParameter( "templateId" );
    		int templateId = Integer.parseInt(tempId);
    		String os = request.getParameter( "os" );
    		// Any error text is shown on the edit page. An empty string means the report was
    		// created, and the state switch makes the editTemplate block below render.
    		String errorMsg = this.generateQuickReport( ReportTemplateMetaData.getTemplate( templateId ), os);
    		request.setAttribute( "errorMsg", errorMsg );
    		state = "editTemplate";
    		
    	} else if( state.equals("resetQuickReport")){
    		String tempId = request.getParameter( "templateId" );
    		int templateId = Integer.parseInt(tempId);
    		int reportId = Integer.parseInt(request.getParameter("reportId"));
    		Report report = ReporterUtils.getReport( reportId );
    		// Rebuilds an existing quick report from its own template and OS under the same report
    		// id, discarding its earlier contents.
    		String errorMsg = this.generateQuickReport( report.getTemplate(), report.getOs(), reportId);
    		request.setAttribute( "errorMsg", errorMsg );
    		state = "editTemplate";
    	}
    	// Reached directly or after a quick-report action. availableOsList is every agent type
    	// plus Enterprise, minus the OSes the template already covers, so the page offers only
    	// OSes that can still be added.
    	if( state.equals( "editTemplate") ) {

    		String templateId = request.getParameter( "templateId" );
    		ReportTemplate template = ReportTemplateMetaData.getTemplate( Integer.parseInt(templateId), false );
    		request.setAttribute( "template", template );
    		
    		List availableOsList = new ArrayList(osList);
    		availableOsList.add( "Enterprise" );
    		Collections.sort( availableOsList );
    		availableOsList.removeAll( template.getOsList());
    		request.setAttribute( "availableOsList", availableOsList);
    		
    		String url = "/jsp/TemplateEdit.jsp";
    		ServletContext context  = getServletContext();
    		RequestDispatcher rd = context.getRequestDispatcher( url );
    		rd.forward( request, response );
    		return;
    		
    	} else if( state.equals("saveTemplateOne")){
    		// Creates a template with fixed defaults (data 0, query type 1, device type 1, device
    		// string "a.DeviceId", time field "Time", 250 rows, sortable) and then generates its
    		// fields from the columns of rawTable.
    		String name = request.getParameter( "name" );
    		String category = request.getParameter( "Category");
    		
    		List selectedOsList = new ArrayList();
    		String[] selectedOsValues = request.getParameterValues( "selectedOsList" );
    		// The selectedOsList parameter is required, because the loop reads the array's length.
    		for( int i = 0; i < selectedOsValues.length; i++ ){
    			selectedOsList.add( selectedOsValues[i] );
    		}
    		
    		String rawTable = request.getParameter( "rawTable" );
    		String summaryTable = request.getParameter( "summaryTable" );
    		String data = "0";
    		String charting = "";
    		String join = "";
    		String loopFor = "";
    		String chartingSeries = "";
    		String queryType = "1";
    		String groupBy = "";
    		String groupByCurrent = "";
    		String timeRangeIndexes = "";
    		String scheduleTimeRangeIndexes = "";
    		String summaryUnitIndexes = "";
    		String defaultTimeRange = "";
    		String quickReportOptions = "";
    		String filter = "";
    		String deviceType = "1";
    		String deviceString = "a.DeviceId";
    		String timeField = "Time";
    		int display = 0;
    		int access = 0;
    		int currentData = 0;
    		boolean chart = false;
    		// With the fixed values above, chart stays false and defaultTimeRange becomes "0".
    		if( charting.equals("t"))
    			chart = true; 
    		
    		boolean hasDataKeys = false;
    		
    		if( defaultTimeRange.equals(""))		 
    			defaultTimeRange = "0";
    		
    		int numRows = 250;
    		boolean limitRows = false;
    		boolean sortable = true;
    		String osString = "";
    		ReportTemplate template = new ReportTemplate( 0, name, category, selectedOsList, rawTable, summaryTable, Integer.parseInt( data), chart, join, loopFor, chartingSeries, Integer.parseInt(queryType), groupBy,
    				groupByCurrent, ReportTemplateMetaData.decodeArray( timeRangeIndexes ), ReportTemplateMetaData.decodeArray( scheduleTimeRangeIndexes ), ReportTemplateMetaData.decodeArray( summaryUnitIndexes ),
    				null, Integer.parseInt( defaultTimeRange), ReportTemplateMetaData.decodeArray( quickReportOptions ), null, null, filter, Integer.parseInt( deviceType ), deviceString, timeField, display, numRows, access, currentData, hasDataKeys,  limitRows, sortable, osString);
    		
    		template.setTables( new ArrayList() );
    		template.setDescription( "" );
    		// saveTemplate returns the new template id, and every field created below is bound to
    		// it.
    		int templateId = ReportTemplateMetaData.saveTemplate( template );
    		// Column names come from getFieldsForTable, so the generated fields mirror rawTable's
    		// columns in their table order.
    		List fields = getFieldsForTable( rawTable );
    		Iterator fieldIter = fields.iterator();
    		while( fieldIter.hasNext() ){
    			String actualName = (String)fieldIter.next();
    			// SummaryUnit and deviceId columns are skipped, compared case-insensitively;
    			// device identity is added after the loop as host name and IP address fields.
    			if( actualName.equalsIgnoreCase("SummaryUnit") || actualName.equalsIgnoreCase("deviceId")){
    				continue;
    			}
    			String displayName = "";
    			String descr = actualName;
    			String units = "";
    			if( displayName.equals(""))
    				displayName = actualName;
    			if( displayName.equalsIgnoreCase("osName"))
    				displayName="Operating System";
    			int conversionMethodIdx = 0;
    			int dataType = 0;
    			if( actualName.equalsIgnoreCase("time")){
    				displayName = "Time";
    				conversionMethodIdx = 1;
    				dataType = 1;
    			}
    			if( actualName.equalsIgnoreCase("os") )
    				displayName = "OS";
    			boolean chartable = false;
    			// units is empty for every generated field, so chartable stays false and no field
    			// starts out chartable.
    			if( units != null && !units.equals("") && !units.equals("0"))
    				chartable = true;
    			Field field = new Field(0, templateId, actualName, displayName, true, units, conversionMethodIdx, dataType, descr, chartable, false, false, false, false, false, 0, 0, -1, -1, 0, 0, false);
    			FieldMetaData.saveField( field );
    		}
    		// The host name field is selected, has data type 1, is groupable and has both summary
    		// functions set to 2. The IP address field below has the same settings except that it
    		// is not selected.
    		Field field = new Field( 0, templateId, "DeviceHostName", "Device Name", true, "", 0, 1, "Device Name.", false, false, true, false, false, false, 0, 0, 2, 2, 0, 0, false );
    		FieldMetaData.saveField( field );
    		field = new Field( 0, templateId, "DeviceIPAddress", "Device IP Address", false, "", 0, 1, "Device IP Address.", false, false, true, false, false, false, 0, 0, 2, 2, 0, 0, false );
    		FieldMetaData.saveField( field );
    		
    		
    		// Reloads the template so the page sees the fields with their database ids. All fields
    		// go to "fields", and availableFields starts empty.
    		template = ReportTemplateMetaData.getTemplate( templateId, false);
    		request.setAttribute( "template", template );
    		List availableFields = new ArrayList();
    		List selectedFields = template.getAvailableFields();
    		
    		request.setAttribute( "availableFields", availableFields );
    		request.setAttribute( "fields", selectedFields );
    		request.setAttribute( "os", request.getParameter("os"));
    		String url = "/jsp/TemplateFields.jsp";
    	    ServletContext context  = getServletContext();
    	    RequestDispatcher rd = context.getRequestDispatcher( url );
    	    rd.forward( request, response );
    	    return;
    	    
        } else if( state.equals("saveTemplateTwo")){
    		// The values posted as availableFields are actual names of fields to remove from the
    		// template. They are matched with equals, so case matters. A null array removes
    		// nothing.
    		String[] availableFields = request.getParameterValues( "availableFields" );
    		String templateId = request.getParameter( "templateId" );
    		ReportTemplate template = ReportTemplateMetaData.getTemplate( Integer.parseInt(templateId), false);
    		List fields = template.getAvailableFields( true );
    		for( Iterator i = fields.iterator(); i.hasNext(); ) {
    			Field field = (Field)i.next();
    			if( availableFields != null ){
    				for( int n = 0; n < availableFields.length; n++ ){
    					if( field.getActualName().equals( availableFields[n] )) 
    						FieldMetaData.deleteField( field );
    				}
    			}
    		}
    		// Reloads after the deletions so that the edit page lists only the remaining fields.
    		template = ReportTemplateMetaData.getTemplate( Integer.parseInt(templateId), false);
    		request.setAttribute( "template", template );
    		
    		List availableOsList = new ArrayList(osList);
    		availableOsList.add( "Enterprise" );
    		Collections.sort( availableOsList );
    		availableOsList.removeAll( template.getOsList());
    		request.setAttribute( "availableOsList", availableOsList);
    		
    		String url = "/jsp/TemplateEdit.jsp";
    		ServletContext context  = getServletContext();
    		RequestDispatcher rd = context.getRequestDispatcher( url );
    		rd.forward( request, response );
    		return;
    	} else if( state.equals("saveTemplateThree")){
    		// Rebuilds the whole template from the edit form and updates it under the posted id.
    		// Afterwards the template list is shown.
    		String tempId = request.getParameter( "templateId" );
    		int templateId = Integer.parseInt(tempId);
    		String name = request.getParameter( "name" );
    		String category = request.getParameter( "Category");
    		
    		List selectedOsList = new ArrayList();
    		String[] selectedOsValues = request.getParameterValues( "selectedOsList" );
    		for( int i = 0; i < selectedOsValues.length; i++ ){
    			selectedOsList.add( selectedOsValues[i] );
    		}
    		// Sorting stores the OS list alphabetically, whatever order the options were selected
    		// in.
    		Collections.sort( selectedOsList );
    		
    		String rawTable = request.getParameter( "rawTable" );
    		String summaryTable = request.getParameter( "summaryTable" );
    		String data = request.getParameter( "data" );
    		String charting = request.getParameter( "charting" );
    		String join = request.getParameter( "join" );
    		String loopFor = request.getParameter( "loopFor" );
    		String chartingSeries = request.getParameter( "chartingSeries" );
    		String queryType = request.getParameter( "queryType" );
    		String groupBy = request.getParameter( "groupBy" );
    		String groupByCurrent = request.getParameter( "groupByCurrent" );
    		String description = request.getParameter( "description" );
    		String hasDataKeysStr = request.getParameter( "hasDataKeys");
    		// A missing description, and a groupByCurrent that is null or the text "null", are
    		// stored as empty strings.
    		if( description == null )
    			description = "";
    		if( groupByCurrent == null || groupByCurrent.equals("null") ) {
    			groupByCurrent = "";
    		}
    		int numRows = Integer.parseInt( request.getParameter( "numRows" ));
    		int access = Integer.parseInt( request.getParameter( "access" ));
    		int currentData = Integer.parseInt( request.getParameter( "currentData" ));
    		List tables = new ArrayList();
    		String[] selectedTables = request.getParameterValues( "selectedTables" );
    		// Posted values are table ids, each resolved through getTable. When none are selected
    		// the template gets an empty table list.
    		if( selectedTables != null ){
	    		for( int i = 0; i < selectedTables.length; i++ ){
	    			tables.add( ReportTemplateMetaData.getTable( Integer.parseInt(selectedTables[i])));
	    		}
    		}
    		String[] timeRangeTemplates = request.getParameterValues( "selectedTimeRanges" );
    		String timeRangeIndexes = "";
    		if( timeRangeTemplates != null ){
    			// Joins the posted ids with commas, for example 2, 5, 7 gives "2,5,7", which
    			// decodeArray parses back into an array. The separator is skipped after the last
    			// element, so there is no trailing comma.
    			for( int i = 0; i < timeRangeTemplates.length; i++ ){
    				timeRangeIndexes += timeRangeTemplates[i];
    				if( (i+1) != timeRangeTemplates.length )
    					timeRangeIndexes += ",";
    			}
    		}
    		String[] scheduleTimeRangeTemplates = request.getParameterValues( "selectedScheduleTimeRanges" );
    		String scheduleTimeRangeIndexes = "";
    		if( scheduleTimeRangeTemplates != null ){
    			for( int i = 0; i < scheduleTimeRangeTemplates.length; i++ ){
    				scheduleTimeRangeIndexes += scheduleTimeRangeTemplates[i];
    				if( (i+1) != scheduleTimeRangeTemplates.length )
    					scheduleTimeRangeIndexes += ",";
    			}
    		}
    		String summaryUnitIndexes = request.getParameter( "summaryUnitIndexes");
    		String defaultTimeRangeValue = request.getParameter( "defaultTimeRangeValue" );
    		String defaultSortByStr = request.getParameter( "defaultSortBy");
    		String filter = request.getParameter( "filter" );
    		String deviceType = request.getParameter( "deviceType" );
    		String deviceString = request.getParameter( "deviceString" );
    		String timeField = request.getParameter( "timeField");
    		String displayStr = request.getParameter( "display" );
    		// A display value that is null, the text "null" or empty becomes 0.
    		if( displayStr == null || displayStr.equals("null") || displayStr.equals("")){
    			displayStr = "0";
    		}
    		int display = Integer.parseInt(displayStr);
    		
    		List sortBys = new ArrayList();
    		// defaultSortBy is a comma-separated list in which each entry is a field id and an
    		// order token separated by whitespace. "12 X,15 Y" gives two OrderedField entries,
    		// built from fields 12 and 15 with tokens X and Y. The parameter must be present, and
    		// each entry needs both tokens.
    		StringTokenizer stok = new StringTokenizer( defaultSortByStr, ",");
    		while( stok.hasMoreTokens()){
    			defaultSortByStr = stok.nextToken();
    			if( defaultSortByStr == null || defaultSortByStr.equals(""))
    				continue;
    			StringTokenizer st = new StringTokenizer( defaultSortByStr );
    			String fieldIdStr = st.nextToken();
    			String sortOrder = st.nextToken();
    			Field f = FieldMetaData.getField( templateId, Integer.parseInt(fieldIdStr));
    			sortBys.add( new OrderedField( f.getFieldId(), f.getActualName(), f.getDisplayName(), sortOrder));
    		}
    		String[] fieldValues = request.getParameterValues( "fields" );
    		int[] fieldIds = null;
    		// fieldIds stays null when no fields are posted, and the null is passed to the
    		// template as it is.
    		if( fieldValues != null ){
	    		fieldIds = new int[fieldValues.length];
	    		for( int k = 0; k < fieldValues.length; k++ ){
	    			fieldIds[k] = Integer.parseInt( fieldValues[k] );
	    		}
    		}
    		
    		Field fieldToChart = null;
    		String fieldToChartId = request.getParameter( "defaultFieldToChart" );
    		// The default chart field is optional; an absent or empty id leaves it null.
    		if( fieldToChartId != null && !fieldToChartId.equals("")){
    			fieldToChart = FieldMetaData.getField( templateId, Integer.parseInt(fieldToChartId));
    		}
    		
    		
    		
    		boolean hasDataKeys = false;
    		// Any positive number turns data keys on. The parameter is required, because it is
    		// parsed without a null check.
    		if( Integer.parseInt( hasDataKeysStr ) > 0 )
    			hasDataKeys = true;
    		
    		boolean chart = false;
    		if( charting.equals("t"))
    			chart = true; 
    		
    		if( defaultTimeRangeValue.equals(""))
    			defaultTimeRangeValue = "0";
    		boolean limitRows = false;
    		// limitRows behaves like a checkbox: it is on whenever the parameter exists, whatever
    		// its value.
    		if( request.getParameter( "limitRows" ) != null )
    			limitRows = true;
    		boolean sortable = true;
    		// sortable is turned off only by the exact value "false". The parameter must be
    		// present.
    		if( request.getParameter("sortable").equals("false"))
    			sortable = false;
    		String osString = request.getParameter( "osString" );
    		ReportTemplate template = new ReportTemplate( templateId, name, category, selectedOsList, rawTable, summaryTable, Integer.parseInt( data), chart, join, loopFor, chartingSeries, Integer.parseInt(queryType), groupBy,
    				groupByCurrent, ReportTemplateMetaData.decodeArray( timeRangeIndexes ), ReportTemplateMetaData.decodeArray( scheduleTimeRangeIndexes ), ReportTemplateMetaData.decodeArray( summaryUnitIndexes ),
    				fieldToChart, Integer.parseInt( defaultTimeRangeValue), fieldIds, null, sortBys, filter, Integer.parseInt( deviceType ), deviceString, timeField, display, numRows, access, currentData, hasDataKeys,  limitRows, sortable, osString);
    		template.setTables( tables );
    		template.setDescription( description );
    		// The update keeps the posted template id. The list is then built by the code at the
    		// end of this method.
    		ReportTemplateMetaData.updateTemplate( template );
    		state = "listTemplates";
    	}
    	

		// Import is allowed only when the session's "sessionCurrentUser" reports getIsAdmin()
		// equal to 1. Other users are logged and shown the template list. A session without that
		// user throws NullPointerException here.
		if( state.equals("loadSql") && ((User) request.getSession().getAttribute("sessionCurrentUser")).getIsAdmin() != 1 ){
			LOG.error("Not enough rights to import templates");
			state = "listTemplates";
		}
		if( state.equals("loadSql")){
    		DiskFileUpload upload = new DiskFileUpload();
        	// Parses the multipart body. Each file is executed before the next one is checked, so
        	// if a later item is rejected, the earlier scripts have already run.
        	List items = upload.parseRequest(request);
        	for( Iterator iter = items.iterator(); iter.hasNext(); ) {
        		FileItem item = (FileItem)iter.next();
        		// Every item must have a name ending in ".sql". The first that does not sends the
        		// error page with a URL-encoded message.
        		if( !item.getName().endsWith(".sql")) {
        			String url  = "/jsp/UploadSql.jsp?errorMsg=Can%20only%20upload%20SQL%20files!";
        			ServletContext context  = getServletContext();
            		RequestDispatcher rd = context.getRequestDispatcher( url );
            		rd.forward( request, response );
            		return;
        		}
        		// retrieve statements
        		BufferedReader in = null;
        		List sqlStmts = null;
        		try {
        			in = new BufferedReader( new InputStreamReader( item.getInputStream()));
        			sqlStmts = new ArrayList();
        			String str = null;
        			// Each line of the file becomes one list element. Grouping lines into
        			// statements is left to executeBatchSql.
        			while( (str = in.readLine()) != null ){
        				sqlStmts.add( str );
        			}
        		} catch( IOException e ){
        			throw e;
        		} finally {
        			if( in != null ){
        				in.close();
        			}
        		}
        		
        		ReportTemplateMetaData.executeBatchSql( sqlStmts );
        	}
        	// After the import, control falls through to the template list.
        	state = "listTemplates";
    	} else if( state.equals("exportTemplates") ||
    			state.equals("exportQuickReports") ||
    			state.equals("exportQRDescriptions") ||
    			state.equals("exportTemplateDescriptions") ||
    			state.equals("exportTabMenu") ) {
    		BufferedWriter out = null;
    		try {
	    		String sqlStr = null;
	    		String fileName = null;
	    		// exportTemplates and exportQuickReports each pick a generator and a download file
	    		// name.
	    		if(state.equals("exportTemplates")){
	    			sqlStr = this.exportTemplatesToSQL();
	    			fileName = "Templates.sql";
	    		} else if( state.equals("exportQuickReports")){
	    			sqlStr = this.exportQRToSQL();
	    			fileName = "QuickReports.sql";
	    		}
		    	// The application/download type together with an attachment disposition makes the
		    	// browser save the script as a file. The writer is flushed and closed in finally,
		    	// and the return skips the list page because the response is already written.
		    	response.setContentType("application/download");
				response.setHeader("Content-Disposition", "attachment; filename=\""+fileName+"\"");
				out = new BufferedWriter( response.getWriter() );
				out.write( sqlStr );
    		} finally {
    			if(out != null ){
    				out.flush();
    				out.close();
    			}
    		}
			return;
    	}
    	List templates = ReportTemplateMetaData.getAllTemplates( false );
    	
    	request.setAttribute( "templates", templates );
    	ProfilerProperties props = ProfilerProperties.getInstance();
    	String dbHost = props.getDBHost();
    	String dbName = props.getDBName();
    	// The configured database name can carry connection options after "?". For example,
    	// "profiler?x=1" becomes "profiler" before host and name are passed to the list page as
    	// query parameters.
    	if( dbName.indexOf("?") > -1 ){
    		dbName = dbName.substring(0, dbName.indexOf("?"));
    	}
    	String url = "/jsp/TemplateList.jsp?dbHost="+dbHost+"&dbName="+dbName;
	    ServletContext context  = getServletContext();
	    RequestDispatcher rd = context.getRequestDispatcher( url );
	    rd.forward( request, response );
    }

    /**
     * GET and POST both go through handleRequest. The checked SQL and upload exceptions are
     * wrapped in ServletException because these overrides may only throw ServletException and
     * IOException.
     */
    protected void doGet( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
    	try {
			handleRequest( request, response );
		} catch (SQLException e) {
			throw new ServletException( e );
		} catch (FileUploadException e) {
			throw new ServletException( e );
		}	
    }
    

    protected void doPost( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
    	try {
			handleRequest( request, response );
		} catch (SQLException e) {
			throw new ServletException( e );
		} catch (FileUploadException e) {
			throw new ServletException( e );
		}	
    }
    


    /**
     * Returns a table's column names in table order. The query reads at most one row, but the
     * names come from ResultSetMetaData, so an empty table still yields its columns. The pattern
     * accepts names like "db.table" and rejects anything with spaces or quotes.
     */
    public List getFieldsForTable( String table ){
    	// The table name is concatenated into the query, so only plain identifiers are accepted
    	if( table == null || !table.matches("[A-Za-z0-9_$.]+") ){
    		throw new IllegalArgumentException("Invalid table name: " + table);
    	}
    	String queryString = "select * from "+table+" limit 1";
    	// JdbcTemplate gets and releases the connection and calls extractData once with the result
    	// set.
    	JdbcTemplate jdbcTemplate  = new JdbcTemplate((DataSource)SpringApplicationContext.getBean("dataSource"));
		return (List)jdbcTemplate.query(queryString, new ResultSetExtractor(){
			public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
				ResultSetMetaData metaData = rs.getMetaData();
				List fields = new ArrayList();
				int cols = metaData.getColumnCount();
				// JDBC column indexes start at 1, hence i + 1.
				for( int i = 0; i < cols; i++ ){
					fields.add( metaData.getColumnName( i + 1) );
				}				
				return fields;
			}
    	});
    	
    }
    

	/**
	 * Lists every table name the connection can see: null catalog and schema with the "%" pattern
	 * match everything, and column 3 of the getTables result is TABLE_NAME. The connection is
	 * closed in finally.
	 */
	private List getTables() throws SQLException {
		Connection con = null;
		List tables = new ArrayList();
		try {
			con = ((DataSource)SpringApplicationContext.getBean("dataSource")).getConnection();
			DatabaseMetaData dmd = con.getMetaData();
			ResultSet rs = dmd.getTables( null, null, "%", null);
			while (rs.next()) {
			      tables.add(rs.getString(3));
			}
		} finally {
			if( con != null )
				con.close();
		}
		return tables;
	}
    
    /**
     * Builds a script that drops and recreates the three template tables and then inserts every
     * row. The template and field inserts have no column list, so each SELECT must list its
     * columns in the same order as its CREATE TABLE: 34 template columns and 23 field columns.
     */
    private String exportTemplatesToSQL() throws SQLException{
    	StringBuffer sqlSb = new StringBuffer();
    	Connection connection = null;
    	try {
	    	connection = ((DataSource)SpringApplicationContext.getBean("dataSource")).getConnection();
	    	
	    	Statement statement = connection.createStatement();
	    	// substring_index(os, ',', 0) is empty, so the substring starts at position 1 and the
	    	// sort key is the first comma-separated OS entry. An OS value of "A,B" sorts as "A",
	    	// then rows sort by Name and TemplateId.
	    	String query = "select OS, Name, TemplateId, Category, RawTable, SummaryTable, Data, Chart, JoinStatement, LoopFor, QueryType, GroupBy, GroupByCurrent, TimeRangeIndexes, ScheduleTimeRangeIndexes, SummaryUnitIndexes, DefaultFieldToChart, DefaultTimeRange, "+
			"QuickReportOptions, DefaultSortBy, filter, deviceType, timeField, display, chartingSeries, numRows, access, currentData, description, hasDataKeys, deviceString, limitRows, sortable, osString from reporter_templates ORDER BY replace(substring(substring_index(os, ',', 1), length(substring_index(os, ',', 1 - 1)) + 1), ',', '') ASC, Name ASC, TemplateId ASC";
	    	
	    	ResultSet results = statement.executeQuery( query );
	    	ResultSetMetaData metaData = results.getMetaData();
	    	int cols = metaData.getColumnCount();//34
	    	
	    	StringBuffer tableCreates = new StringBuffer();
	    	// Because of the drop-then-create statements, running the script replaces all existing
	    	// template definitions instead of merging with them.
	    	tableCreates.append("DROP TABLE IF EXISTS reporter_templates;"+newLine+newLine);
	    	tableCreates.append("CREATE TABLE reporter_templates ("+newLine);
	    	tableCreates.append("   OS                            TEXT NOT NULL,"+newLine);
	    	tableCreates.append("   Name                          VARCHAR(100) NOT NULL,"+newLine);
	    	tableCreates.append("   TemplateId                    INT NOT NULL,"+newLine);
	    	tableCreates.append("   Category                      VARCHAR(100) NOT NULL,"+newLine);
	    	tableCreates.append("   RawTable                      TEXT NOT NULL,"+newLine);
	    	tableCreates.append("   SummaryTable                  TEXT NOT NULL,"+newLine);
	    	tableCreates.append("   Data                          INT(11) NOT NULL,"+newLine);
	    	tableCreates.append("   Chart                         CHAR(1) NOT NULL,"+newLine);
	    	tableCreates.append("   JoinStatement                 TEXT,"+newLine);
	    	tableCreates.append("   LoopFor                       VARCHAR(100),"+newLine);
	    	tableCreates.append("   QueryType                     INT(11),"+newLine);
	    	tableCreates.append("   GroupBy                       VARCHAR(255),"+newLine);
	    	tableCreates.append("   GroupByCurrent                VARCHAR(255),"+newLine);
	    	tableCreates.append("   TimeRangeIndexes              VARCHAR(100),"+newLine);
	    	tableCreates.append("   ScheduleTimeRangeIndexes      VARCHAR(100),"+newLine);
	    	tableCreates.append("   SummaryUnitIndexes            VARCHAR(100),"+newLine);
	    	tableCreates.append("   DefaultFieldToChart           INT(11),"+newLine);
	    	tableCreates.append("   DefaultTimeRange              INT(11),"+newLine);
	    	tableCreates.append("   QuickReportOptions            VARCHAR(50),"+newLine);
	    	tableCreates.append("   DefaultSortBy                 VARCHAR(150),"+newLine);
	    	tableCreates.append("   filter                        TEXT,"+newLine);
	    	tableCreates.append("   deviceType                    INT,"+newLine);
	    	tableCreates.append("   timeField                     VARCHAR(100) NOT NULL,"+newLine);
	    	tableCreates.append("   display                       TINYINT,"+newLine);
	    	tableCreates.append("   chartingSeries                VARCHAR(200),"+newLine);
	    	tableCreates.append("   numRows                       INT,"+newLine);
	    	tableCreates.append("   access                        TINYINT(1) default 0,"+newLine);
	    	tableCreates.append("   currentData                   TINYINT(1) default 0,"+newLine);
	    	tableCreates.append("   description                   VARCHAR(512) not null default '',"+newLine);
	    	tableCreates.append("   hasDataKeys                   TINYINT,"+newLine);
	    	tableCreates.append("   deviceString                  VARCHAR(100),"+newLine);
	    	tableCreates.append("   limitRows                     TINYINT(1),"+newLine);
	    	tableCreates.append("   sortable                      TINYINT(1),"+newLine);
	    	tableCreates.append("   osString                      VARCHAR(100) not null default '',"+newLine);
	    	tableCreates.append("PRIMARY KEY (TemplateId)"+newLine);
	    	tableCreates.append(") ENGINE=MyISAM;" + newLine);
	    	
	    	tableCreates.append(newLine+"DROP TABLE IF EXISTS reporter_fields;"+newLine+newLine);
	    	tableCreates.append("CREATE TABLE reporter_fields ("+newLine);
	    	tableCreates.append("   FieldId                       INT NOT NULL AUTO_INCREMENT,"+newLine);
	    	tableCreates.append("   TemplateId                    INT NOT NULL,"+newLine);
	    	tableCreates.append("   ActualName                    TEXT,"+newLine);
	    	tableCreates.append("   DisplayName                   VARCHAR(100),"+newLine);
	    	tableCreates.append("   Selected                      CHAR(1),"+newLine);
	    	tableCreates.append("   Units                         VARCHAR(50),"+newLine);
	    	tableCreates.append("   ConversionMethod              INT(11),"+newLine);
	    	tableCreates.append("   DataType                      INT,"+newLine);
	    	tableCreates.append("   Description                   TEXT,"+newLine);
	    	tableCreates.append("   Chartable                     TINYINT(1),"+newLine);
	    	tableCreates.append("   Groupable                     TINYINT(1),"+newLine);
	    	tableCreates.append("   Trendable                     TINYINT(1),"+newLine);
	    	tableCreates.append("   Rulable                       TINYINT(1),"+newLine);
	    	tableCreates.append("   SortOrder                     INT,"+newLine);
	    	tableCreates.append("   SummaryFunction               INT,"+newLine);
	    	tableCreates.append("   SummaryFunctionCurrent        INT,"+newLine);
	    	tableCreates.append("   Forecastable                  TINYINT(1),"+newLine);
	    	tableCreates.append("   CurrentHistoricalType         TINYINT,"+newLine);
	    	tableCreates.append("   RawSummaryType                TINYINT,"+newLine);
	    	tableCreates.append("   DataKeyTypeId                 INT NOT NULL DEFAULT 0,"+newLine);
	    	tableCreates.append("   Access                        TINYINT DEFAULT 0,"+newLine);
	    	tableCreates.append("   AlwaysInclude                 TINYINT DEFAULT 0,"+newLine);
    	    tableCreates.append("   PieChartable                  TINYINT(1),"+newLine);
	    	tableCreates.append("PRIMARY KEY (TemplateId, FieldId)"+newLine);
	    	tableCreates.append(") ENGINE=MyISAM;"+newLine+newLine);
	    	
	    	tableCreates.append(newLine+"DROP TABLE IF EXISTS reporter_templates_to_tables;"+newLine+newLine);
	    	tableCreates.append("CREATE TABLE reporter_templates_to_tables ("+newLine);
	    	tableCreates.append("   TemplateId                    INT NOT NULL,"+newLine);
	    	tableCreates.append("   TableId                       INT NOT NULL,"+newLine);
	    	tableCreates.append("PRIMARY KEY (TemplateId,TableId)"+newLine);
	    	tableCreates.append(") ENGINE=MyISAM;"+newLine+newLine);
	    	sqlSb.append( tableCreates.toString());
	    	
    		StringBuffer sb = new StringBuffer();
        	sb.append("insert into reporter_templates values (");
        	StringBuffer sbData = new StringBuffer();
	    	
        	// Templates
        	String currentOs = "";
	        while( results.next() ) {
	        	
	        	if( !results.getString(1).equals( currentOs ) ){
	        		currentOs = results.getString(1);
	        	}
	        	sbData.setLength(0);
	        	// Template values are trimmed and wrapped in double quotes. A null value is not
	        	// trimmed, and string concatenation writes it as null between the quotes.
	        	sbData.append( "\"" + results.getString(1).trim() + "\"");
	        	for( int k = 2; k <= cols; k++ ){
	        		String value = results.getString( k );
	        		if( value != null )
	        			value = value.trim();
	    			sbData.append( ",\"" + value + "\"" );
	        	}
	        	sbData.append(");"+newLine);
	        	sqlSb.append(sb.toString()+sbData.toString());
	        }
	        
        	// Fields
	    	query = "select t.Os, t.Category, t.Name, f.FieldId, f.TemplateId, f.ActualName, f.DisplayName, f.Selected, f.Units, f.ConversionMethod, f.DataType, f.Description, f.Chartable, f.Groupable, f.Trendable, f.Rulable, f.SortOrder, "+
			"f.SummaryFunction, f.SummaryFunctionCurrent, f.Forecastable, f.CurrentHistoricalType, f.RawSummaryType, f.DataKeyTypeId, f.access, f.alwaysInclude, f.PieChartable from reporter_fields f inner join reporter_templates t on f.templateId = t.templateId ORDER BY replace(substring(substring_index(os, ',', 1), length(substring_index(os, ',', 1 - 1)) + 1), ',', '') ASC, t.Name ASC, f.TemplateId ASC, f.FieldId ASC";
        	sqlSb.append(newLine);
	    	// The first three columns (Os, Category, Name) only feed the comment headers. Insert
	    	// values start at column 4, FieldId, which gives the 23 values reporter_fields
	    	// expects.
	    	results = statement.executeQuery( query );
	    	metaData = results.getMetaData();
	    	cols = metaData.getColumnCount();

	    	sb = new StringBuffer();
        	sb.append("insert into reporter_fields values (");
        	currentOs = "";
        	int currentTempId = -1;
	        while( results.next() ) {
	        	
	        	if( !currentOs.equals( results.getString(1) ) ) {
	        		currentOs = results.getString(1);
	        	}
	        	// Rows are ordered by template, so all of a template's fields are contiguous and a
	        	// "# os - name" comment line is written once before each template's first field.
	        	if( currentTempId != results.getInt(5) ){
	        		currentTempId = results.getInt(5);
	        		sqlSb.append( newLine+newLine + "# " + currentOs + " - " + results.getString(3) + newLine );
	        	}
	        	sbData.setLength(0);
	        	sbData.append( "\'" + results.getString( 4 ).trim() + "\'");
	        	for( int k = 5; k <= cols; k++ ){
	        		String value = results.getString( k );
	        		// Null field values become empty strings. Values starting with CONCAT first
	        		// pass through ReplaceString.replaceString, and every value then passes
	        		// through StringUtils.changeQuote before trimming and single quoting.
	        		if( value == null )
	        			value = "";
	        		if( value.startsWith("CONCAT")){
	        			value = ReplaceString.replaceString( value );
	        		}
	    			sbData.append( ",\'" + StringUtils.changeQuote( value ).trim() + "\'" );
	        	}
	        	sbData.append(");"+newLine);
	        	sqlSb.append(sb.toString()+sbData.toString());
	        }
	        // Templates to Tables
	    	query = "select * from reporter_templates_to_tables ORDER BY TemplateId ASC, TableId ASC";
        	sqlSb.append(newLine);
	    	results = statement.executeQuery( query );
	    	metaData = results.getMetaData();
	    	cols = metaData.getColumnCount();

	    	sb = new StringBuffer();
        	// The mapping-table insert names its columns from the result metadata, so it follows
        	// whatever columns that table has.
        	sb.append("insert into reporter_templates_to_tables (");
        	sb.append( metaData.getColumnName(1));
        	for( int i = 2; i <= cols; i ++ ){
        		sb.append( "," + metaData.getColumnName(i) );
        	}
        	sb.append( ") values (" );
        	StringBuffer tableSb = new StringBuffer();
	        while( results.next() ) {
	        	tableSb.setLength(0);
	        	tableSb.append( "'" + results.getString( 1 ) + "'");
	        	for( int k = 2; k <= cols; k++ ){
	    			tableSb.append( ",'" + StringUtils.changeQuote( results.getString(k)) + "'" );
	        	}
	        	tableSb.append(");"+newLine);
	        	sqlSb.append(sb.toString()+tableSb.toString());
	        }
    	} catch( SQLException sql ){
    		throw sql;
    	} finally {
    		if( connection != null ){
    			connection.close();
    		}
    	}
		return sqlSb.toString();
    }
    
    /**
     * Quick reports are the rows with a negative ReportId. The script first deletes all of them
     * and then reinserts each one with an explicit column list, grouped under a "# os" line
     * whenever the OS changes.
     */
    private String exportQRToSQL() throws SQLException {
    	StringBuffer sqlSb = new StringBuffer();
    	Connection connection = null;
    	try {
	    	connection = ((DataSource)SpringApplicationContext.getBean("dataSource")).getConnection();
	    	
	    	Statement statement = connection.createStatement();
	    	String query = "select ReportId,rr.UserId,rr.ReportPermission,rr.ReportName,rr.TemplateId,rr.SelectedFields,rr.SortBy,rr.filter,rr.GroupByFieldId,rr.numRows,rr.access,rr.TimeZone,rr.description, rr.os from reporter_reports rr where ReportId < 0 ORDER BY os ASC, ReportName ASC, ReportId ASC";
	    	
	    	ResultSet results = statement.executeQuery( query );
	    	ResultSetMetaData metaData = results.getMetaData();
	    	int cols = metaData.getColumnCount();

	    	sqlSb.append("delete from reporter_reports where ReportId < 0;"+newLine+newLine);
	    	StringBuffer sb = new StringBuffer();
        	sb.append("insert into reporter_reports (");
        	sb.append( metaData.getColumnName(1) );
        	for( int i = 2; i <= cols; i++ ){
        		sb.append( "," + metaData.getColumnName(i));
        	}
        	sb.append(") values (");
        	String currentOs = "";
	        while( results.next() ) {
	        	if( !currentOs.equals( results.getString(14))) {
	        		currentOs = results.getString(14);
	        		sqlSb.append( "# " + currentOs + newLine );
	        	}
	        	sqlSb.append(sb.toString());
	        	// ReportId is written unquoted as a number. TimeZone is always written as an empty
	        	// string, and every other value is double-quoted.
	        	sqlSb.append( results.getString(1));
	        	for( int k = 2; k <= cols; k++ ){
	        		if( metaData.getColumnName(k).equals("TimeZone")) {
	        			sqlSb.append(",\"\"");
	        		} else {
	        			sqlSb.append(",\"" + results.getString(k) + "\"");
	        		}
	        	}
	        	sqlSb.append(");"+newLine);
	        }
    	} finally {
    		if( connection != null )
    			connection.close();
    	}
		return sqlSb.toString();
    }
    
	/**
	 * Refuses, returning a message, when a quick report for this template and OS already exists or
	 * when the lookup throws. Otherwise the id is the negated current time in seconds: 5,000,123
	 * ms gives 5000 and then -5000, which falls in the negative range that exportQRToSQL selects.
	 */
	private String generateQuickReport( ReportTemplate template, String os ){
		String errorMsg = "";
		
		try {
			List quickReports = ReporterUtils.getReportsForTemplate( template.getTemplateId(), os, true);
			if( quickReports.size() > 0 ){
				errorMsg = "Quick Report already exists for this Template and OS!";
				return errorMsg;
			}
		} catch( Exception e ){
			errorMsg = "There was an error checking for duplicate Quick Reports!";
			return errorMsg;
		}
		int reportId = (int)(System.currentTimeMillis()/1000);
		reportId = -reportId;
		return generateQuickReport( template, os, reportId);
	}
    
	/**
	 * Deletes any report with this id first, so resetQuickReport replaces the old report under the
	 * same id. If the delete throws DataAccessException, nothing is saved. The new Report takes
	 * its template and OS, gets permission 3 and is saved with 1 as the first argument. Save
	 * failures are logged, and an empty string means success.
	 */
	private String generateQuickReport( ReportTemplate template, String os, int reportId ){
		String errorMsg = "";
		try {
			ReporterMetaData.deleteReport(reportId);
		} catch (DataAccessException e) {
			errorMsg = "There was an error updating the Quick Report!";
			return errorMsg;
		}
        Report report = new Report(template);
		report.setOs(os);
		report.setReportId( reportId );
		report.setReportPermission( 3 );
		try {
			ReporterMetaData.saveReport( 1, report );
		} catch ( Exception e ) {
			errorMsg = "There was a problem saving the report!";
			LOG.error( errorMsg, e );
		}
		return errorMsg;
	}
}
