package com.melnoto.maintenance.correlation;

import org.apache.commons.pool.ObjectPool;

/**
 * Interface for each class instance that deals with correlating <br> 
 * files in the correlate queue.   
 */
public interface CorrelationWorker extends Runnable
{
    /**
     * Override Runnable.run( )
     */
    public void run();

    /**
     * Used to start the worker thread
     */
    public void start();
    
    /**
     * Used to stop the internal worker
     */
    public void halt();
    
    /**
     * Sets the object pool this worker will be returned to after 
     * completing it's task
     * 
     * @param objectPool contains an instance of the GenericObjectPool class
     */
    public void setObjectPool( ObjectPool objectPool);
    
    /**
     * Sets the correlatable to be processed by the worker
     * 
     * @param correlatable contains an instance of the correlatable item
     */
    public void setCorrelatable(Correlatable correlatable);
    
    /**
     * Gets the currently processing correlatable
     * 
     * @return contains the current correlatable
     */
    public Correlatable getCorrelatable();
    
    /**
     * Method used to run the correlation engine
     * @param correlatable the correlatable object that needs to be correlated
     */
    public void runEngine(Correlatable correlatable)throws Exception;
}
