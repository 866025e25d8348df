/*
 * Drives the data retention policy form through Spring's SimpleFormController cycle.
 * formBackingObject loads all policy values from the injected DrpValuesManager, drops the orion
 * audit trail entry, and wraps the rest in a DrpValuesCommand. referenceData adds the
 * drpOptionsMap bean from the application context. doSubmitAction sends the bound list back for
 * update. Because the excluded entry is left out of the command, submits built from it do not
 * carry that entry.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.profiler.domain.DrpValues;
import com.melnoto.profiler.managers.DrpValuesManager;
import com.melnoto.profiler.web.command.DrpValuesCommand;
import com.melnoto.servlets.ServerConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class DataRetentionPolicyFormController extends SimpleFormController implements ServerConstants{
	private static final Log LOG = LogFactory.getLog("profiler");
	private static final String DRP_CATEGORY_ORION = "orion";
	private static final String DRP_TYPE_AUDIT_TRAIL = "audittrial";

	private DrpValuesManager drpManager;
	
	/**
	 * @return Returns the drpManager.
	 */
	public DrpValuesManager getDrpManager() {
		return drpManager;
	}

	/**
	 * @param drpManager The drpManager to set.
	 */
	public void setDrpManager(DrpValuesManager drpManager) {
		this.drpManager = drpManager;
	}
	
	@Override
    protected Object formBackingObject(HttpServletRequest request) throws Exception {
        LOG.info("In DataRetentionPolicyFormController.formBackingObject()");
        DrpValuesCommand drpCmd = new DrpValuesCommand();
        drpCmd.setDrpValuesList(excludeOrionIntegrationConfigFromDrpValuesList(drpManager.findDRPValues()));
        return drpCmd;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Map referenceData(HttpServletRequest request) throws Exception {
	    LOG.info("In DataRetentionPolicyFormController.referenceData()");

        Map optionsMap = new HashMap();
        // The bean is looked up from the application context on each call and exposed to the view
        // as optionsMap.
        optionsMap.put("optionsMap", getApplicationContext().getBean("drpOptionsMap"));
	    return optionsMap;
	}

    @Override
    protected void doSubmitAction(Object command) throws Exception {
        LOG.info("In DataRetentionPolicyFormController.doSubmitAction()");
        DrpValuesCommand drpCmd = (DrpValuesCommand)command;
        // A null command, null list or empty list skips the update, so an empty submit changes
        // nothing.
        if(drpCmd != null && drpCmd.getDrpValuesList() != null && drpCmd.getDrpValuesList().size() > 0){
            drpManager.updateDRPValues(drpCmd.getDrpValuesList());
        }
    }
    
    private List<DrpValues> excludeOrionIntegrationConfigFromDrpValuesList(List<DrpValues> list){
        LOG.info("In DataRetentionPolicyFormController.excludeOrionIntegrationConfigFromDrpValuesList");
        List<DrpValues> listDrpValues = new ArrayList<DrpValues>();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
			DrpValues drpValues = (DrpValues) iterator.next();
            // Both parts must match, ignoring case: a row with category "Orion" and type
            // "AUDITTRIAL" is dropped, while "orion" with any other type is kept. Kept rows stay
            // in the manager's order.
            if (drpValues.getId().getCategory().equalsIgnoreCase(DRP_CATEGORY_ORION)
                    && drpValues.getId().getType().equalsIgnoreCase(DRP_TYPE_AUDIT_TRAIL)) {
                continue;
            }
            else{
                listDrpValues.add(drpValues);    
            }
        }
        return listDrpValues;
    }
    
}
