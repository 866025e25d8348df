/*
 * Carries one wel_rules row between the database and its callers. MAPPER in
 * WindowsEventLogMetaData fills it through the setters, and editRule reads it back through the
 * getters. Ten int flags, five record and five notify, give one pair per event type.
 */
package com.melnoto.domain.rule.wineventlogs;

/**
 * A Windows event log rule: the log, source and event id it watches and, per event type
 * (error, warning, information, success audit, failure audit), whether events are recorded
 * (1) and notified (1).
 */
public class WindowsEventLogRule {

	/**
	 * Starts at -1 until setRuleId is called. insertWELRule and editRule key their SQL on this
	 * value, so it must be set before either is called.
	 */
	private int ruleId = -1;
	private String ruleName;
	private String eventLog;
	private String eventSource;
	/**
	 * Kept as a String, matching how the event id column is read with getString and written back.
	 */
	private String eventId;
	private String eventType;
	/**
	 * Each flag is one int column. Nothing here checks the range, so any stored int is kept as is.
	 */
	private int recordEventError, recordEventWarning, recordEventInfo, recordEventSuccessAudit, recordEventFailureAudit;
	private int notifyEventError, notifyEventWarning, notifyEventInfo, notifyEventSuccessAudit, notifyEventFailureAudit;

	public int getRuleId() { return ruleId; }
	public void setRuleId(int ruleId) { this.ruleId = ruleId; }
	public String getRuleName() { return ruleName; }
	public void setRuleName(String ruleName) { this.ruleName = ruleName; }
	public String getEventLog() { return eventLog; }
	public void setEventLog(String eventLog) { this.eventLog = eventLog; }
	public String getEventSource() { return eventSource; }
	public void setEventSource(String eventSource) { this.eventSource = eventSource; }
	public String getEventId() { return eventId; }
	public void setEventId(String eventId) { this.eventId = eventId; }
	public String getEventType() { return eventType; }
	public void setEventType(String eventType) { this.eventType = eventType; }
	public int getRecordEventError() { return recordEventError; }
	public void setRecordEventError(int v) { recordEventError = v; }
	public int getRecordEventWarning() { return recordEventWarning; }
	public void setRecordEventWarning(int v) { recordEventWarning = v; }
	public int getRecordEventInfo() { return recordEventInfo; }
	public void setRecordEventInfo(int v) { recordEventInfo = v; }
	public int getRecordEventSuccessAudit() { return recordEventSuccessAudit; }
	public void setRecordEventSuccessAudit(int v) { recordEventSuccessAudit = v; }
	public int getRecordEventFailureAudit() { return recordEventFailureAudit; }
	public void setRecordEventFailureAudit(int v) { recordEventFailureAudit = v; }
	public int getNotifyEventError() { return notifyEventError; }
	public void setNotifyEventError(int v) { notifyEventError = v; }
	public int getNotifyEventWarning() { return notifyEventWarning; }
	public void setNotifyEventWarning(int v) { notifyEventWarning = v; }
	public int getNotifyEventInfo() { return notifyEventInfo; }
	public void setNotifyEventInfo(int v) { notifyEventInfo = v; }
	public int getNotifyEventSuccessAudit() { return notifyEventSuccessAudit; }
	public void setNotifyEventSuccessAudit(int v) { notifyEventSuccessAudit = v; }
	public int getNotifyEventFailureAudit() { return notifyEventFailureAudit; }
	public void setNotifyEventFailureAudit(int v) { notifyEventFailureAudit = v; }
}
