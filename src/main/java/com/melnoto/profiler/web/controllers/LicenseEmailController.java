/*
 * Spring form controller that composes and sends a license request email. formBackingObject fills
 * the command with the machine's IP and MAC addresses, the formatted contents of license.key from
 * the bin path, a sender address and one default recipient. onSubmit reads the edited command
 * back, builds a subject and an HTML body from it, sends one email and redirects to the license
 * display page. Both methods read license.key separately, so the body holds the file as it is at
 * submit time.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.domain.EmailReport;
import com.melnoto.domain.EmailReportMetaData;
import com.melnoto.profiler.domain.Subscribers;
import com.melnoto.profiler.managers.LicenseDisplayManager;
import com.melnoto.profiler.managers.ServerSetupManager;
import com.melnoto.profiler.managers.UserManager;
import com.melnoto.profiler.web.command.LicenseEmailCommand;
import com.melnoto.security.User;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.AddressFinder;
import com.melnoto.utils.FileUtils;
import com.melnoto.utils.PathUtils;
import com.melnoto.utils.ReplaceString;
import com.melnoto.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class LicenseEmailController extends SimpleFormController
												implements ServerConstants {
	private static final Log LOG = LogFactory.getLog("profiler");
	
	private LicenseDisplayManager licenseDisplayManager;
	
	private UserManager userManager;
	
	private ServerSetupManager serverSetupManager;
	
	public LicenseDisplayManager getLicenseDisplayManager() {
		return licenseDisplayManager;
	}

	public void setLicenseDisplayManager(LicenseDisplayManager licenseDisplayManager) {
		this.licenseDisplayManager = licenseDisplayManager;
	}
	
	public UserManager getUserManager() {
		return userManager;
	}

	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}
	
	public ServerSetupManager getServerSetupManager() {
		return serverSetupManager;
	}

	public void setServerSetupManager(ServerSetupManager serverSetupManager) {
		this.serverSetupManager = serverSetupManager;
	}

	/**
	 * Build form backing object. 
	 */
	protected Object formBackingObject(HttpServletRequest request) throws Exception {
		if(LOG.isInfoEnabled()) {
			LOG.info("Inside LicenseEmailController::formBackingObject");
		}
		
		LicenseEmailCommand leCmd = new LicenseEmailCommand();
		
		// "N/A" remains when reading or formatting the key file throws; the error message is
		// logged and the form still loads.
		String licenseStr = "N/A";
		
		try {
			licenseStr = StringUtils.formatXml(FileUtils.readStringFromFile(new File(PathUtils.getBinPath() + "license.key")));
		} catch(Exception e) {
			licenseStr = "N/A";
			LOG.error(e.getMessage());
		}
		
		leCmd.setAllIps(AddressFinder.getAllIPs());
		leCmd.setAllMacs(AddressFinder.getAllMACs());
		leCmd.setLicenseStr(licenseStr);
		
		HttpSession session = request.getSession();
		User user = (User)session.getAttribute("sessionCurrentUser");
		String fromAddress = "";
		
		// Get Email Address of the Current User and then default to server email
		try {
			// The first subscriber entry of the user supplies the sender; with none, or with a
			// null or empty address, the server setting stEmailFrom is used. A DataAccessException
			// from either lookup leaves the sender empty instead of failing the page.
			List userEmailAddresses = this.userManager.getSubscribersForUser(user.getUserId());
			Iterator iter = userEmailAddresses.iterator();
			if(iter.hasNext()) {
				Subscribers sub = (Subscribers)iter.next();
				fromAddress = sub.getId().getEmailAddress();
			}
		
			if(fromAddress == null || fromAddress.equals("")) {
				fromAddress = (String)this.serverSetupManager.getServerSetupParameterValue("stEmailFrom");
			}
			
			if(LOG.isDebugEnabled()) {
				LOG.debug("The email address of the user is: " + fromAddress);
			}
		} catch(DataAccessException e) {
			LOG.error(e);
			fromAddress = "";
		}
		
		leCmd.setSenderEmail(fromAddress);
		
		
		// The recipient list starts with ServerConstants.LICENSE_EMAIL alone; onSubmit uses
		// whatever selected recipients the command holds after binding.
		List selRecipients = new ArrayList();
		selRecipients.add(ServerConstants.LICENSE_EMAIL);
		leCmd.setSelectedRecipients(selRecipients);
		return leCmd;
	}
	
	/**
	 * Redirects to the license display page both when the command is null and after sending.
	 */
	protected ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors) throws Exception {
		if(LOG.isInfoEnabled()) {
			LOG.info("Inside LicenseEmailController::onSubmit");
		}
		
		ModelAndView mav;
		
		// cast command object to LicenseEmailCommand bean
		LicenseEmailCommand leCmd = (LicenseEmailCommand) command;
		
		// A null command sends nothing.
		if(leCmd == null) {
			LOG.error("LicenseEmailController::onSubmit nasCmd object is null");
			mav = new ModelAndView(new RedirectView("LicenseDisplay.do?actionName=displayLicense"));
			return mav;
		}
		
		/*----------------------------------------------------------------
		 * Extract parameters sent from JSP.
		 *----------------------------------------------------------------*/
		
		List recipientsList = leCmd.getSelectedRecipientsList();
		// Joins recipients with commas and no spaces: [a@x, b@y] gives "a@x,b@y", and an empty
		// list gives an empty string.
		StringBuffer toAddressStr = new StringBuffer();
		Iterator iter = recipientsList.iterator();
		int count = 0;
		while(iter.hasNext()) {
			String toAdd = (String)iter.next();
			if(count > 0) {
				toAddressStr.append(",");
			}
			toAddressStr.append(toAdd);
			count++;
		}
		
		String fromAddr = leCmd.getSenderEmail();
		String customerName = leCmd.getCustomerName();
		boolean serverMig = leCmd.getServerMigration();
		String serverMigration = null;
		
		// The migration flag changes only the subject, inserting " Server Migration" between the
		// version and " License Request".
		if(serverMig) {
			serverMigration = " Server Migration";
		} else {
			serverMigration = "";
		}
		
		if(LOG.isDebugEnabled()) {
			LOG.debug("Values from jsp are: " + recipientsList +
											   " fromAddr: " + fromAddr +
											   " toAddressStr: " + toAddressStr +
											   " customerName: " + customerName +
											   " serverMig: " + serverMig);
		}
		
		// With the flag set and customer name X, the subject is PRODUCT_NAME, a space,
		// PRODUCT_VERSION, then " Server Migration License Request for X"; a null customer name is
		// written as "null".
		String subject = PRODUCT_NAME+" " + PRODUCT_VERSION + serverMigration + " License Request" + " for " + customerName;
		
		StringBuffer msgSb = new StringBuffer(); 
		msgSb.append(leCmd.getEmailMessage());
		// Body order: the user's message, a blank line, an "IPs:" heading with one address per
		// line, a "MACs:" heading with one per line, then the license text; a null or empty
		// address list leaves its heading with nothing under it.
		msgSb.append(System.getProperty("line.separator") + System.getProperty("line.separator"));
		msgSb.append("IPs:" + System.getProperty("line.separator"));
		List allIps = leCmd.getAllIps();
		if(allIps != null && allIps.size() > 0) {
			Iterator ipIter = allIps.iterator();
			while(ipIter.hasNext()) {
				msgSb.append(ipIter.next() + System.getProperty("line.separator"));
			}
		}
		
		msgSb.append(System.getProperty("line.separator") + "MACs:" + System.getProperty("line.separator"));
		List allMacs = leCmd.getAllMacs();
		if(allMacs != null && allMacs.size() > 0) {
			Iterator macIter = allMacs.iterator();
			while(macIter.hasNext()) {
				msgSb.append(((String)macIter.next()) + System.getProperty("line.separator"));
			}
		}
		
		String licenseStr = "License: N/A"; 
		try {
			// On failure the body gets "License: N/A" and the error is logged, so the email is
			// still sent.
			licenseStr = "License:" + System.getProperty("line.separator") + StringUtils.formatXml(FileUtils.readStringFromFile(new File(PathUtils.getBinPath() + "license.key")));
		} catch(Exception e) {
			licenseStr = "License: N/A";
			LOG.error(e.getMessage());
		}
			
		// After this last part the whole body goes through ReplaceString.cleanForHtml and every
		// line separator is replaced with <br>, turning the line breaks built above into HTML
		// breaks; the report is given an empty attachment list.
		msgSb.append(System.getProperty("line.separator") + licenseStr);
		
		// construct an EmailReport object of all saved values
		EmailReport mailReport = new EmailReport(toAddressStr.toString(),
																		fromAddr, 
																		subject, 
																		StringUtils.replaceString(ReplaceString.cleanForHtml(msgSb.toString()), 
													 System.getProperty("line.separator"), "<br>"),
													 new ArrayList());
		
		if(LOG.isDebugEnabled()) {
			LOG.debug("Sending the email");
		}
		
		// Sends with the output path from PathUtils; an exception thrown here propagates out of
		// onSubmit and the redirect is not returned.
		EmailReportMetaData.sendMail(mailReport, PathUtils.getOutputPath());
		
		mav = new ModelAndView(new RedirectView("LicenseDisplay.do?actionName=displayLicense"));
		return mav;
	}
}
