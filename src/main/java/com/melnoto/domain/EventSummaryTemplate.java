/*
 * A mutable bean holding event counts split into five severities: critical, error, warning, info
 * and debug. Each severity has the same five members: a count, an acknowledged count, an average
 * age, an average count and a list of events. There is no constructor, so callers fill the bean
 * through the setters. Until then the numbers are 0 and the lists are null. getSum adds only the
 * five plain counts and ignores the acknowledged and average members.
 */
package com.melnoto.domain;

/**
 * Event counts of a device or of all devices by severity: count, acknowledged count, average age and count, and the events.
 */
public class EventSummaryTemplate {

	/**
	 * Defaults to 0, because no constructor sets it.
	 */
	private int deviceId;
	/**
	 * One of the five counts that getSum adds. criticalAck, criticalAvgAge and criticalAvgCount
	 * take no part in that sum.
	 */
	private int critical;
	private int criticalAck;
	private long criticalAvgAge;
	private int criticalAvgCount;
	/**
	 * A raw List, so the element type is not enforced here. The setter stores the reference it is
	 * given and the getter hands the same reference back, so no copy is made in this class.
	 */
	private java.util.List criticalEvents;
	/**
	 * Same five-member layout as the critical group, for the error severity.
	 */
	private int error;
	private int errorAck;
	private long errorAvgAge;
	private int errorAvgCount;
	private java.util.List errorEvents;
	/**
	 * Same five-member layout as the critical group, for the warning severity.
	 */
	private int warning;
	private int warningAck;
	private long warningAvgAge;
	private int warningAvgCount;
	private java.util.List warningEvents;
	/**
	 * Same five-member layout as the critical group, for the info severity.
	 */
	private int info;
	private int infoAck;
	private long infoAvgAge;
	private int infoAvgCount;
	private java.util.List infoEvents;
	/**
	 * Same five-member layout as the critical group, for the debug severity.
	 */
	private int debug;
	private int debugAck;
	private long debugAvgAge;
	private int debugAvgCount;
	private java.util.List debugEvents;

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public int getCritical() {
		return critical;
	}

	public void setCritical(int critical) {
		this.critical = critical;
	}

	public int getCriticalAck() {
		return criticalAck;
	}

	public void setCriticalAck(int criticalAck) {
		this.criticalAck = criticalAck;
	}

	public long getCriticalAvgAge() {
		return criticalAvgAge;
	}

	public void setCriticalAvgAge(long criticalAvgAge) {
		this.criticalAvgAge = criticalAvgAge;
	}

	public int getCriticalAvgCount() {
		return criticalAvgCount;
	}

	public void setCriticalAvgCount(int criticalAvgCount) {
		this.criticalAvgCount = criticalAvgCount;
	}

	public java.util.List getCriticalEvents() {
		return criticalEvents;
	}

	public void setCriticalEvents(java.util.List criticalEvents) {
		this.criticalEvents = criticalEvents;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public int getErrorAck() {
		return errorAck;
	}

	public void setErrorAck(int errorAck) {
		this.errorAck = errorAck;
	}

	public long getErrorAvgAge() {
		return errorAvgAge;
	}

	public void setErrorAvgAge(long errorAvgAge) {
		this.errorAvgAge = errorAvgAge;
	}

	public int getErrorAvgCount() {
		return errorAvgCount;
	}

	public void setErrorAvgCount(int errorAvgCount) {
		this.errorAvgCount = errorAvgCount;
	}

	public java.util.List getErrorEvents() {
		return errorEvents;
	}

	public void setErrorEvents(java.util.List errorEvents) {
		this.errorEvents = errorEvents;
	}

	public int getWarning() {
		return warning;
	}

	public void setWarning(int warning) {
		this.warning = warning;
	}

	public int getWarningAck() {
		return warningAck;
	}

	public void setWarningAck(int warningAck) {
		this.warningAck = warningAck;
	}

	public long getWarningAvgAge() {
		return warningAvgAge;
	}

	public void setWarningAvgAge(long warningAvgAge) {
		this.warningAvgAge = warningAvgAge;
	}

	public int getWarningAvgCount() {
		return warningAvgCount;
	}

	public void setWarningAvgCount(int warningAvgCount) {
		this.warningAvgCount = warningAvgCount;
	}

	public java.util.List getWarningEvents() {
		return warningEvents;
	}

	public void setWarningEvents(java.util.List warningEvents) {
		this.warningEvents = warningEvents;
	}

	public int getInfo() {
		return info;
	}

	public void setInfo(int info) {
		this.info = info;
	}

	public int getInfoAck() {
		return infoAck;
	}

	public void setInfoAck(int infoAck) {
		this.infoAck = infoAck;
	}

	public long getInfoAvgAge() {
		return infoAvgAge;
	}

	public void setInfoAvgAge(long infoAvgAge) {
		this.infoAvgAge = infoAvgAge;
	}

	public int getInfoAvgCount() {
		return infoAvgCount;
	}

	public void setInfoAvgCount(int infoAvgCount) {
		this.infoAvgCount = infoAvgCount;
	}

	public java.util.List getInfoEvents() {
		return infoEvents;
	}

	public void setInfoEvents(java.util.List infoEvents) {
		this.infoEvents = infoEvents;
	}

	public int getDebug() {
		return debug;
	}

	public void setDebug(int debug) {
		this.debug = debug;
	}

	public int getDebugAck() {
		return debugAck;
	}

	public void setDebugAck(int debugAck) {
		this.debugAck = debugAck;
	}

	public long getDebugAvgAge() {
		return debugAvgAge;
	}

	public void setDebugAvgAge(long debugAvgAge) {
		this.debugAvgAge = debugAvgAge;
	}

	public int getDebugAvgCount() {
		return debugAvgCount;
	}

	public void setDebugAvgCount(int debugAvgCount) {
		this.debugAvgCount = debugAvgCount;
	}

	public java.util.List getDebugEvents() {
		return debugEvents;
	}

	public void setDebugEvents(java.util.List debugEvents) {
		this.debugEvents = debugEvents;
	}

	/**
	 * The number of events of all severities.
	 */
	public int getSum() {
		// Acknowledged events are not subtracted from the total. For example, critical 2, error 3,
		// warning 0, info 5 and debug 1 give 11, whatever the Ack fields hold.
		return critical + error + warning + info + debug;
	}

}
