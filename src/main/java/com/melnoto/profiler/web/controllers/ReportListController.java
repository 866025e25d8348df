/*
 * Lists report definitions and routes report actions. listReports chooses my, shared or quick
 * reports by the reportListState parameter, filters them by an OS name and passes them with layout
 * values to the ReportList view. deleteReport deletes and then lists again; the create, edit,
 * schedule and run actions forward to other servlets with fixed parameters; toggleFavorite flips a
 * favourite flag without rendering a view. userManager and links must be set before these actions
 * are used.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.dataaccess.ProfilerProperties;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.reporter.ReporterMetaData;
import com.melnoto.profiler.managers.UserManager;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.security.User;
import com.melnoto.servlets.AbstractProfilerServlet;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.AgentTypeConstants;
import com.melnoto.utils.ReplaceString;
import com.melnoto.utils.TekUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class ReportListController extends MultiActionController implements ServerConstants {
	private static final Log LOG = LogFactory.getLog("profiler");
	
	private UserManager userManager;
	/**
	 * Link map; listReports reads only its DEPRECATED_URL entry.
	 */
	private Map<String, String> links;

	public UserManager getUserManager() { return userManager; }
	public void setUserManager(UserManager userManager) { this.userManager = userManager; }
	
	public Map<String, String> getLinks() { return links; }
  public void setLinks(Map<String, String> links) { this.links = links; }

  /**------------------------------------------------------ public methods and actions ------------------------------------------------------*/
	
  public ModelAndView listReports(final HttpServletRequest req, final HttpServletResponse res) throws Exception {
    // List states: 0 = my reports, 1 = shared reports, 2 = quick reports
    int reportListState = AbstractProfilerServlet.getIntParam(req.getParameter("reportListState"), 2); //$NON-NLS-1$
    // Without a state parameter the state is 2, so quick reports filtered by "Enterprise" are
    // shown; the other states default to "All".
    String defaultOs = "All"; //$NON-NLS-1$
    if (reportListState == 2) {
      defaultOs = "Enterprise";//$NON-NLS-1$
    }
    String reortListOSFromRequest = req.getParameter("reportListOs");/*$NON-NLS-1$*/
    // The OS name passes through replaceSpclSQLChars before getStringParam applies the default.
    reortListOSFromRequest = ReplaceString.replaceSpclSQLChars(reortListOSFromRequest);
    String reportListOs = AbstractProfilerServlet.getStringParam(reortListOSFromRequest, defaultOs);
    
    List reports = new ArrayList();
    HttpSession session = req.getSession(true);
    User currentUser  = (User)session.getAttribute("sessionCurrentUser");
    int currentUserId = currentUser.getUserId();
    
    //Magnitude 3D 3100/4000 and Emprise 7000 are looked up under other OS names and mapped back afterwards
    boolean magOsSwitchFlag = false;
    // The flag, not the name alone, drives the reverse mapping below, so a request that names a
    // lookup OS directly is shown under that name.
    if(reportListOs.equals (AgentTypeConstants.XIOTECH_MAG3D_3100)){
      reportListOs = "Magnitude 3D 3000";//$NON-NLS-1$
      magOsSwitchFlag=true;
    }
    if (reportListOs.equals (AgentTypeConstants.XIOTECH_MAG3D_4000) ) {
      reportListOs = AgentTypeConstants.XIOTECH_MAG750;
      magOsSwitchFlag=true;
    }
    
    if(reportListOs.equals(AgentTypeConstants.XIOTECH_EMPRISE_7000)){
      reportListOs = AgentTypeConstants.XIOTECH_EMPRISE;
      magOsSwitchFlag=true;
    }
    
    // The OS list for the view is fetched by the current user id, independently of the chosen
    // state.
    List osList = DeviceMetaData.getOsListForUser(currentUserId, true);
    Boolean onlyShowFavorites = new Boolean(false);
    // Any value of showOnlyFavorites, even an empty one, turns the filter on; only its absence
    // leaves it off.
    if (req.getParameter("showOnlyFavorites") != null) { onlyShowFavorites = new Boolean(true); } //$NON-NLS-1$
    
    String reportLevel = "userReports";//$NON-NLS-1$
    // A state other than 0, 1 or 2 leaves reports empty and reportLevel at "userReports".
    if (reportListState == 2) {
      if(LOG.isDebugEnabled()) LOG.debug("Getting all quick reports.");//$NON-NLS-1$
      reports = ReporterMetaData.getAllQuickReportDefinitions(reportListOs, currentUserId, onlyShowFavorites);
      reportLevel = "quickReports";//$NON-NLS-1$
    } else if (reportListState == 1) {
      List userGroups = SecurityMetaData.getGroups(currentUserId);
      if(LOG.isDebugEnabled()) LOG.debug("Getting all shared reports."); //$NON-NLS-1$
      // Shared reports also depend on the user's groups and root-admin status.
      reports = ReporterMetaData.getAllSharedReports(currentUserId, userGroups, currentUser.isRootAdmin(), reportListOs, onlyShowFavorites);
      reportLevel = "sharedReports";//$NON-NLS-1$
    } else if (reportListState == 0) {
      if(LOG.isDebugEnabled()) LOG.debug("Getting all My Reports.");//$NON-NLS-1$
      reports = ReporterMetaData.getAllUserReportDefinitions(currentUserId, reportListOs, onlyShowFavorites);
      reportLevel = "myReports";//$NON-NLS-1$
    }
    
    // Restores the name the user asked for, so the view shows it instead of the lookup name.
    if(magOsSwitchFlag && reportListOs.equals("Magnitude 3D 3000")){
      reportListOs = AgentTypeConstants.XIOTECH_MAG3D_3100;
    }
    if(magOsSwitchFlag && reportListOs.equals(AgentTypeConstants.XIOTECH_MAG750)){
      reportListOs = AgentTypeConstants.XIOTECH_MAG3D_4000;
    }
    if(magOsSwitchFlag && reportListOs.equals(AgentTypeConstants.XIOTECH_EMPRISE)){
      reportListOs = AgentTypeConstants.XIOTECH_EMPRISE_7000;
    }
    
    // Column count: 7 for my reports and for a root admin's shared reports, 5 for other users'
    // shared reports and for quick reports, and back to 7 for quick reports when editing them is
    // enabled.
    int colSpan = 7;
    if (reportListState == 2 || (!currentUser.isRootAdmin() && reportListState == 1) ) {
      colSpan = 5;
    }
    
    ProfilerProperties properties = ProfilerProperties.getInstance();
    if(reportListState == 2 && properties.isEditQuickReports()) {
    	colSpan = 7;
    }
    
    // links must be set or this throws; a map without the key yields null.
    String deprecatedKBLink = links.get("DEPRECATED_URL");
    ModelAndView mav = new ModelAndView("ReportList"); //$NON-NLS-1$
    mav.addObject("reportList", reports);//$NON-NLS-1$
    mav.addObject("osList", osList); //$NON-NLS-1$
    mav.addObject("reportListOs", reportListOs); //$NON-NLS-1$
    mav.addObject("reportListState", new Integer(reportListState) ); //$NON-NLS-1$
    mav.addObject("reportLevel", reportLevel); //$NON-NLS-1$
    mav.addObject("colSpan", new Integer(colSpan)); //$NON-NLS-1$
    mav.addObject("onlyShowFavorites", onlyShowFavorites); //$NON-NLS-1$
    mav.addObject("deprecatedKBLink", deprecatedKBLink);
    return mav; 
  }	

	public ModelAndView createNewReport(final HttpServletRequest req, final HttpServletResponse res) throws Exception {
	  // Forwards to the edit servlet with editReportState 0; editReport uses 1 for the same
	  // target.
	  TekUrl url = new TekUrl("/ReportEditServlet"); //$NON-NLS-1$
	  url.addParam("editReportState", 0); //$NON-NLS-1$
		return new ModelAndView("forward:" + url.getUrl());
	}

	public ModelAndView deleteReport(final HttpServletRequest req, final HttpServletResponse res) throws Exception {
	  // A missing reportId defaults to 0; after deletion the list is rebuilt from the same request
	  // parameters.
	  ReporterMetaData.deleteReport(AbstractProfilerServlet.getIntParam(req.getParameter("reportId"), 0)); //$NON-NLS-1$
	  return listReports(req, res);
	}

	public ModelAndView editReport(final HttpServletRequest req, final HttpServletResponse res) {
    TekUrl url = new TekUrl("/ReportEditServlet"); //$NON-NLS-1$
	  url.addParam("editReportState", 1); //$NON-NLS-1$
		return new ModelAndView("forward:" + url.getUrl());
	}

	public ModelAndView scheduleReport(final HttpServletRequest req, final HttpServletResponse res) {
	  TekUrl url = new TekUrl("/ScheduleReportServlet");	 //$NON-NLS-1$
	  url.addParam("scheduleState", "chooseScheduleForReport"); //$NON-NLS-1$
	  url.addParam("schedulePath", "schedulePathReport"); //$NON-NLS-1$
		return new ModelAndView("forward:" + url.getUrl());
	}

	public ModelAndView runReport(final HttpServletRequest req, final HttpServletResponse res) {
		// The forward passes the request unchanged, so its parameters reach the run servlet as
		// sent.
		return new ModelAndView("forward:/RunReportServlet");
	}

  public ModelAndView toggleFavorite(final HttpServletRequest request, final HttpServletResponse response) { 
  	// No default here: a missing reportId makes parseInt throw NumberFormatException.
  	int reportId = Integer.parseInt(request.getParameter("reportId")); //$NON-NLS-1$
		User currentUser = (User)request.getSession().getAttribute("sessionCurrentUser");

		if(LOG.isInfoEnabled()){
			LOG.info("Toggle user favorite. userId=" + currentUser.getUserId() + "; reportId=" + reportId); //$NON-NLS-1$ //$NON-NLS-2$
		}
		userManager.toggleFavoriteReport(currentUser.getUserId(), reportId);
		// Null means Spring renders no view, so the response is left empty.
		return null;
  }
}
