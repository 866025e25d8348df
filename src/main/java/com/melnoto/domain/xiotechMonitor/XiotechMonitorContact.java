/*
 * Holds a contact from xiotech_monitor_contacts and sends it to the heartbeat server as a contact
 * item. configItem looks up the configured site, then passes the five text fields as name/value
 * pairs to sendConfig. sendConfig prepends the type and xiotechId and sends the request to the
 * address from site.getIpOne().
 */
package com.melnoto.domain.xiotechMonitor;

/**
 * A person the heartbeat server notifies (xiotech_monitor_contacts).
 */
public class XiotechMonitorContact extends XiotechMonitorItem {

	private int contactId;
	private String name;
	private String page;
	private String phone;
	private String email;
	private String note;

	public XiotechMonitorContact(int contactId, long xiotechId, String name, String page, String phone, String email, String note) {
		this.contactId = contactId;
		this.xiotechId = xiotechId;
		this.name = name;
		this.page = page;
		this.phone = phone;
		this.email = email;
		this.note = note;
	}

	protected String getItemType() {
		return "contact";
	}

	public void configItem() throws XiotechMonitorException, HeartbeatServerDownException, IncompleteConfigException {
		XiotechMonitorSite site = XiotechMonitorSiteSingleton.getSite();
		// Without a site there is no server address, so the call fails before any request is made.
		if (site == null) {
			throw new IncompleteConfigException("No Xiotech monitor site is configured.");
		}
		// Null fields are sent as empty values, because send replaces null with an empty string
		// before encoding.
		sendConfig(site.getIpOne(), new String[] {"name", name, "page", page, "phone", phone, "email", email, "note", note});
	}

	public int getContactId() {
		return contactId;
	}

	public String getName() {
		return name;
	}

	public String getPage() {
		return page;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getNote() {
		return note;
	}
}
