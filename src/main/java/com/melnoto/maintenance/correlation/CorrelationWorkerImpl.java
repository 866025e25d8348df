package com.melnoto.maintenance.correlation;

import com.melnoto.correlate.CorrelationManager;
import com.melnoto.correlate.CorrelationManagerFactory;
import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.spring.SpringApplicationContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.pool.ObjectPool;
import org.apache.log4j.NDC;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 *  Is a runnable that process a correlation request.
 */
public class CorrelationWorkerImpl implements CorrelationWorker
{
	/**
     * Standard logging mechanism, loaded with the 'profiler' categories logger.
     */

    private static final Log LOG = LogFactory.getLog( "profiler" );

    private boolean m_Halt = false;

    private Correlatable          m_Correlatable;

    private ObjectPool m_ObjectPool;

    private final Thread m_InternalThread;

    /**
     * The thread is created here but not started. The pool factory sets the object pool first,
     * because run reads it while idle.
     */
    protected CorrelationWorkerImpl( )
    {
        m_InternalThread = new Thread( this, "CorrelationWorker" );
    }

    /**
     * Starts the thread and allows it to begin processing 
     */
    public void start()
    {
        m_Halt = false;
        m_InternalThread.start();
        LOG.info( "Correlation worker has been started" );
    }

    /**
     * Stops the thread 
     */
    public void halt()
    {
        m_Halt = true;
        // The interrupt wakes the thread from wait(), and run then returns.
        m_InternalThread.interrupt();
        LOG.info( "Correlation worker has been halted" );
    }

    /**
     * Asociates the worker to the object pool 
     * 
     * @param objectPool contains an instance of the object pool that the worker will be returned
     */
    public void setObjectPool( ObjectPool objectPool)
    {
        m_ObjectPool = objectPool;
    }

    /**
     * Sets the Correlatable object to process
     * 
     * @param correlatable contains the correlatable object to process 
     */
    public synchronized void setCorrelatable( Correlatable correlatable )
    {
    	m_Correlatable = correlatable;
        if ( m_Correlatable == null )
        {
            LOG.info( "Correlate worker finished task, returning to idle" );	
        }
        
        // Wakes run(), which waits on this same monitor.
        notifyAll();
    }

    /**
     * Retrieves the currently processing correlatable
     * 
     * @return the current Correlatable instance, or null when idle
     */
    public synchronized Correlatable getCorrelatable()
    {
        return m_Correlatable;
    }			

    /**
     * This override executes each device that is assigned to this worker <br>
     * as it waits for a new device to be assigned to it. 
     */
    public synchronized void run()
    {
        while( !m_Halt)
        {
            // Replaces the top context entry instead of stacking a new one on each pass.
            NDC.pop();
            NDC.push( "Correlation worker Idle" );
            // The condition is checked again after waking, because wait() can return while no
            // correlatable is set.
            while( m_Correlatable == null )
            {
                try
                   {
                    int active = m_ObjectPool.getNumActive();
                    int idle = m_ObjectPool.getNumIdle();
                    LOG.info( "Correlate worker waiting for a correlation job [Active Workers: "+active+", Idle Workers: "+idle+"]" );
                    wait();
                    if ( m_Correlatable != null )
                    LOG.info( "Correlate worker notified of correlation job ["+m_Correlatable.getDeviceId()+"]");
                }
                catch ( InterruptedException e )
                {
                    LOG.info( "Correlate worker reports that it has been interrupted: stopping worker..." );
                    return;
                }
            }
            NDC.pop();
            NDC.push( "Correlate worker "+m_Correlatable.getDeviceId()+":"+m_Correlatable.getType( ));
            try
            {
                // Exceptions are logged and the loop continues, so one failed job does not stop
                // the worker.
                runEngine(m_Correlatable);		
            }
            catch (Exception e)
            {
            	LOG.error("Exception during RunEngine.", e);
            }
            finally
            {
                try
                {
                    if ( m_ObjectPool != null )
                    {
                       // returnObject triggers passivateObject on this thread, and that reads
                       // getCorrelatable to release the UID. The field must therefore still be set
                       // here, and it is cleared only afterwards.
                       m_ObjectPool.returnObject( this );
                    }
                }
                catch ( Exception e )
                {
                    LOG.error( "Correlate worker encountered exception during return to pool" );
                }
                finally
                {
                    // Cleared even when the return fails, so the next pass waits for a new job.
                    m_Correlatable = null;
                }
            }
        }
        NDC.remove( );
    }

    /**
     * Runs the correlation for the given correlatable and then removes it<br> 
     * from the correlation table
     *   
     * @throws Exception
     */
    public void runEngine(Correlatable correlatable)throws Exception
    {
        LOG.info("CorrelationWorkerImpl : Starting correlation for device - " +  correlatable.getDeviceId());
        // Get the device instance to correlate
        Device device =  DeviceMetaData.getDevice(m_Correlatable.getDeviceId());
        // Check the device instance
        if (device != null ) {
        	// get the correlation manager based on the device and the type 
            CorrelationManager correlationManager = CorrelationManagerFactory.getCorrelationManager(device, m_Correlatable.getType());
            // start the correlation for the manager
            correlationManager.startCorrelation();
        } else {
        	// Log a error the device did not get found
        	LOG.error("Could not find the device for " + m_Correlatable.getDeviceId());
        }
        // Remove the correlatable from the table 
        LOG.info("Removing correlatable from table");
        // The row is deleted even when the device is not found, so an unknown device is not
        // offered again. If startCorrelation throws, this delete is skipped, the row stays, and
        // the digestor assigns it again on a later pass.
        removeCorrelatable(correlatable);
    }
    
    /**
     * Removes the correlatable from the correllation table 
     * 
     * @param correlatable contains the correlatable object to be removed from the table  
     */
    private void removeCorrelatable(Correlatable correlatable)
    {
    	LOG.info("removing correlatable");
    	// Check to make certain we have a valid correlatable
    	if (correlatable != null ) {
    		// Create a new jdbcTemplate
    		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
            
    		// Create the sql used to remove the correlatable from the table and provide it 
    		// with the deviceID, type and time 
            jdbcTemplate.update("delete from correlation_list where deviceId = " 
            		+ correlatable.getDeviceId() + " and correlation_type = " 
            		+ correlatable.getType() + " and time = " + correlatable.getTime());    		
    	}
    }
}
