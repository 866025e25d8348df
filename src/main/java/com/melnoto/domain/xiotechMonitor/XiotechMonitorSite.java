/*
 * Holds one site row and, through configItem, sends the site's configuration to its first address.
 * The constructor also fills the inherited xiotechId. configItem checks the name, looks up the
 * contact by contactId and sends the other fields as name/value pairs.
 */
package com.melnoto.domain.xiotechMonitor;

/**
 * The site (xiotech_monitor_site): the heartbeat server addresses (ipOne is the one asked) and the
 * site's contact.
 */
public class XiotechMonitorSite extends XiotechMonitorItem {

	private int siteId;
	private String name;
	private String ipOne;
	private String ipTwo;
	private String ipThree;
	private int contactId;

	public XiotechMonitorSite(int siteId, long xiotechId, String name, String ipOne, String ipTwo, String ipThree, int contactId) {
		this.siteId = siteId;
		this.xiotechId = xiotechId;
		this.name = name;
		this.ipOne = ipOne;
		this.ipTwo = ipTwo;
		this.ipThree = ipThree;
		this.contactId = contactId;
	}

	protected String getItemType() {
		return "site";
	}

	public void configItem() throws XiotechMonitorException, HeartbeatServerDownException, IncompleteConfigException {
		// A null, empty or whitespace-only name throws IncompleteConfigException before the
		// contact lookup and the send.
		if (name == null || name.trim().length() == 0) {
			throw new IncompleteConfigException("The site has no name.");
		}
		XiotechMonitorContact contact = XiotechMonitorMetaData.getContact(contactId);
		// A contactId with no contact row sends an empty contact value instead of failing. A found
		// contact is sent by its XiotechId, not its local id.
		sendConfig(ipOne, new String[] {"name", name, "ipTwo", ipTwo, "ipThree", ipThree,
				"contact", contact == null ? "" : String.valueOf(contact.getXiotechId())});
	}

	public int getSiteId() {
		return siteId;
	}

	public String getName() {
		return name;
	}

	public String getIpOne() {
		return ipOne;
	}

	public String getIpTwo() {
		return ipTwo;
	}

	public String getIpThree() {
		return ipThree;
	}

	public int getContactId() {
		return contactId;
	}
}
