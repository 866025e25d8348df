/*
 * Serves the module list page, deletes selected modules, and answers two requests with JSON for
 * the filter and agent lists. Every action reads or changes data through the injected
 * modulePushManager. deleteMod rebuilds the page by calling showMainPage, both after deleting and
 * when a non-admin is turned away. loadFilter and loadAgents write a JSON object straight to the
 * response and return null, so no view is rendered.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.profiler.managers.ModulePushManager;
import com.melnoto.security.User;
import com.melnoto.servlets.ServerConstants;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

/**
 * Controller for the module list
 */
public class ModuleListController extends MultiActionController implements ServerConstants {

    private static final Log LOG = LogFactory.getLog("profiler");

    /**
     * Supplies the module list, selected module ids, deletion, filter lists, RM agents and device
     * group policies.
     */
    private ModulePushManager modulePushManager;

    public ModulePushManager getModulePushManager() {
        return modulePushManager;
    }

    public void setModulePushManager(ModulePushManager modulePushManager) {
        this.modulePushManager = modulePushManager;
    }

    /**
     * Has no admin check. A null module list is skipped by the debug log and then passed to the
     * view as is.
     */
    public ModelAndView showMainPage(HttpServletRequest request, HttpServletResponse response) throws ServletException, SQLException {

        if (LOG.isInfoEnabled()) {
            String message = "Inside ModuleListController::showMainPage";
            LOG.info(message);
        }

        ModelAndView mav = new ModelAndView("ModuleList");
        List allModules = modulePushManager.getAllModules();
        if (allModules != null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("ModuleListController::showMainPage allmodules sent to jsp has size " + allModules.size());
            }
        }
        mav.addObject("allModules", allModules);

        return mav;
    }

    /**
     * Requires "sessionCurrentUser" in the session; a non-admin sees the list unchanged.
     */
    public ModelAndView deleteMod(HttpServletRequest request, HttpServletResponse response) throws ServletException, SQLException {
        if (LOG.isInfoEnabled()) {
            String message = "Inside ModuleListController::deleteMod";
            LOG.info(message);
        }

        User currentUser = (User) request.getSession(true).getAttribute("sessionCurrentUser");
        if (currentUser.getIsAdmin() != 1) {
            LOG.error("Not enough rights to delete a module");
            return showMainPage(request, response);
        }

        // ModuleId repeats once for each selected module and is null when none was chosen. The
        // array is handed to getSelModulesList together with an empty list.
        String[] moduleId = request.getParameterValues("ModuleId");
        if (LOG.isDebugEnabled()) {
            LOG.debug("ModuleListController::deleteMod moduleId is " + moduleId);
        }
        List moduleList = new ArrayList();
        List selModules = modulePushManager.getSelModulesList(moduleId, moduleList);

        for (Iterator iter = selModules.iterator(); iter.hasNext();) {
            String str = (String) iter.next();
            // Each selected entry must be a decimal integer string. Otherwise Integer.parseInt
            // throws NumberFormatException and stops the loop, with the earlier modules already
            // deleted.
            modulePushManager.deleteModule(Integer.parseInt(str));
        }

        return showMainPage(request, response);
    }

    /**
     * Writes {"filterList": [...]} for the grouping named by grpDevicesBy.
     */
    public ModelAndView loadFilter(HttpServletRequest request, HttpServletResponse response) throws IOException {
        if (LOG.isInfoEnabled()) {
            String message = "Inside ModuleListController::loadFilter";
            LOG.info(message);
        }

        String grpDevicesBy = request.getParameter("grpDevicesBy");

        List filterList = modulePushManager.loadFilterList(grpDevicesBy);
        Map map = new HashMap();
        map.put("filterList", filterList);
        JSONObject jsonObject = JSONObject.fromObject(map);

        PrintWriter writer = response.getWriter();
        response.setContentType("text/txt");

        try {
            writer.print(jsonObject.toString());
            writer.flush();
        } finally {
            // Closing in finally ends the response even when printing fails.
            writer.close();
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Added filter list");
        }

        // Returning null tells Spring the response has already been written.
        return null;
    }

    public ModelAndView loadAgents(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String grpDevicesBy = request.getParameter("grpDevicesBy");
        String filter = request.getParameter("filter");

        List agentList = new ArrayList();

        if (LOG.isInfoEnabled()) {
            String message = "Inside ModuleListController::loadAgents and grpDevicesBy: " + grpDevicesBy + " filter: " + filter;
            LOG.info(message);
        }

        // A missing filter, or "All" in any letter case and with surrounding spaces, returns every
        // RM agent. Any other value, for example "Finance", fetches policies for that filter under
        // grpDevicesBy.
        if (filter == null || filter.trim().equalsIgnoreCase("All")) {
            agentList = modulePushManager.getRmAgents();
        } else {
            agentList = modulePushManager.getDevGrpPolicies(grpDevicesBy, filter);
        }

        Map map = new HashMap();
        map.put("agentList", agentList);
        JSONObject jsonObject = JSONObject.fromObject(map);

        PrintWriter writer = response.getWriter();
        response.setContentType("text/txt");

        try {
            writer.print(jsonObject.toString());
            writer.flush();
        } finally {
            writer.close();
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Added agent list");
        }

        // As in loadFilter, null means the JSON already written is the whole response.
        return null;
    }
}
