package com.melnoto.domain;

/**
 * Holds discovery status attributes
 */

public class DiscoveryStatus {
	/**
	 * None of the counters or flags are synchronized or volatile, so an instance shared between
	 * threads needs external locking.
	 */
	private int smisDevicesDiscovered;
	private int netappDevicesDiscovered;
	private int vmwareDevicesDiscovered;
	private int snmpDevicesDiscovered;
	private int totalIPs;
	private double percentComplete;
	private boolean cancelled=false;
	
	/**
	 * Constructor, set all discovered devices counter to 0
	 * and percentage complete to 0.
	 */
	public DiscoveryStatus(int totalIPs) {
		this.totalIPs = totalIPs;
		this.percentComplete = 0;
		this.smisDevicesDiscovered = 0;
		this.netappDevicesDiscovered = 0; 
		this.vmwareDevicesDiscovered = 0; 
		this.snmpDevicesDiscovered = 0;
	}
	
	public double getPercentComplete() {
		return percentComplete;
	}

	public void setPercentComplete(double percentComplete) {
		this.percentComplete = percentComplete;
	}

	public int getSmisDevicesDiscovered() {
		return smisDevicesDiscovered;
	}

	public void setSmisDevicesDiscovered(int smisDevicesDiscovered) {
		this.smisDevicesDiscovered = smisDevicesDiscovered;
	}

	public int getNetappDevicesDiscovered() {
		return netappDevicesDiscovered;
	}

	public void setNetappDevicesDiscovered(int netappDevicesDiscovered) {
		this.netappDevicesDiscovered = netappDevicesDiscovered;
	}

	public int getVmwareDevicesDiscovered() {
		return vmwareDevicesDiscovered;
	}

	public void setVmwareDevicesDiscovered(int vmwareDevicesDiscovered) {
		this.vmwareDevicesDiscovered = vmwareDevicesDiscovered;
	}

	public int getSnmpDevicesDiscovered() {
		return snmpDevicesDiscovered;
	}

	public void setSnmpDevicesDiscovered(int snmpDevicesDiscovered) {
		this.snmpDevicesDiscovered = snmpDevicesDiscovered;
	}

	public int getTotalIPs() {
		return totalIPs;
	}

	public void setTotalIPs(int totalIPs) {
		this.totalIPs = totalIPs;
	}
	
	/**
	 * helper to increment smis devices count
	 */
	public void incrementSmisDevicesDiscovered() {
		smisDevicesDiscovered++;
	}
	/**
	 * helper to increment netapp devices count
	 */
	public void incrementNetAppDevicesDiscovered() {
		netappDevicesDiscovered++;
	}
	/**
	 * helper to increment vmware devices count
	 */
	public void incrementVmwareDevicesDiscovered() {
		vmwareDevicesDiscovered++;
	}
	/**
	 * helper to increment snmp devices count
	 */
	public void incrementSnmpDevicesDiscovered() {
		snmpDevicesDiscovered++;
	}

	/**
	 * @return the cancelled
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * @param cancelled the cancelled to set
	 */
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
