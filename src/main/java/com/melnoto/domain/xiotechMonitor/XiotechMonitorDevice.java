/*
 * Holds a monitored device and sends its name, IP address, type, mode, department and contact to
 * the heartbeat server. Two server ids must be attached before configItem: the department's
 * xiotechId through setDepartmentXiotechId, and the contact through setContact, because the row
 * keeps only the local departmentId and contactId. configItem checks for a site and for the
 * device's IP address. sendConfig then also requires the device's own xiotechId to be above 0.
 */
package com.melnoto.domain.xiotechMonitor;

/**
 * A Xiotech storage device the heartbeat server monitors (xiotech_monitor_devices), linked to the
 * profiler host it belongs to.
 */
public class XiotechMonitorDevice extends XiotechMonitorItem {

	private int deviceId;
	private int hostDeviceId;
	private String name;
	private String ipAddress;
	private String type;
	private int departmentId;
	private int contactId;
	private int mode;
	/**
	 * Zero until set. configItem sends it as it stands, so a department id that was never set goes
	 * out as department=0.
	 */
	private long departmentXiotechId;
	/**
	 * Null until setContact is called; configItem then sends an empty contact value.
	 */
	private XiotechMonitorContact contact;

	public XiotechMonitorDevice(int deviceId, long xiotechId, int hostDeviceId, String name, String ipAddress, String type,
			int departmentId, int contactId, int mode) {
		this.deviceId = deviceId;
		this.xiotechId = xiotechId;
		this.hostDeviceId = hostDeviceId;
		this.name = name;
		this.ipAddress = ipAddress;
		this.type = type;
		this.departmentId = departmentId;
		this.contactId = contactId;
		this.mode = mode;
	}

	protected String getItemType() {
		return "device";
	}

	public void configItem() throws XiotechMonitorException, HeartbeatServerDownException, IncompleteConfigException {
		XiotechMonitorSite site = XiotechMonitorSiteSingleton.getSite();
		if (site == null) {
			throw new IncompleteConfigException("No Xiotech monitor site is configured.");
		}
		// A blank IP address is refused here, while the other fields may be sent empty.
		if (ipAddress == null || ipAddress.trim().length() == 0) {
			throw new IncompleteConfigException("The device has no IP address.");
		}
		// The department is sent by its server id, departmentXiotechId, not by the local
		// departmentId.
		sendConfig(site.getIpOne(), new String[] {"name", name, "ip", ipAddress, "deviceType", type, "mode", String.valueOf(mode),
				"department", String.valueOf(departmentXiotechId), "contact", contact == null ? "" : String.valueOf(contact.getXiotechId())});
	}

	public int getDeviceId() {
		return deviceId;
	}

	public int getHostDeviceId() {
		return hostDeviceId;
	}

	public String getName() {
		return name;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getType() {
		return type;
	}

	public int getDepartmentId() {
		return departmentId;
	}

	public int getContactId() {
		return contactId;
	}

	public int getMode() {
		return mode;
	}

	public long getDepartmentXiotechId() {
		return departmentXiotechId;
	}

	public void setDepartmentXiotechId(long departmentXiotechId) {
		this.departmentXiotechId = departmentXiotechId;
	}

	public XiotechMonitorContact getContact() {
		return contact;
	}

	public void setContact(XiotechMonitorContact contact) {
		this.contact = contact;
	}
}
