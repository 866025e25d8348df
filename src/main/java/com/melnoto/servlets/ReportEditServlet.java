package com.melnoto.servlets;

import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.Field;
import com.melnoto.domain.FieldMetaData;
import com.melnoto.domain.FilterElement;
import com.melnoto.domain.OrderedField;
import com.melnoto.domain.Report;
import com.melnoto.domain.ReportTemplate;
import com.melnoto.domain.ReportTemplateMetaData;
import com.melnoto.domain.ReportTemplates;
import com.melnoto.domain.reporter.ReporterMetaData;
import com.melnoto.domain.reporter.ReporterUtils;
import com.melnoto.security.User;
import com.melnoto.utils.AgentTypeConstants;
import com.melnoto.utils.ReplaceString;
import com.melnoto.utils.TekTimeZone;
import com.melnoto.utils.TimeUtils;
import com.melnoto.utils.license.LicenseUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportEditServlet extends AbstractProfilerServlet implements
    ServerConstants {
    private static final Log	LOG	= LogFactory.getLog("profiler");

    private static final long	serialVersionUID	= 1L;

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.melnoto.servlets.AbstractProfilerServlet#handleRequest(javax.servlet
     * .http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public void handleRequest(HttpServletRequest request,
	    HttpServletResponse response) throws ServletException, IOException,
	    SQLException {
	String reportListAction = getStringParam(
		request.getParameter("actionName"), "listReports");

	// if 0 then on choose template page (new only, not editing)
	// if 1 then on choose Fields page (new or editing)
	// if 2 then on the choose filters/sort/save page (new or editing)
	int defaultEditReportState = 0;
	if (reportListAction.equals("editReport"))
	    defaultEditReportState = 1;

	int editReportState = getIntParam(
		request.getParameter("editReportState"),
		defaultEditReportState);

	if (reportListAction.equals("listReports")) {
	    // user does not want to continue making the report
	    // remove attribute from session
	    HttpSession session = request.getSession();
	    String timeStamp = request.getParameter("timeStamp");
	    if (timeStamp != null)
		session.removeAttribute(timeStamp);

	    String url = "/ReportList.do?actionName=listReports";
	    ServletContext context = getServletContext();
	    RequestDispatcher rd = context.getRequestDispatcher(url);
	    rd.forward(request, response);
	    return;
	} else if (reportListAction.equals("createNewReport")
		&& editReportState == 0) {

	    HttpSession session = request.getSession(true);
	    User currentUser = (User) session
		    .getAttribute("sessionCurrentUser");

	    // call get OS list
	    // this list gets filtered by the user's credentials
	    List osList = DeviceMetaData.getOsListForUser(currentUser
		    .getUserId(), false);

	    // default report OS when none is passed in
	    String defaultOs = "Enterprise";

	    String reportListOs = getStringParam(request
		    .getParameter("reportListOs"), defaultOs);
	    reportListOs = ReplaceString.replaceSpclSQLChars(reportListOs);
	    request.setAttribute("osList", osList);
	    String selectedOs = "";

	    // also grab the selectedOS from
	    // the .jsp page - if there
	    selectedOs = getStringParam(request.getParameter("selectedOS"),
	    reportListOs);
	    String originalOs = selectedOs;
	    if (AgentTypeConstants.XIOTECH_MAG3D_3100.equals(selectedOs)) {
	    	selectedOs = "Magnitude 3D 3000";
	    }
        if (AgentTypeConstants.XIOTECH_MAG3D_4000.equals(selectedOs)) {
            selectedOs = AgentTypeConstants.XIOTECH_MAG750;
        }
	    if (selectedOs.equals("All"))
		selectedOs = "Enterprise";

	    List templates = ReportTemplateMetaData.getTemplates(selectedOs);

	    request.setAttribute("templates", templates);

		// Checking if the backup and virtualization licenses are present
		boolean isBackupLicensed = LicenseUtils.getInstance().isBackupLicensePresent();
		boolean isVirtualizationLicensePresent = LicenseUtils.getInstance().isVirtualizationLicensePresent();

		Set<String> categorySet = new TreeSet<String>();
        
        if (templates != null && templates.size() > 0) {
        	Iterator iter = templates.iterator();
        	while (iter.hasNext()) {
        		ReportTemplate temp = (ReportTemplate)iter.next();
        		if (temp.getCategory().toLowerCase().startsWith("backup") && !isBackupLicensed) {
        			
        			//Ignoring the backup categories if the license is not present
        			continue;
        		}
        		//Removing the virtualization templates if the license is not present
        		else if ( (ReportTemplates.isLunMetricsPerVm(temp.getTemplateId()) ||
        			ReportTemplates.isVmDiskMetricsPerLun(temp.getTemplateId()) ||
        			ReportTemplates.isESXLogicalMappingForUDLG(temp.getTemplateId()) ||
        			ReportTemplates.isRDMMappingForUDLG(temp.getTemplateId()) ||
        			ReportTemplates.isVmwareToAgentMapping(temp.getTemplateId()) ||
        			ReportTemplates.isEsxMappingForArrays(temp.getTemplateId()) )
        			&& !isVirtualizationLicensePresent) {
        			iter.remove();
        			continue;
        		}
        		
        		categorySet.add(temp.getCategory());
        	}
        }
        
        request.setAttribute("categories", new ArrayList(categorySet));

	    // throw user over to the select Template page
	    String url = "/jsp/ReportEditChooseTemplate.jsp?selectedOS="
		    + originalOs;

	    ServletContext context = getServletContext();
	    RequestDispatcher rd = context.getRequestDispatcher(url);
	    rd.forward(request, response);
	    return;

	} else if (reportListAction.equals("editReport")
		|| reportListAction.equals("createNewReport")) {

	    HttpSession session = request.getSession();
	    String timeStamp = getStringParam(request
		    .getParameter("timeStamp"),
		    System.currentTimeMillis() + "");
	    Report report = (Report) session.getAttribute(timeStamp);

	    // do not try and get the object if it is stored in the session
	    if (report == null) {

		if (reportListAction.equals("editReport")) {
		    // get report from report list (not started yet report per
		    // se)
		    report = ReporterUtils.getReport(Integer.parseInt(request
			    .getParameter("reportId")));

		    // add report to session keyed by the timestamp
		    session.setAttribute(timeStamp, report);

		} else if (reportListAction.equals("createNewReport")) {
		    // get report from the template
		    int templateId = getIntParam(request
			    .getParameter("templateId"), 0);
		    ReportTemplate template = ReportTemplateMetaData
			    .getTemplate(templateId);

		    if (template == null) {
			String url = "/ReportList.do?actionName=listReports";
			ServletContext context = getServletContext();
			RequestDispatcher rd = context
				.getRequestDispatcher(url);
			rd.forward(request, response);
			return;
		    }

		    report = new Report(template);
		    User currentUser = (User) session
			    .getAttribute("sessionCurrentUser");
		    report.setUserId(currentUser.getUserId());
		    report.setOs(request.getParameter("selectedOS"));
		    session.setAttribute(timeStamp, report);
		}
	    }

	    // at this step - we have a report object
	    // it may just have a report template and nothing more
	    // so just send the user over the choose fields page
	    // build the page with just the relevant template fields
	    if (editReportState == 1) {
		String url = "/jsp/ReportEditChooseFields.jsp?timeStamp="
			+ timeStamp;

		ServletContext context = getServletContext();
		RequestDispatcher rd = context.getRequestDispatcher(url);
		rd.forward(request, response);
		return;
	    }

	    // at this step - we have a report object
	    // set the chosen fields and now choose filters
	    else if (editReportState == 2) {

		// grab the selected fields from the form
		// the first time through it will just be fields in the
		// template
		// but over time it may be more or less fields
		String[] selectedFieldsStr = request
			.getParameterValues("selectedFields");

		// clear the fields list and then re-add them
		report.clearFields();
		report.addFields(selectedFieldsStr);

		List timeZones = TimeUtils.getTimeZoneList();
		request.setAttribute("timeZoneList", timeZones);

		// and now choose Filter page
		// build the page with just the relevant template fields
		String url = "/jsp/ReportEditChooseFilters.jsp";

		ServletContext context = getServletContext();
		RequestDispatcher rd = context.getRequestDispatcher(url);
		rd.forward(request, response);
		return;
	    }

	    // at this step - we have a report object
	    // it has a template id and a fields list
	    // need to clear the filters before setting the new ones
	    else if (editReportState == 3 || editReportState == 4) {

		// grab the selected sortBys from the form
		String sortBys[] = request.getParameterValues("sortBys");
		if (sortBys == null || sortBys.length == 0) {
		    // we may need to clear the sort bys if they unselected
		    // all
		    report.clearOrderBys();
		} else {
		    // clear the orderByFields list and re-add them
		    report.clearOrderBys();
		    for (int i = 0; i < sortBys.length; i++) {
			// also need to grab the sortBy field from the template
			// and set it on the orderByField
			StringTokenizer st = new StringTokenizer(sortBys[i],
				" ");

			String fieldIdStr = st.nextToken();
			Field field = FieldMetaData.getField(report
				.getTemplateId(), Integer.parseInt(fieldIdStr));
			String orderBy = st.nextToken();

			report.addOrderBy(new OrderedField(field.getFieldId(),
				field.getActualName(), field.getDisplayName(),
				orderBy));
		    }
		}

		// grab the selected filters from the form
		List filterElements = new ArrayList();
		String filters[] = request.getParameterValues("filters");
		if (filters == null || filters.length == 0) {
		    // we may need to clear the filters if they unselected all
		    // filters
		    report.clearFilters();
		} else {
		    // clear the filters list and re-add them
		    report.clearFilters();

		    FilterElement fe = null;

		    String filterStr = "";

		    for (int i = 0; i < filters.length; i++) {
			filterStr = filterStr + " " + filters[i];
		    }

		    // now re-pad out the filter string
		    filterStr = filterStr.replaceAll("_",
			    "<<UNDERSCORE>>");
		    filterStr = filterStr.trim();

		    filterStr = filterStr.replaceAll(" ", "_");

		    if (!filterStr.startsWith("AND") && !filterStr.startsWith("OR")) {
			filterStr = "AND_" + filterStr;
		    }
		    filterStr = filterStr.replaceAll("<<SPACE>>", " ");

		    filterElements = ReporterUtils.decodeFilterString(
			    filterStr, report.getTemplateId());

		    Iterator fIter = filterElements.iterator();
		    while (fIter.hasNext()) {
			fe = (FilterElement) fIter.next();

			report.addFilter(fe);
		    }
		}

		// grab the selected number of rows from the form
		// if there is none then set the template default

		if (request.getParameterValues("reportRows") == null ||
			request.getParameterValues("reportRows").length == 0 ||
			request.getParameterValues("reportRows")[0] == null) {
		    report.setNumRows(AbstractProfilerServlet.getIntParam(
			    "reportRows", report.getTemplate().getNumRows()));
		} else {
		    String selectedNumRows = request
			    .getParameterValues("reportRows")[0];
		    try {
			report.setNumRows(Integer.parseInt(selectedNumRows));
		    } catch (NumberFormatException nfe) {
			report
				.setNumRows(AbstractProfilerServlet
					.getIntParam("reportRows", report
						.getTemplate().getNumRows()));
		    }
		}

		TekTimeZone timeZone = TimeUtils.getTekTimeZone(request
			.getParameter("selectedTimeZone"));
		report.setTimeZone(timeZone);

		// set some additional report params

		int repPer = Integer.parseInt(request
			.getParameter("ReportPermission"));
		report.setReportPermission(repPer);

		String repName = request.getParameter("reportName");
		if (repName == null) {
		    repName = "Report Name";
		}
		String saveAsNew = request.getParameter("saveAsNew");
		if (saveAsNew == null) {
		    saveAsNew = "false";
		} else if (saveAsNew.equals("true")) {
		    report.setReportId(0);
		}
		report.setReportName(repName);
		String repDesc = request.getParameter("description");
		if (repDesc == null)
		    repDesc = "Report Description";

		report.setDescription(repDesc.trim());

		boolean isDup = ReporterMetaData
			.isReportNameDuplicate(report);

		if (isDup) {
		    // add report to session with timeStamp
		    session.setAttribute(timeStamp, report);

		    request.setAttribute("errorMsg",
			    "Report Name '" + report.getReportName()
				    + "' is already in use for this OS!");

		    List timeZones = TimeUtils.getTimeZoneList();
		    request.setAttribute("timeZoneList", timeZones);

		    // and now choose Filter page
		    // build the page with just the relevant template fields
		    String url = "/jsp/ReportEditChooseFilters.jsp";

		    ServletContext context = getServletContext();
		    RequestDispatcher rd = context
			    .getRequestDispatcher(url);
		    rd.forward(request, response);
		    return;
		}

		int repId = 0;
		if (saveAsNew.equals("false")) {
		    ReporterMetaData.updateReport(report);
		    repId = report.getReportId();
		} else {
		    User currentUser = (User) session
			    .getAttribute("sessionCurrentUser");
		    repId = ReporterMetaData.saveReport(currentUser
			    .getUserId(), report);
		}

		session.removeAttribute(timeStamp);

		String url = "/ReportList.do?actionName=listReports";
		if (editReportState == 4 && repId != 0)
		    url = "/RunReportServlet?reportId=" + repId;

		ServletContext context = getServletContext();
		RequestDispatcher rd = context.getRequestDispatcher(url);
		rd.forward(request, response);
		return;
	    }
	}
    }
}
