/*
 * Drives the create and edit form for one agent setup parameter. formBackingObject loads the
 * parameter with its agent types, policy values and default values when the request carries
 * "asIndex"; otherwise it starts from an empty SpAgentSetup and empty lists, and it sets the edit
 * flag to match. referenceData supplies the option lists for the form. onSubmit saves the
 * parameter, then updates its policy, agent and default-value links from the multi-select request
 * parameters, and renders the "AgentSetup" list view.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.profiler.domain.SpAgentSetup;
import com.melnoto.profiler.managers.AgentSetupManager;
import com.melnoto.profiler.web.command.AgentSetupCommand;
import com.melnoto.servlets.ServerConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class AgentParamController extends SimpleFormController
    implements ServerConstants
{
    /** Logger */
    private static final Log LOG =
        LogFactory.getLog ("profiler");
    private AgentSetupManager agentSetupManager;

    @Override
    protected Object formBackingObject(HttpServletRequest request) throws Exception {
        // Edit mode is chosen by whether "asIndex" is present, not by its value. A non-numeric
        // value makes new Integer throw NumberFormatException before any lookup.
        String dsIndex = request.getParameter("asIndex");
        AgentSetupCommand setupParam = new AgentSetupCommand();
        if (dsIndex != null) {
            setupParam.setSpAgentSetup(this.agentSetupManager.getParameter(
                    new Integer(dsIndex)));
            setupParam.setSpAgentSetupToAgentTypes(this.agentSetupManager.getAgentsForParameter(new Integer(dsIndex)));
            setupParam.setSpAgentValuesList(this.agentSetupManager.getPolicyForParameter(new Integer(dsIndex)));
            setupParam.setSpAgentDefaultValues(this.agentSetupManager.getDefaultValueForParameter(new Integer(dsIndex)));

            setupParam.setEdit(true);
        } else {
            // Empty lists rather than null keep every collection on the command non-null for a new
            // parameter.
            setupParam.setSpAgentSetup(new SpAgentSetup());
            setupParam.setSpAgentSetupToAgentTypes(new ArrayList());
            setupParam.setSpAgentValuesList(new ArrayList());
            setupParam.setSpAgentDefaultValues(new ArrayList());
            setupParam.setEdit(false);
        }
        return setupParam;
    }

    @Override
    protected Map referenceData(HttpServletRequest request) throws Exception {
        LOG.info("In DataRetentionPolicyFormController.referenceData()");
        Map optionsMap = new HashMap();
        optionsMap.put("agentSetupStaticOption", getApplicationContext().getBean("agentSetupStaticOption"));
        optionsMap.put("allSections", agentSetupManager.getAllSections());
        optionsMap.put("allAgents", agentSetupManager.getAllAgents());
        optionsMap.put("allPolicy", agentSetupManager.getAllDefaultPolicy());
        optionsMap.put("uniqueModules", agentSetupManager.getUniqueModules());
        optionsMap.put("uniqueSections", agentSetupManager.getUniqueSections());
        optionsMap.put("aliasAgents", agentSetupManager.getAllOptions());
        return optionsMap;
    }

    @Override
    protected ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors) throws Exception {
        LOG.info("In DataRetentionPolicyFormController.doSubmitAction()");
        AgentSetupCommand setupParam = (AgentSetupCommand)command;
        ModelAndView mav = new ModelAndView("AgentSetup");
        //Save the agent setup parameter
        SpAgentSetup spAgentSetup = setupParam.getSpAgentSetup();
        this.agentSetupManager.saveAgentSetup(spAgentSetup);
        // getParameterValues returns null when nothing was selected, and that null is passed to
        // the manager unchanged. The false flag marks these as per-parameter updates, whereas
        // AgentSetupController passes true for its per-agent and per-policy calls.
        String[] policy = request.getParameterValues("policySelect");
        this.agentSetupManager.updatePolicyForParam(spAgentSetup.getAsIndex(), policy, false);
        String[] agent = request.getParameterValues("agentSelect");
        this.agentSetupManager.updateAgentForParam(spAgentSetup.getAsIndex(), agent, false);
        String[] multiAgent = request.getParameterValues("multiAgentSelect");
        // Default values are updated with both the multi-agent selection and the agent array,
        // after the agent links have been written.
        this.agentSetupManager.updateDefaultValueForParam(spAgentSetup.getAsIndex(), multiAgent, agent);
        // The full parameter list is queried again after the writes, so the returned view reflects
        // the saved state.
        mav.addObject("paramList", this.agentSetupManager.getAllParameter());
        return mav;
    }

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
}
