package com.melnoto.collector.utils.eventlog;

import java.util.Map;

/**
  * An EventLogRecord contains an entry from a Windows Machine Event Log.
  */

public class EventLogRecord
{
	private long m_RecNumber;
	private long m_EventID;
	private String m_EventType;
	private String m_EventSource;
	private String m_User;
	private String m_Message;
	private long m_TimeGenerated;
	private long m_TimeWritten;

	/**
	  * Constructor takes no parameters.
	  */
	
	public EventLogRecord()
	{
		// Numeric fields start at 0, and string fields stay null until their setters run.
		m_RecNumber = 0;
		m_EventID = 0;
		m_TimeGenerated = 0;
		m_TimeWritten = 0;
	}
	
	/**
	  * Constructor takes the record number as the only parameter
	  *
	  * @param recNum A long representing the record in the log.
	  */
	
	public EventLogRecord(long recNum)
	{
		m_RecNumber = recNum;
		m_EventID = 0;
		m_TimeGenerated = 0;
		m_TimeWritten = 0;
	}
	
	/**
	  * Gets the record number
	  *
	  * @return A long representing the record in the log.
	  */
	
	public long getRecNumber()
	{
		return m_RecNumber;
	}
	
	/**
	  * Gets the event ID of the current entry
	  *
	  * @return A long representing the event ID.
	  */
	
	public long getEventID()
	{
		return m_EventID;
	}
	
	/**
	  * Gets the event type of the current entry
	  *
	  * @return A String representing an event type.
	  */
	
	public String getEventType()
	{
		return m_EventType;
	}
	
	/**
	  * Gets the event source of the current entry
	  *
	  * @return A String representing an event source.
	  */
	
	public String getEventSource()
	{
		return m_EventSource;
	}
	
	/**
	  * Gets the user of the current entry
	  *
	  * @return A String representing a user name.
	  */
	
	public String getUser()
	{
		return m_User;
	}
	
	/**
	  * Gets the message of the current entry
	  *
	  * @return A String representing a the message.
	  */
	
	public String getMessage()
	{
		return m_Message;
	}
	
	/**
	  * Gets the time generated of the current entry
	  *
	  * @return A long representing a time generated.
	  */
	
	public long getTimeGenerated()
	{
		return m_TimeGenerated;
	}
	
	/**
	  * Gets the time written of the current entry
	  *
	  * @return A long representing a time written.
	  */
	
	public long getTimeWritten()
	{
		return m_TimeWritten;
	}
	
	/**
	  * Sets the event id for the current entry
	  *
	  * @param eventId A long representing a event ID.
	  */
	
	public void setEventID(long eventId)
	{
		m_EventID = eventId;
	}
	
	/**
	  * Sets the event type for the current entry
	  *
	  * @param eventType A String representing a event type.
	  */
	
	public void setEventType(String eventType)
	{
		m_EventType = eventType;
	}
	
	/**
	  * Sets the event source for the current entry
	  *
	  * @param eventSource A String representing a event source.
	  */
	
	public void setEventSource(String eventSource)
	{
		m_EventSource = eventSource;
	}
	
	/**
	  * Sets the user for the current entry
	  *
	  * @param user A String representing a user.
	  */
	
	public void setUser(String user)
	{
		m_User = user;
	}
	
	/**
	  * Sets the message for the current entry
	  *
	  * @param message A String representing a message.
	  */
	
	public void setMessage(String message)
	{
		m_Message = message;
	}
	
	/**
	  * Sets the time generated for the current entry
	  *
	  * @param timeGenerated A long representing a time generated.
	  */
	  
	public void setTimeGenerated(long timeGenerated)
	{
		m_TimeGenerated = timeGenerated;
	}
	
	/**
	  * Sets the time written for the current entry
	  *
	  * @param timeWritten A long representing a time written.
	  */
	  
	public void setTimeWritten(long timeWritten)
	{
		m_TimeWritten = timeWritten;
	}
	
	/**
	  * Sets the record number
	  *
	  * @param recNum A long representing the record in the log. 
	  */
	
	public void setRecNumber(long recNum)
	{
		m_RecNumber = recNum;
	}
	
	/**
	 * Writes every field into the caller's map under fixed keys and overwrites any existing
	 * entries for those keys. No logName key is written, so a caller must add it separately.
	 */
	public void getDBInsertFields(Map insertFields)
	{
		// These keys equal the column constants in WindowsDbNames, such as RECNUM and EVENT_MSG,
		// so renaming a key here or there must be done in both places.
		insertFields.put("recNum", new Long(m_RecNumber));
		insertFields.put("eventId", new Long(m_EventID));
		// String fields that were never set are put into the map as null values.
		insertFields.put("eventType", m_EventType);
		insertFields.put("eventSource", m_EventSource);
		insertFields.put("eventUser", m_User);
		insertFields.put("eventMsg", m_Message);
		// The time fields are stored exactly as set, with no conversion, and default to 0.
		insertFields.put("timeGenerated", new Long(m_TimeGenerated));
		insertFields.put("timeWritten", new Long(m_TimeWritten));
	}
}
