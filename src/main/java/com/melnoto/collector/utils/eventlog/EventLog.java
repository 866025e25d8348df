/*
 * Keeps a source name and a list of EventLogRecord entries that callers fill through addRecord and
 * empty through clearEventLogRecordList. getEventLogRecordList returns the list itself rather than
 * a copy, so records a caller adds or removes through it change this log.
 */
package com.melnoto.collector.utils.eventlog;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EventLog 
{
	private static final Log LOG = LogFactory.getLog("profiler");
	
	private String 			m_SourceName;
	private List			m_EventLogRecordList;
	
	public EventLog()
	{
		try
		{
			m_EventLogRecordList = new ArrayList();
		}
		catch (Exception e)
		{
			LOG.error("EventLog.cstr(): Error caught thrown-->" + e.getMessage());
		}
	}
	
	public EventLog(String src)
	{
		try
		{
			m_SourceName = src;
			m_EventLogRecordList = new ArrayList();
		}
		catch (Exception e)
		{
			LOG.error("EventLog.cstr(String src): Error caught thrown-->" + e.getMessage());
		}
	}
	
	public void addRecord(EventLogRecord record)
	{
		// Both constructors create the list, so this check only skips the add if that creation
		// threw and left the list null.
		if (m_EventLogRecordList != null)
		{
			m_EventLogRecordList.add(record);	
		}
			
	}
	
	public String getSourceName()
	{
		return m_SourceName;
	}
	
	public void setSourceName(String src)
	{
		
		m_SourceName = src;
		
	}
	
	public List getEventLogRecordList()
	{
		return m_EventLogRecordList;
	}
	
	public void clearEventLogRecordList()
	{
		m_EventLogRecordList.clear();
	}

}
