/*
 * Create and edit form for one agent setup section. formBackingObject loads the section named by
 * the "dsIndex" request parameter, or a new empty SpAgentSetupSection when that parameter is
 * absent, and sets the edit flag to match. doSubmitAction saves whatever section the bound command
 * holds through the AgentSetupManager. referenceData adds only the "agentSetupStaticOption" bean.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.profiler.domain.SpAgentSetupSection;
import com.melnoto.profiler.managers.AgentSetupManager;
import com.melnoto.profiler.web.command.AgentSectionCommand;
import com.melnoto.servlets.ServerConstants;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class AgentSectionController extends SimpleFormController
    implements ServerConstants
{
    /** Logger */
    private static final Log LOG =
        LogFactory.getLog ("profiler");
    private AgentSetupManager agentSetupManager;

    @Override
    protected Object formBackingObject(HttpServletRequest request) throws Exception {
        // Unlike AgentParamController, this passes the index to the manager as the raw string,
        // with no Integer conversion.
        String dsIndex = request.getParameter("dsIndex");
        AgentSectionCommand setupParam = new AgentSectionCommand();
        if (dsIndex != null) {
            setupParam.setSpAgentSetupSection(this.agentSetupManager.getAgentSection(dsIndex));
            setupParam.setEdit(true);
        } else {
            SpAgentSetupSection sp = new SpAgentSetupSection();
            setupParam.setSpAgentSetupSection(sp);
            setupParam.setEdit(false);
        }
        return setupParam;
    }

    @Override
    protected Map referenceData(HttpServletRequest request) throws Exception {
        LOG.info("In DataRetentionPolicyFormController.referenceData()");
        Map optionsMap = new HashMap();
        optionsMap.put("agentSetupStaticOption", getApplicationContext().getBean("agentSetupStaticOption"));
        return optionsMap;
    }

    /**
     * Because this overrides doSubmitAction, which returns no model, SimpleFormController renders
     * its configured success view after a valid submit.
     */
    protected void doSubmitAction( Object command )
		throws Exception
    {
        LOG.info("In DataRetentionPolicyFormController.doSubmitAction()");
        AgentSectionCommand setupParam = (AgentSectionCommand)command;
        if (setupParam.isEdit() == false) {
        }
        //Save the section
        SpAgentSetupSection spAgentSetupSection = setupParam.getSpAgentSetupSection();
        // A null section is skipped rather than saved. New and edited sections go through the same
        // save call.
        if (spAgentSetupSection != null) {
            this.agentSetupManager.saveAgentSection(spAgentSetupSection);
        }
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
