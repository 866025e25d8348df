/*
 * Builds the model for the "Settings" view, adding display flags that the page reads: license
 * checks set the virtualization and backup flags, server setup parameters decide the NAS share
 * pre-selection flag and the host discovery link, a profiler property decides the Xiotech link,
 * and the license link is added on every request that gets that far.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.dataaccess.ProfilerProperties;
import com.melnoto.domain.ServerSetupMetaData;
import com.melnoto.utils.license.LicenseUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

public class SettingsController implements Controller {

	private static final Log LOG = LogFactory.getLog("profiler");
	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {

		ModelAndView mav = new ModelAndView("Settings");
       
		boolean isVirtualEnabled = LicenseUtils.getInstance().isVirtualizationLicensePresent();
		mav.addObject("isVirtualEnabled", isVirtualEnabled);

		boolean isBackupEnabled = LicenseUtils.getInstance().isBackupLicensePresent();
		mav.addObject("isBackupEnabled", isBackupEnabled);
		
		int preselectNasShares = 0;
		try {
			// If the lookup or the cast fails, the error is logged and preselectNasShares stays 0,
			// so the pre-selection option is shown; any stored value below 1 has the same effect.
			Integer ssParam = (Integer) new ServerSetupMetaData().getServerSetupParameterValue("naNasSharesPreSelection");
			preselectNasShares = ssParam.intValue();
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
		}
		if (preselectNasShares<1) {
			mav.addObject("showPreSelectShares", Boolean.TRUE);
		}
		
		ProfilerProperties properties = ProfilerProperties.getInstance();
		
		/*
		 * Display optional links based on the profiler settings.
		 */
		
		// Xiotech Monitor
		String showXiotechMonitor = properties.getXiotech();
		// Only the exact lowercase string "true" turns the link on; "TRUE" or null leave it off.
		if ((showXiotechMonitor != null) && showXiotechMonitor.equals("true"))
			mav.addObject("showXiotech",Boolean.TRUE);
			
		//Discover Hosts
		int hostDiscoveryConfigValue = new Integer(ServerSetupMetaData.getSSPValue("hostDiscoveryConfig")).intValue();
		// Only a stored value of 1 shows the link; the value is parsed with no catch, so a
		// non-numeric setting makes the exception leave handleRequest.
		if (hostDiscoveryConfigValue == 1)
			mav.addObject("showHostDiscovery",Boolean.TRUE);
		
		mav.addObject("showLicense",new Boolean(true));
		
		if (LOG.isDebugEnabled())
		{
			LOG.debug("forward to view: " + mav.getViewName());
		}
		return mav;
	}
			
}
