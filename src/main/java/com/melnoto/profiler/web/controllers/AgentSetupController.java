/*
 * Groups the multi-action endpoints of the agent setup screens. Each one reads request parameters,
 * calls the injected AgentSetupManager and returns a model for a named view. Actions that write
 * (deleteParam, importSetup, saveAgentMapping) query the parameter list again afterwards. When the
 * request omits a selection, agentMap, agentView and saveAgentMapping fall back to agent id 103,
 * and the policy actions fall back to -1. importSetup runs uploaded SQL lines as batches for
 * administrators only; exportSetup streams the manager's SQL export as a download instead of
 * returning a view.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.domain.ReportTemplateMetaData;
import com.melnoto.profiler.managers.AgentSetupManager;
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

public class AgentSetupController extends MultiActionController
    implements ServerConstants
{
    /**
     * Logger
     */
    private static final Log LOG =
        LogFactory.getLog ("profiler");
    private AgentSetupManager agentSetupManager;

    /**
     *  get agentSetupManager
     */
    public AgentSetupManager getAgentSetupManager()
    {
        return agentSetupManager;
    }

    /**
     *  set agentSetupManager
     */
    public void setAgentSetupManager(AgentSetupManager agentSetupManager)
    {
        this.agentSetupManager = agentSetupManager;
    }

    /**
     * Entry point for the parameter list view; it reads no request parameters.
     */
    public ModelAndView loadAgentSetup (HttpServletRequest request,
                                   HttpServletResponse response)
    throws ServletException, SQLException
    {
        ModelAndView mav = new ModelAndView("AgentSetup");
        mav.addObject("paramList", this.agentSetupManager.getAllParameter());
        return mav;
    }

    public ModelAndView deleteParam(HttpServletRequest request, HttpServletResponse response)
                throws ServletException, SQLException
    {
        ModelAndView mav = new ModelAndView("AgentSetup");
        String asIndex = request.getParameter("asIndex");
        // A missing or non-numeric asIndex makes new Integer throw NumberFormatException before
        // the delete is attempted.
        this.agentSetupManager.deleteParameter(new Integer(asIndex));
        mav.addObject("paramList", this.agentSetupManager.getAllParameter());
        return mav;
    }

    public ModelAndView editParam(HttpServletRequest request, HttpServletResponse response)
                throws ServletException, SQLException
    {
        // Fills the "AgentParamMapping" view directly with the parameter for "dsIndex" and the
        // static options bean, without building the command that AgentParamController uses.
        ModelAndView mav = new ModelAndView("AgentParamMapping");
        String dsIndex = request.getParameter("dsIndex");
        mav.addObject("setupParam", this.agentSetupManager.getParameter(new Integer(dsIndex)));
        mav.addObject("agentSetupStaticOption", getApplicationContext().getBean("agentSetupStaticOption"));
        return mav;
    }

    public ModelAndView agentMap(HttpServletRequest request, HttpServletResponse response)
                throws ServletException, SQLException
    {
        // 103 is the fallback agent id when "agentSelect" is missing or empty. The chosen id
        // drives both agent queries and is echoed back as a string in "selectAgent".
        Integer agentId = new Integer(103);
        String  agentIdStr = request.getParameter("agentSelect");
        if (agentIdStr != null && agentIdStr.length() >0) {
            agentId = new Integer(agentIdStr);
        }
        ModelAndView mav = new ModelAndView("AgentMapping");
        mav.addObject("paramList", this.agentSetupManager.getAllParameter());
        mav.addObject("agentOptionValue", this.agentSetupManager.getAllAgentOptions(agentId));
        mav.addObject("agentParamMap", this.agentSetupManager.getAllAgentParam(agentId));
        mav.addObject("agentList", this.agentSetupManager.getAllAgents());
        mav.addObject("correlationList", getApplicationContext().getBean("correlationList"));
        mav.addObject("selectAgent", agentId.toString());
        return mav;
    }

    /**
     * this action imports the agent configuration from uploaded
     * SQL files, executing each line as a statement in one batch
     * per file; only a root administrator may.
     */
    public ModelAndView importSetup
        (HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException, SQLException, FileUploadException
    {
        // Only a user whose getIsAdmin() returns 1 gets past this check; anyone else receives the
        // parameter list view, with an error logged and no SQL run. The session must hold a User
        // under "sessionCurrentUser".
        if (((User) request.getSession().getAttribute("sessionCurrentUser")).getIsAdmin() != 1) {
            LOG.error("Not enough rights to import the agent setup");
            return new ModelAndView("AgentSetup", "paramList", this.agentSetupManager.getAllParameter());
        }
        //
        // execute uploaded SQL statements
        //
        Iterator iter = ((MultipartHttpServletRequest)request).getFileNames();
        while (iter.hasNext()) {
            String fileName = (String) iter.next();
            if (LOG.isDebugEnabled()) {
                LOG.debug("processing file: " + fileName);
            }

            BufferedReader in = null;
            List sqlStmts = null;
            try {
               MultipartFile file = ((MultipartHttpServletRequest)request).getFile(fileName);
               in = new BufferedReader(new InputStreamReader(file.getInputStream()));
               // Each line read, blank ones included, becomes its own list entry, so a statement
               // must fit on a single line. The list is complete before anything executes.
               sqlStmts = new ArrayList();
               String line = null;
               while( (line = in.readLine()) != null ) {
                   sqlStmts.add(line);
               }
            } finally {
               // Closing the reader in finally releases the upload stream even if reading throws,
               // and in that case nothing from this file is executed.
               if (in != null) {
                   in.close();
               }
            }

            // Files run in the order getFileNames yields them, one batch per file. If a batch
            // throws, the exception leaves the loop and later files are not run.
            ReportTemplateMetaData.executeBatchSql(sqlStmts);
        }
        ModelAndView mav = new ModelAndView("AgentSetup");
        mav.addObject("paramList", this.agentSetupManager.getAllParameter());
        return mav;
    }

    /**
     * this action exports the agent configuration from the
     * db as a downloadable SQL file
     */
    public ModelAndView exportSetup(HttpServletRequest request, HttpServletResponse response)
                throws ServletException, IOException, SQLException
    {
        // The whole export is built as one string before any header is set, so a failure in the
        // manager happens before the response is written.
        String sqlStr = this.agentSetupManager.exportAgentConfigToSQL();
        response.setContentType("application/download");
        // An attachment Content-Disposition makes browsers save the body as agentconfig.sql
        // instead of displaying it.
        response.setHeader("Content-Disposition", "attachment; filename=\"agentconfig.sql\"");
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(response.getWriter());
            out.write(sqlStr);
        } finally {
            if (out != null) {
                out.flush();
                out.close();
            }
        }

        // Returning null tells the dispatcher that the response is already written, so no view is
        // rendered.
        return null;
    }

    public ModelAndView policyView (HttpServletRequest request,
                                    HttpServletResponse response)
        throws ServletException, IOException, SQLException
    {
        ModelAndView mav = new ModelAndView ("AgentPolicyView");
        mav.addObject("allPolicy", agentSetupManager.getAllDefaultPolicy());
        String agentId = request.getParameter("policyId");
        if ((agentId == null) || (agentId.length() == 0)) {
            // An absent or empty policyId becomes -1; that value is used for the query and echoed
            // as "selectPolicy".
            agentId = "-1";
        }
        mav.addObject("selectedParams", this.agentSetupManager.getAllParamsForPolicy(new Integer(agentId)));
        mav.addObject("allParams", this.agentSetupManager.getAllParameter());
        mav.addObject("selectPolicy", agentId);
        return mav;
    }

    /**
     * Serves two panels at once: the parameters mapped to the chosen agent type (default 103) and
     * the parameters of the chosen policy (default -1). The agentId variable is reused for the
     * policy id partway through.
     */
    public ModelAndView agentView (HttpServletRequest request,
                                    HttpServletResponse response)
        throws ServletException, IOException, SQLException
    {
        ModelAndView mav = new ModelAndView ("AgentView");
        mav.addObject("allAgents", agentSetupManager.getAllAgents());
        String agentId = request.getParameter("agentTypeId");
        if ((agentId == null) || (agentId.length() == 0)) {
            agentId = "103";
        }
        mav.addObject("selectedParams", this.agentSetupManager.getAllParamsForAgent(new Integer(agentId)));
        mav.addObject("allParams", this.agentSetupManager.getAllParameter());
        mav.addObject("selectAgent", agentId);
        mav.addObject("allPolicy", this.agentSetupManager.getAllDefaultPolicy());
        agentId = request.getParameter("policyId");
        if ((agentId == null) || (agentId.length() == 0)) {
            agentId = "-1";
        }

        mav.addObject("selectedPolicyParams", this.agentSetupManager.getAllParamsForPolicy(new Integer(agentId)));
        mav.addObject("selectPolicy", agentId);
        return mav;
    }

    public ModelAndView saveAgentMapping (HttpServletRequest request,
                                    HttpServletResponse response)
        throws ServletException, IOException, SQLException
    {
        // Uses the same view and defaults as agentView. First it updates the agent's parameter
        // links from "paramSelect" and the policy's links from "paramPolicySelect", passing true
        // to mark these as per-agent and per-policy updates. Each selection is read back after its
        // own write.
        ModelAndView mav = new ModelAndView ("AgentView");
        mav.addObject("allAgents", agentSetupManager.getAllAgents());
        String agentId = request.getParameter("agentTypeId");
        if ((agentId == null) || (agentId.length() == 0)) {
            agentId = "103";
        }
        String [] agent = request.getParameterValues("paramSelect");
        this.agentSetupManager.updateAgentForParam(new Integer(agentId), agent, true);
        mav.addObject("selectedParams", this.agentSetupManager.getAllParamsForAgent(new Integer(agentId)));
        mav.addObject("allParams", this.agentSetupManager.getAllParameter());
        mav.addObject("selectAgent", agentId);

        mav.addObject("allPolicy", this.agentSetupManager.getAllDefaultPolicy());
        agentId = request.getParameter("policyId");
        if ((agentId == null) || (agentId.length() == 0)) {
            agentId = "-1";
        }
        String [] policy = request.getParameterValues("paramPolicySelect");
        this.agentSetupManager.updatePolicyForParam(new Integer(agentId), policy, true);
        mav.addObject("selectedPolicyParams", this.agentSetupManager.getAllParamsForPolicy(new Integer(agentId)));
        mav.addObject("selectPolicy", agentId);
        return mav;
    }
}
