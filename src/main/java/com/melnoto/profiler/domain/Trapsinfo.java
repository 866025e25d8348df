/*
 * Carries one received event row as plain properties: its identity, the agent addresses and host
 * it came from, its enterprise, how it is classed (severity, status, trap types), its timing and
 * repeat counter, and its handling (acknowledgement, clearing, corrective actions). Nothing here
 * checks that the fields agree with each other; callers must keep them consistent.
 */
package com.melnoto.profiler.domain;

import java.io.Serializable;

/**
 * One row of the trapsinfo table: a received event.
 */
public class Trapsinfo implements Serializable {

	/**
	 * Fixed at 1, so serialized events stay readable across compatible field changes. Changing it
	 * makes earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed, so it can be null, while trapId is an int and reads 0 until it is set.
	 */
	private Integer trapEntryId;
	private int trapId;
	/**
	 * ackTimeStamp and clearedTimeStamp are Long and can be null. firstTimeStamp and lastTimeStamp
	 * are primitive longs that read 0 until set, so a 0 there cannot be told apart from an unset
	 * value.
	 */
	private Long ackTimeStamp;
	private String clearedBy;
	private Long clearedTimeStamp;
	/**
	 * Starts at 0 on a new object; nothing in this class increments it.
	 */
	private int counter;
	private String description;
	private String detailedDesc;
	/**
	 * Boxed, so an event can carry a null device id.
	 */
	private Integer deviceId;
	private String enterpriseName;
	private String enterpriseOid;
	private String eventSource;
	private long firstTimeStamp;
	private long lastTimeStamp;
	private int genTrapType;
	private int spTrapType;
	private String generatingAgentIp;
	private String sendingAgentIp;
	private String hostName;
	private String originalTrap;
	/**
	 * A primitive boolean, so it reads false until it is set.
	 */
	private boolean overrideSnmptrapsDef;
	/**
	 * severity and status are ints that read 0 until set; this class defines no codes for them.
	 */
	private int severity;
	private int status;
	private String suggCorrectiveAction;
	private String takenCorrectiveAction;
	private String trapName;
	/**
	 * Starts as an empty array, so a new object returns a zero-length array rather than null.
	 * setTrapsummary can still store null.
	 */
	private byte[] trapsummary = new byte[0];
	private String varBindings;

	public Integer getTrapEntryId() { return trapEntryId; }
	public void setTrapEntryId(Integer trapEntryId) { this.trapEntryId = trapEntryId; }
	public int getTrapId() { return trapId; }
	public void setTrapId(int trapId) { this.trapId = trapId; }
	public Long getAckTimeStamp() { return ackTimeStamp; }
	public void setAckTimeStamp(Long ackTimeStamp) { this.ackTimeStamp = ackTimeStamp; }
	public String getClearedBy() { return clearedBy; }
	public void setClearedBy(String clearedBy) { this.clearedBy = clearedBy; }
	public Long getClearedTimeStamp() { return clearedTimeStamp; }
	public void setClearedTimeStamp(Long clearedTimeStamp) { this.clearedTimeStamp = clearedTimeStamp; }
	public int getCounter() { return counter; }
	public void setCounter(int counter) { this.counter = counter; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getDetailedDesc() { return detailedDesc; }
	public void setDetailedDesc(String detailedDesc) { this.detailedDesc = detailedDesc; }
	public Integer getDeviceId() { return deviceId; }
	public void setDeviceId(Integer deviceId) { this.deviceId = deviceId; }
	public String getEnterpriseName() { return enterpriseName; }
	public void setEnterpriseName(String enterpriseName) { this.enterpriseName = enterpriseName; }
	public String getEnterpriseOid() { return enterpriseOid; }
	public void setEnterpriseOid(String enterpriseOid) { this.enterpriseOid = enterpriseOid; }
	public String getEventSource() { return eventSource; }
	public void setEventSource(String eventSource) { this.eventSource = eventSource; }
	public long getFirstTimeStamp() { return firstTimeStamp; }
	public void setFirstTimeStamp(long firstTimeStamp) { this.firstTimeStamp = firstTimeStamp; }
	public long getLastTimeStamp() { return lastTimeStamp; }
	public void setLastTimeStamp(long lastTimeStamp) { this.lastTimeStamp = lastTimeStamp; }
	public int getGenTrapType() { return genTrapType; }
	public void setGenTrapType(int genTrapType) { this.genTrapType = genTrapType; }
	public int getSpTrapType() { return spTrapType; }
	public void setSpTrapType(int spTrapType) { this.spTrapType = spTrapType; }
	public String getGeneratingAgentIp() { return generatingAgentIp; }
	public void setGeneratingAgentIp(String generatingAgentIp) { this.generatingAgentIp = generatingAgentIp; }
	public String getSendingAgentIp() { return sendingAgentIp; }
	public void setSendingAgentIp(String sendingAgentIp) { this.sendingAgentIp = sendingAgentIp; }
	public String getHostName() { return hostName; }
	public void setHostName(String hostName) { this.hostName = hostName; }
	public String getOriginalTrap() { return originalTrap; }
	public void setOriginalTrap(String originalTrap) { this.originalTrap = originalTrap; }
	public boolean isOverrideSnmptrapsDef() { return overrideSnmptrapsDef; }
	public void setOverrideSnmptrapsDef(boolean overrideSnmptrapsDef) { this.overrideSnmptrapsDef = overrideSnmptrapsDef; }
	public int getSeverity() { return severity; }
	public void setSeverity(int severity) { this.severity = severity; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public String getSuggCorrectiveAction() { return suggCorrectiveAction; }
	public void setSuggCorrectiveAction(String suggCorrectiveAction) { this.suggCorrectiveAction = suggCorrectiveAction; }
	public String getTakenCorrectiveAction() { return takenCorrectiveAction; }
	public void setTakenCorrectiveAction(String takenCorrectiveAction) { this.takenCorrectiveAction = takenCorrectiveAction; }
	public String getTrapName() { return trapName; }
	public void setTrapName(String trapName) { this.trapName = trapName; }
	/**
	 * Returns the held array itself, so a caller that changes its bytes also changes this object's
	 * summary. The setter likewise keeps the array the caller passed in.
	 */
	public byte[] getTrapsummary() { return trapsummary; }
	public void setTrapsummary(byte[] trapsummary) { this.trapsummary = trapsummary; }
	public String getVarBindings() { return varBindings; }
	public void setVarBindings(String varBindings) { this.varBindings = varBindings; }
}
