/*
 * Holds a department and sends its name, mode and contact to the heartbeat server through
 * sendConfig. The contactId field keeps only the database link. The contact object must be
 * attached separately with setContact before configItem, because only the attached contact's
 * xiotechId is sent.
 */
package com.melnoto.domain.xiotechMonitor;

/**
 * A department whose devices the heartbeat server monitors (xiotech_monitor_departments).
 */
public class XiotechMonitorDepartment extends XiotechMonitorItem {

	private int departmentId;
	private String name;
	private int contactId;
	private int mode;
	/**
	 * Null until setContact is called.
	 */
	private XiotechMonitorContact contact;

	public XiotechMonitorDepartment(int departmentId, long xiotechId, String name, int contactId, int mode) {
		this.departmentId = departmentId;
		this.xiotechId = xiotechId;
		this.name = name;
		this.contactId = contactId;
		this.mode = mode;
	}

	protected String getItemType() {
		return "department";
	}

	public void configItem() throws XiotechMonitorException, HeartbeatServerDownException, IncompleteConfigException {
		XiotechMonitorSite site = XiotechMonitorSiteSingleton.getSite();
		if (site == null) {
			throw new IncompleteConfigException("No Xiotech monitor site is configured.");
		}
		// The server knows a contact by its xiotechId, not by contactId, so the attached object is
		// needed. When it is missing, the request carries contact= with no value.
		sendConfig(site.getIpOne(), new String[] {"name", name, "mode", String.valueOf(mode),
				"contact", contact == null ? "" : String.valueOf(contact.getXiotechId())});
	}

	public int getDepartmentId() {
		return departmentId;
	}

	public String getName() {
		return name;
	}

	public int getContactId() {
		return contactId;
	}

	public int getMode() {
		return mode;
	}

	public XiotechMonitorContact getContact() {
		return contact;
	}

	public void setContact(XiotechMonitorContact contact) {
		this.contact = contact;
	}
}
