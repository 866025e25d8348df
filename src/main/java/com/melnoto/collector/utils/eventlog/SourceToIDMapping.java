package com.melnoto.collector.utils.eventlog;

public class SourceToIDMapping 
{
	private String m_EventSource;
	private String m_EventId;
	private String m_EventDesc;
	private String m_EventType;
	
	/**
	 * This constructor leaves desc and type null, so equals is false for this object against any
	 * other.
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
		
		// A match needs all four fields to be equal. A null field on this side, or an argument
		// that is not a SourceToIDMapping, throws inside the try and yields false.
		boolean retVal = false;
		
		try
		{
			
			SourceToIDMapping another = (SourceToIDMapping) o;
			
			if (another == null)
			{
				return false;
			}
			else if (m_EventId.equals(another.getEventId()) &&
				m_EventSource.equals(another.getEventSource()) &&
				m_EventType.equals(another.getEventType()) &&
				m_EventDesc.equals(another.getEventDesc()))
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
