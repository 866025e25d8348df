/*
 * Backs a Spring form that edits two stored IP address lists, one of included and one of excluded
 * addresses. When the form is shown, formBackingObject builds a fresh command from the two lists
 * the manager returns. On submit, doSubmitAction deletes every stored entry of both lists and then
 * saves whichever submitted lists are non-empty. The manager is injected through the setter and
 * must be set before either method runs, since both call it without a null check.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.profiler.managers.HostDiscoveryConfigManager;
import com.melnoto.profiler.web.command.HostDiscoveryConfigCommand;
import com.melnoto.servlets.ServerConstants;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class HostDiscoveryConfigController extends SimpleFormController
												implements ServerConstants {
	private static final Log LOG = LogFactory.getLog("profiler");
	/**
	 * Injected manager that reads, deletes and saves both address lists; both request methods call
	 * it.
	 */
	private HostDiscoveryConfigManager hdcManager;
	
	HostDiscoveryConfigCommand hdcCmd = new HostDiscoveryConfigCommand();
	
	private List dbIncludedIPAddresses;
	private List dbExcludedIPAddresses;
	
	public HostDiscoveryConfigController() {
	}
	
	public HostDiscoveryConfigManager getHostDiscoveryConfigManager() {
		return this.hdcManager;
	}
	
	public void setHostDiscoveryConfigManager(HostDiscoveryConfigManager hdManager) {
		this.hdcManager = hdManager;
	}
	
	/**
	 * Build form backing object. 
	 */
	protected Object formBackingObject(HttpServletRequest request) throws Exception {
		LOG.info("In HostDiscoveryConfigController.formBackingObject()");
		
		// A new command is built on each call, so nothing from an earlier request carries over;
		// the lists are set exactly as the manager returns them, null included.
		HostDiscoveryConfigCommand hdcCmd = new HostDiscoveryConfigCommand();
		List dbIncludedIPAddresses = this.hdcManager.getIncludedIpAddresses();
		List dbExcludedIPAddresses = this.hdcManager.getExcludedIpAddresses();
		
		/* ---------- Included Ip Addresses ---------- */
		hdcCmd.setIncludedIpAddresses(dbIncludedIPAddresses);
		// Only the logging depends on this check; a null or empty list is still placed on the
		// command, it just produces no size line.
		if(hdcCmd.getIncludedIpAddresses() != null &&
									hdcCmd.getIncludedIpAddresses().size() > 0) {
			if(LOG.isInfoEnabled()) {
				LOG.info("Included Ip Addresses size -> " + hdcCmd.getIncludedIpAddresses().size());
			}
		}
		
		/* ---------- Excluded Ip Addresses ---------- */
		hdcCmd.setExcludedIpAddresses(dbExcludedIPAddresses);
		if(hdcCmd.getExcludedIpAddresses() != null &&
									hdcCmd.getExcludedIpAddresses().size() > 0) {
			if(LOG.isInfoEnabled()) {
				LOG.info("Excluded Ip Addresses size -> " + hdcCmd.getExcludedIpAddresses().size());
			}
		}
		
		return hdcCmd;
	}
	
	/**
	 * Replaces the stored lists wholesale rather than merging. Example: stored included [a, b] and
	 * submitted [b, c] deletes a and b, then saves b and c, so a is gone.
	 */
	protected void doSubmitAction(Object command) throws Exception {
		LOG.info("In HostDiscoveryConfigController.doSubmitAction()");
		
		// cast command object to HostDiscoveryConfigCommand bean
		HostDiscoveryConfigCommand hdcCmd = (HostDiscoveryConfigCommand) command;
		// A null command returns before any delete, so the stored lists stay untouched.
		if(hdcCmd == null) {
			if(LOG.isInfoEnabled()) {
				LOG.info("HostDiscoveryConfigController.doSubmitAction(): hdcCmd object is null");
			}
			return;
		}
		
		List dbIncludedIPAddresses = this.hdcManager.getIncludedIpAddresses();
		List dbExcludedIPAddresses = this.hdcManager.getExcludedIpAddresses();
		
		/* ---------- Delete Included Ip List -----------------*/
		if(dbIncludedIPAddresses != null && dbIncludedIPAddresses.size() > 0) {
			// The boolean selects the list: true with the included list here, false with the
			// excluded list below.
			this.hdcManager.deleteElement(dbIncludedIPAddresses, true);
		}
		
		/* ---------- Delete Excluded Ip List -----------------*/
		if(dbExcludedIPAddresses != null && dbExcludedIPAddresses.size() > 0) {
			this.hdcManager.deleteElement(dbExcludedIPAddresses, false);
		}
		
		/* ----------- Save Included Address -----------------*/
		if(hdcCmd.getIncludedIpAddresses() != null && 
						hdcCmd.getIncludedIpAddresses().size() > 0) {
			if(LOG.isInfoEnabled()) {
				LOG.info("HostDiscoveryConfigController.doSubmitAction(): Saving included ip, size -> " + hdcCmd.getIncludedIpAddresses().size());
			}
			// Runs only after the deletes, so the saved entries are not removed again; when the
			// submitted list is null or empty this save is skipped, leaving that list cleared.
			this.hdcManager.updateIncludedIpAddress(hdcCmd.getIncludedIpAddresses());
		}
		
		/* ----------- Save Excluded Address -----------------*/
		if(hdcCmd.getExcludedIpAddresses() != null && 
				hdcCmd.getExcludedIpAddresses().size() > 0) {
			if(LOG.isInfoEnabled()) {
				LOG.info("HostDiscoveryConfigController.doSubmitAction(): Saving excluded ip, size -> " + hdcCmd.getExcludedIpAddresses().size());
			}
			this.hdcManager.updateExcludedIpAddress(hdcCmd.getExcludedIpAddresses());
		}
	}
}
