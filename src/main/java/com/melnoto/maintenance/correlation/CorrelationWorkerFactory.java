package com.melnoto.maintenance.correlation;

import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * This class is used to assign correlation jobs to a pool of workers.
 */
public class CorrelationWorkerFactory
{
    /**
     * Standard logging mechanism, loaded with the 'profiler' categories logger.
     */
    private static final Log LOG = LogFactory.getLog( "profiler" );

    /**
     * Built eagerly when the class loads, so the pool exists before any caller uses getInstance().
     */
    private static final CorrelationWorkerFactory m_Singleton = new CorrelationWorkerFactory();

    private final GenericObjectPool m_CorrelationWorkerPool;
    private final Set m_CorrelationInProgress;

    /**
     * PoolableCorrelationWorkerFactory is an implementation detail of the Apache
     * Jakarta GenericObjectPool and not intended for direct use.
     */
    private class PoolableCorrelationWorkerFactory extends BasePoolableObjectFactory
    {
        /**
         * Each new worker starts its thread at once. The thread waits idle until setCorrelatable
         * hands it a job.
         */
        public Object makeObject()
            throws Exception
        {
            CorrelationWorker worker = new CorrelationWorkerImpl();
            worker.setObjectPool( m_CorrelationWorkerPool );
            worker.start();
            return worker;
        }
        
        public void destroyObject( Object obj )
            throws Exception
        {
            CorrelationWorker worker = (CorrelationWorker)obj;
            // halt() interrupts the worker's wait, which ends its thread.
            worker.halt();
        }
        
        /**
         * Runs when a worker is returned to the pool and releases its UID, so that correlatable
         * can be assigned again. It reads the worker's current correlatable, so the worker must
         * still hold it at return time.
         */
        public void passivateObject( Object obj )
            throws Exception
        {
            CorrelationWorker worker = (CorrelationWorker)obj;
            Correlatable correlatable = worker.getCorrelatable();
            String sUID = correlatable.getUID();
            
            // The set is shared with the assigning thread, so every access takes its lock.
            synchronized( m_CorrelationInProgress )
            {
                LOG.info( "Removed "+sUID+" from correlation in progress" );
                m_CorrelationInProgress.remove( sUID );
                LOG.debug( m_CorrelationInProgress.toString() );
            }
        }
    }

    /**
     * See getInstance( ).
     */
    private CorrelationWorkerFactory()
    {
        // This factory assigns correlation jobs to a set of maximum active jobs, and then
        // holds excess jobs until a correlation worker is released.
        PoolableCorrelationWorkerFactory pwf = new PoolableCorrelationWorkerFactory();
        
        // Create a new pool of threads to assign as needed.
        m_CorrelationWorkerPool = new GenericObjectPool( null );
        GenericObjectPool.Config config = new GenericObjectPool.Config( );
        // At most 10 workers run at once.
        config.maxActive = 10; // Max number of threads.
        m_CorrelationWorkerPool.setConfig( config );
        // When all 10 are busy, borrowObject waits for a returned worker instead of failing, so
        // the caller blocks.
        m_CorrelationWorkerPool.setWhenExhaustedAction( GenericObjectPool.WHEN_EXHAUSTED_BLOCK );
        m_CorrelationWorkerPool.setFactory( pwf );
        
        // Create a sorted set to hold the inProgress list.
        m_CorrelationInProgress = new TreeSet();
    }
    
    /**
     * Singleton object accessor.
     * @return Singleton object accessor.
     */
    public static CorrelationWorkerFactory getInstance( )
    {
        return m_Singleton;
    }
    
    /**
     * Method that assigns a correlation worker to the passed correlatable object
     * @param correlatable contains the correlatable object that needs correlation assigned to it
     */
    public void assignCorrelationWorker( Correlatable correlatable )
    {
        try
        {
            // Make sure that we don't send the same correlatable to two workers.
            String sUID = correlatable.getUID();
            
            // The check and the add happen under one lock, so two callers cannot both claim the
            // same UID.
            synchronized( m_CorrelationInProgress )
            {
                if ( m_CorrelationInProgress.contains( sUID ))
                {
                    LOG.info( "Correlation worker already working on: "+sUID );
                    return;
                }
                m_CorrelationInProgress.add( sUID );
                LOG.debug( "Correlation in progress: " + m_CorrelationInProgress.toString() );
            }

            LOG.info( "Assigning Correlation worker to: "+sUID );
            CorrelationWorker worker;
            try
            {
                worker = (CorrelationWorker)m_CorrelationWorkerPool.borrowObject();
            }
            catch ( Exception be )
            {
                synchronized( m_CorrelationInProgress )
                {
                    m_CorrelationInProgress.remove( sUID );
                }
                throw be;
            }
            // Handing over the correlatable wakes the worker thread that is waiting on it.
            worker.setCorrelatable( correlatable );
        }
        catch ( Exception e )
        {
            LOG.info( "Error creating new collect worker: "+e.getMessage());
            LOG.error(e);
        }
    }
    
    /**
     * Method used to close the worker pool.
     */
    public void shutdown()
    {
        try
        {
            m_CorrelationWorkerPool.close();
        }
        catch ( Exception e )
        {
            LOG.info( "Exception received during close of worker pool" );
            LOG.error(e);
        }
    }
}
