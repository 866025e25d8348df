package com.melnoto.maintenance.correlation;

import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.NDC;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.dao.DataAccessException;

/**
 * This is the main daemon for the maintenance application.  The application simply waits on a 
 * thread and checks the correlation_list on a regular interval.  Each entry found is then 
 * handed to the correlation worker factory.
 * <br>
 * The correlation daemon does not actually provide any methods for assigning correlation jobs,
 * it simply checks a table for correlatable jobs (or inserts).
 * 
 */
public class CorrelationListDigestor implements Runnable
{
    /**
     * Standard logging mechanism, loaded with the 'profiler' categories logger.
     */
 
    private static final Log LOG = LogFactory.getLog( "profiler" );
    
    private final CorrelationWorkerFactory m_CorrelationWorkerFactory;
    
    private final long m_CheckListFrequency;
    
    private final Thread m_InternalThread;
    
    private volatile boolean m_Halt;
    
    /**
     * The main CorrelationListDigestor constructor.
     * 
     * @param correlationWorkerFactory contains the initialized correlatable worker factory
     * @param checkListFrequency contains the delay between checks to the correlation table
     */
    public CorrelationListDigestor( CorrelationWorkerFactory correlationWorkerFactory, long checkListFrequency )
    {
        m_CorrelationWorkerFactory = correlationWorkerFactory;
        m_CheckListFrequency = checkListFrequency;
        // The constructor starts the polling thread itself, so table checks begin as soon as the
        // digestor is created.
        m_InternalThread = new Thread( this, "CorrelationListDigestor" );
        m_Halt = false;
        m_InternalThread.start();
    }

    /**
     * The internal executed method executed after the thread is started.
     */
    public void run()
    {
        
        try
        {
            NDC.push( "Correlation list digestor" );
            while ( !m_Halt )
            {
                // Every row in correlation_list is offered on each pass. A row still present from
                // an earlier pass is offered again; the factory skips any UID that is already in
                // progress.
                try
                {
                    List correlatables = getCorrelatables();
                    for ( Iterator i = correlatables.iterator(); i.hasNext(); )
                    {
                        // This call can block while all pooled workers are busy, which delays the next
                        // sleep and check.
                        m_CorrelationWorkerFactory.assignCorrelationWorker( (Correlatable)i.next() );
                    }
                }
                catch ( DataAccessException e )
                {
                    LOG.error( "Unable to read correlation list", e );
                }
                
                try
                {
                    // An interrupt only cuts the sleep short. The loop then re-reads m_Halt, which
                    // is why halt() sets the flag before interrupting.
                    Thread.sleep( m_CheckListFrequency);
                }
                catch ( InterruptedException e)
                {
                    
                }
            }
        }
        finally
        {
            // Pops the entry pushed at the start of run, then remove() releases this thread's NDC
            // storage.
            NDC.pop();
            NDC.remove();
        }
    }
    
    /**
     * Method used to halt the daemon
     */
    public void halt()
    {
        m_CorrelationWorkerFactory.shutdown();
        // The pool is closed first, so no new jobs go to workers before the loop stops.
        m_Halt = true;
        m_InternalThread.interrupt();
    }
    
    /**
     * Method used to retrieve ALL correlation jobs, regardless of device 
     * 
     * @return contains a list of Correlatables
     */
    public static List getCorrelatables()
    {
        JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
        // Each row becomes a Correlatable built from its deviceid, correlation_type and time
        // columns. An empty table gives an empty list, and that pass assigns nothing.
        List correlatableList = jdbcTemplate.query("select * from correlation_list",
                new RowMapper()
                {

                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException 
                    {
                        int nDeviceId = rs.getInt("deviceid");
                        int nType = rs.getInt("correlation_type");
                        long time = rs.getLong("time");
                        Correlatable correlatable = new Correlatable(time, nDeviceId, nType);

                        return correlatable;
                    }
                    
                });
        if ( LOG.isInfoEnabled() )
            LOG.info( "found "+correlatableList.size()+" correlatables." );
        return correlatableList;
    }
}
