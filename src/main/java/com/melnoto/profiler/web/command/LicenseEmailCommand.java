/*
 * Holds the values of a license email form as plain properties: lists of IPs, MAC entries and
 * recipients, plus license text, sender, customer name, message and a migration flag. Each getter
 * returns the stored reference and each setter replaces it, with no checks or copies. A caller
 * that edits a returned list therefore edits this object's state.
 */
package com.melnoto.profiler.web.command;

import java.util.List;

public class LicenseEmailCommand {
	/**
	 * No field has an initializer, so every list and string is null until its setter runs.
	 */
	private List allIps;
	private List allMacs;
	private String licenseStr;
	private String senderEmail;
	private List selectedRecipients;// value
	private String customerName;
	/**
	 * This is the Boolean wrapper, so it stays null until set, and unboxing it while null throws a
	 * NullPointerException.
	 */
	private Boolean serverMigration;
	private String emailMessage;
	private List selectedRecipientsList; // used for text display purposes

	public List getAllIps() {
		return allIps;
	}

	public void setAllIps(List allIps) {
		this.allIps = allIps;
	}

	public List getAllMacs() {
		return allMacs;
	}

	public void setAllMacs(List allMacs) {
		this.allMacs = allMacs;
	}

	public String getLicenseStr() {
		return licenseStr;
	}

	public void setLicenseStr(String licenseStr) {
		this.licenseStr = licenseStr;
	}

	public String getSenderEmail() {
		return senderEmail;
	}

	public void setSenderEmail(String senderEmail) {
		this.senderEmail = senderEmail;
	}

	public List getSelectedRecipients() {
		return selectedRecipients;
	}

	public void setSelectedRecipients(List selectedRecipients) {
		this.selectedRecipients = selectedRecipients;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public Boolean getServerMigration() {
		return serverMigration;
	}

	public void setServerMigration(Boolean serverMigration) {
		this.serverMigration = serverMigration;
	}

	public String getEmailMessage() {
		return emailMessage;
	}

	public void setEmailMessage(String emailMessage) {
		this.emailMessage = emailMessage;
	}

	public List getSelectedRecipientsList() {
		return selectedRecipientsList;
	}

	public void setSelectedRecipientsList(List selectedRecipientsList) {
		this.selectedRecipientsList = selectedRecipientsList;
	}
	

}
