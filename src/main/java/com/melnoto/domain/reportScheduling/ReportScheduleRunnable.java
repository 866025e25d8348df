/*
 * Passes the current time plus twenty minutes to ReportScheduleMetaData.getSchedulesByTime and
 * starts a ReportScheduleExecutor timer for each ReportSchedule it returns. Any exception stops
 * the remaining schedules from starting and is logged, and the completion message is logged either
 * way.
 */
package com.melnoto.domain.reportScheduling;

import com.melnoto.collector.domain.CollectorConstants;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportScheduleRunnable implements Runnable, CollectorConstants
{
	private static final Log LOG = LogFactory.getLog( "profiler" );
	
	public void run()
	{
		LOG.info( "Run report schedule runnable" );
		try
		{
			// execution time window of twenty minutes
			long timeWin = 1200000;
			// The cutoff is now plus 1,200,000 ms, which is 20 × 60 × 1000.
			List schedules = ReportScheduleMetaData.getSchedulesByTime( System.currentTimeMillis() + timeWin );
			Iterator iter = schedules.iterator();
			while( iter.hasNext() )
			{
				ReportScheduleExecutor executor = new ReportScheduleExecutor( ( ReportSchedule )iter.next() );
				executor.startTimer();
			}
			
		}
		catch( Exception e )
		{
			LOG.error( e.getMessage(), e );
		}
		LOG.info( "******** Completed execution of ReportScheduleRunnable *********" );
		
	}
	
}
