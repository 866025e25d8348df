/*
 * Backs the form for editing one device setup parameter: each request either loads the stored
 * SpDeviceSetup named by the dsIndex parameter or builds a new one, and wraps it in a
 * DeviceSetupCommand. The form also gets the static option list for its choices, and on submit the
 * bound setup goes to DeviceSetupManager. The manager is injected through its setter and must be
 * set before any request arrives.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.profiler.domain.SpDeviceSetup;
import com.melnoto.profiler.managers.DeviceSetupManager;
import com.melnoto.profiler.web.command.DeviceSetupCommand;
import com.melnoto.servlets.ServerConstants;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.mvc.SimpleFormController;

/**
 * <p> DeviceParamController . java Class that stores the FormOptions variables from the form to
 * the object. </p>
 */

public class DeviceParamController extends SimpleFormController implements ServerConstants {
	
	private static final Log LOG = LogFactory.getLog("profiler");
	private DeviceSetupManager deviceSetupManager;

	protected Object formBackingObject(HttpServletRequest request) throws Exception {
		String dsIndex = request.getParameter("dsIndex");
		DeviceSetupCommand setupParam = new DeviceSetupCommand();
		if(dsIndex != null)
			setupParam.setSpDeviceSetup(deviceSetupManager.getParameter(new Integer(dsIndex)));
		else{
			// With no dsIndex, the new setup's index is the current time in whole seconds cast to
			// int; for example 1,700,000,000,123 ms becomes 1,700,000,000, which still fits in an
			// int.
			int index = (int)(System.currentTimeMillis() / 1000);
			SpDeviceSetup sp = new SpDeviceSetup();
			sp.setDsIndex(new Integer(index));
			setupParam.setSpDeviceSetup(sp);
		}
		return setupParam;
	}

	protected Map referenceData(HttpServletRequest request) throws Exception {
		LOG.info("In DataRetentionPolicyFormController.referenceData()");
		Map optionsMap = new HashMap();		
		// The options come from the application context bean deviceSetupStaticOption and reach the
		// view under the same key.
		optionsMap.put("deviceSetupStaticOption", getApplicationContext().getBean("deviceSetupStaticOption"));
		return optionsMap;
	}

	protected void doSubmitAction(Object command) throws Exception {
		LOG.info("In DataRetentionPolicyFormController.doSubmitAction()");
		DeviceSetupCommand setupParam = (DeviceSetupCommand) command;
		SpDeviceSetup spDeviceSetup = setupParam.getSpDeviceSetup();
		if (spDeviceSetup != null) {
			// The section name is copied into the section index before the update, so both fields
			// hold the same value; a command without a setup saves nothing.
			spDeviceSetup.setDsSectionIndex(spDeviceSetup.getDsSectionName());
			deviceSetupManager.updateParameter(spDeviceSetup);
		}
	}

	public DeviceSetupManager getDeviceSetupManager() {
		return deviceSetupManager;
	}

	public void setDeviceSetupManager(DeviceSetupManager deviceSetupManager) {
		this.deviceSetupManager = deviceSetupManager;
	}

	
}
