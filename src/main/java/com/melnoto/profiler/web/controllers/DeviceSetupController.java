/*
 * Handles the device setup pages as one multi-action controller: each public method takes the
 * request and response, calls DeviceSetupManager, and returns a named view with the data it needs.
 * The list, delete, edit and agent mapping actions render DeviceSetup, DeviceParamMapping or
 * AgentMapping. Saving an agent mapping stores each submitted column and then rebuilds the mapping
 * page through agentMap. importSetup runs uploaded lines as SQL only for a user whose admin flag
 * is 1. exportSetup streams the manager's SQL export as a file download and returns null because
 * the response is already written.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.domain.ReportTemplateMetaData;
import com.melnoto.profiler.managers.DeviceSetupManager;
import com.melnoto.security.User;
import com.melnoto.servlets.ServerConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

/**
 * <p> DeviceSetupController.java </p>
 */

public class DeviceSetupController extends MultiActionController implements ServerConstants {

	private static final Log LOG = LogFactory.getLog("profiler");
	private DeviceSetupManager deviceSetupManager;
	
	public DeviceSetupController() {
		super();
	}
	
	public DeviceSetupManager getDeviceSetupManager() {
		return deviceSetupManager;
	}

	public void setDeviceSetupManager(DeviceSetupManager deviceSetupManager) {
		this.deviceSetupManager = deviceSetupManager;
	}
	
	public ModelAndView loadDeviceSetup(HttpServletRequest request,
			HttpServletResponse response)
	throws ServletException, SQLException {
		ModelAndView mav = new ModelAndView("DeviceSetup");
		mav.addObject("paramList", deviceSetupManager.getAllParameter());
		return mav;
	}

	public ModelAndView deleteParam(HttpServletRequest request,
			HttpServletResponse response)
	throws ServletException, SQLException {
		ModelAndView mav = new ModelAndView("DeviceSetup");
		String dsIndex = request.getParameter("dsIndex");
		// A missing or non-numeric dsIndex makes new Integer throw NumberFormatException before
		// anything is deleted; after a delete the list is reloaded so the page shows the remaining
		// parameters.
		deviceSetupManager.deleteParameter(new Integer(dsIndex));
		mav.addObject("paramList", deviceSetupManager.getAllParameter());
		return mav;
	}

	public ModelAndView editParam(HttpServletRequest request,
			HttpServletResponse response)
	throws ServletException, SQLException {
		ModelAndView mav = new ModelAndView("DeviceParamMapping");
		String dsIndex = request.getParameter("dsIndex");
		// Loads the setup for dsIndex together with the same static options bean the form
		// controller uses; dsIndex must be numeric here too.
		mav.addObject("setupParam", deviceSetupManager.getParameter(new Integer(dsIndex)));
		mav.addObject("deviceSetupStaticOption", getApplicationContext().getBean("deviceSetupStaticOption"));
		return mav;
	}
	
	public ModelAndView agentMap(HttpServletRequest request,
			HttpServletResponse response)
	throws ServletException, SQLException {
		// Agent 103 is used when agentSelect is absent or empty; any other value must parse as an
		// integer or the request fails.
		Integer agentId = new Integer(103);
		String agentIdStr = request.getParameter("agentSelect");
		if(agentIdStr!=null && agentIdStr.length()> 0){
			agentId = new Integer(agentIdStr);
		}
		ModelAndView mav = new ModelAndView("AgentMapping");
		mav.addObject("paramList", deviceSetupManager.getAllParameter());
		// Defaults, options and the parameter map are fetched for the one selected agent, while
		// the parameter and agent lists cover all agents.
		mav.addObject("agentDefaultValue", deviceSetupManager.getAllAgentDefaultValues(agentId));
		mav.addObject("agentOptionValue", deviceSetupManager.getAllAgentOptions(agentId));
		mav.addObject("agentParamMap", deviceSetupManager.getAllAgentParam(agentId));
		mav.addObject("agentList", deviceSetupManager.getAllAgents());
		mav.addObject("correlationList", getApplicationContext().getBean("correlationList"));
		// The chosen id goes back as a string under selectAgent, including when the default was
		// used.
		mav.addObject("selectAgent", agentId.toString());
		return mav;
	}
	
	public ModelAndView saveAgentMapping(HttpServletRequest request,
			HttpServletResponse response)
	throws ServletException, SQLException {
			String agentIdStr = request.getParameter("agentSelect");
			String[] param = request.getParameterValues("paramSelect");
			String[] alias = request.getParameterValues("alias");
			String[] options = request.getParameterValues("optionSelect");
			String[] duplicate = request.getParameterValues("duplicateSelect");
			String[] correlation = request.getParameterValues("correlationSelect");
			// Each submitted column is written under its own table code: 1 for optionSelect, 2 for
			// alias, 3 for duplicateSelect and 4 for correlationSelect, all for the same agent.
			// agentSelect must be present and numeric, since it is parsed for every update.
			deviceSetupManager.updateOptionTable(1, Integer.parseInt(agentIdStr), options);
			deviceSetupManager.updateOptionTable(2, Integer.parseInt(agentIdStr), alias);
			deviceSetupManager.updateOptionTable(3, Integer.parseInt(agentIdStr), duplicate);
			deviceSetupManager.updateOptionTable(4, Integer.parseInt(agentIdStr), correlation);
			// The parameter selection is saved last, then agentMap rereads everything for the same
			// agentSelect, so the page shows what was stored.
			deviceSetupManager.updateAgentParamMap(Integer.parseInt(agentIdStr), param);
			return agentMap(request, response);
	}
	
	 /**
     * <p>
     * Reads the uploaded files from the multipart request and executes each of their lines
     * as a batch of SQL statements; only a root administrator may.
     * </p>
     *
     * @param request the servlet request object
     * @param response   the servlet response object
     * @return model object.
     */
    @SuppressWarnings("unchecked")
	public ModelAndView importSetup(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, FileUploadException {

        // A user whose isAdmin value is not 1 gets the plain device setup list back and no
        // uploaded file is read.
        if (((User) request.getSession().getAttribute("sessionCurrentUser")).getIsAdmin() != 1) {
            LOG.error("Not enough rights to import the device setup");
            return new ModelAndView("DeviceSetup", "paramList", deviceSetupManager.getAllParameter());
        }

        // get the file from the request. It is stored as a multipart mime file.
        Iterator iter =  ((MultipartHttpServletRequest)request).getFileNames();

        while(iter.hasNext()) {
            String fileName = (String)iter.next();
            if(LOG.isDebugEnabled()) {
                LOG.debug("Processing file: " + fileName);
            }

            // read the file line by line
            BufferedReader in = null;

            List sqlStmts = null;
            try {
                MultipartFile file = ((MultipartHttpServletRequest)request).getFile(fileName);
                in = new BufferedReader(
                        new InputStreamReader(
                                file.getInputStream()));

                sqlStmts = new ArrayList();
                String str = null;
                // Every line of a file becomes one statement, in file order, with no splitting on
                // semicolons; empty lines are kept as entries.
                while((str = in.readLine()) != null) {
                    sqlStmts.add(str);
                }
            } finally {
                // The reader is closed even when reading throws; in that case the exception leaves
                // the method before this file's batch runs.
                if(in != null) {
                    in.close();
                }
            }
            // Each uploaded file runs as its own batch, in the order the request lists the file
            // names, so earlier files are already executed if a later one fails.
            ReportTemplateMetaData.executeBatchSql(sqlStmts);
        }

        ModelAndView mav = new ModelAndView("DeviceSetup");
        mav.addObject("paramList", deviceSetupManager.getAllParameter());
        return mav;
    }

    /**
     * Exports the device configuration as an SQL file and downloads it to the browser.
     *
     * @param req the servlet request object
     * @param res the servlet response object
     * @return null as the response is written directly to the client
     */
    public ModelAndView exportSetup(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException, SQLException{

        String sqlStr = deviceSetupManager.exportDeviceConfigToSQL();

        // The content type and attachment header are set before the writer is opened so the
        // browser saves the export as deviceConfig.sql.
        res.setContentType("application/download");
        res.setHeader("Content-Disposition", "attachment; filename=\"deviceConfig.sql\"");

        BufferedWriter out = null;
        try {
            out = new BufferedWriter(res.getWriter());
            out.write(sqlStr);
        } finally {
            if(out != null) {
                // Flushing before close pushes the buffered SQL text out to the response.
                out.flush();
                out.close();
            }
        }

        return null;
    }


}
