package com.melnoto.collector.utils.eventlog;

import java.util.Objects;

public class SourceToIDMapping 
{
	private String m_EventSource;
	private String m_EventId;
	private String m_EventDesc;
	private String m_EventType;
	
	/**
	 * This constructor leaves desc and type null.
	 */
	public SourceToIDMapping(String source, String id)
	{
		
		m_EventSource = source;
		m_EventId = id;
		
	}
	public SourceToIDMapping(String source, String id,
							 String desc, String type)
	{
		
		m_EventSource = source;
		m_EventId = id;
		m_EventDesc = desc;
		m_EventType = type;
		
	}
	
	@Override
	public boolean equals(Object o)
	{
		
		// A match needs all four fields to be equal; null fields match null. An argument that is
		// not a SourceToIDMapping throws inside the try and yields false.
		boolean retVal = false;
		
		try
		{
			
			SourceToIDMapping another = (SourceToIDMapping) o;
			
			if (another == null)
			{
				return false;
			}
			else if (Objects.equals(m_EventId, another.getEventId()) &&
				Objects.equals(m_EventSource, another.getEventSource()) &&
				Objects.equals(m_EventType, another.getEventType()) &&
				Objects.equals(m_EventDesc, another.getEventDesc()))
			{
				retVal = true;
			}
			
		}
		catch (Exception e)
		{
			retVal = false;
		}
		
		return retVal;
	}
	
	@Override
	public int hashCode()
	{
		
		return Objects.hash(m_EventSource, m_EventId, m_EventDesc, m_EventType);
		
	}
	
	public String getEventSource()
	{
		
		return m_EventSource;
		
	}
	
	public String getEventId()
	{
		
		return m_EventId;
		
	}
	
	public String getEventDesc()
	{
		
		return m_EventDesc;
		
	}
	
	public String getEventType()
	{
		
		return m_EventType;
		
	}
	
}
