/*
 * Loads every collection status configuration from the Spring-supplied manager and passes each, in
 * list order, back to that manager for processing.
 */
package com.melnoto.maintenance.collectionStatus;

import com.melnoto.dataaccess.DbNames;
import com.melnoto.profiler.domain.SysCollectionStatusConfig;
import com.melnoto.profiler.managers.CollectionStatusManager;
import com.melnoto.spring.SpringApplicationContext;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CollectionStatusRunnable implements Runnable, DbNames {

    /**
     * Logger Object 
     */ 
    private static final Log LOG = LogFactory.getLog("profiler");
       
    /**
     * Resolved at construction, so the Spring context must be ready before this object is created.
     */
    private CollectionStatusManager collectionStatusManager = (CollectionStatusManager) SpringApplicationContext
        .getBean("collectionStatusManager");

    /**
     * Constructor 
     */
    public CollectionStatusRunnable() {
    	
    }
    

    /**
     * Processes every configured collection status item 
     */
    public void run() {
    	
    	List collectionStatusConfigItems = collectionStatusManager.findCollectionStatusConfigValues();
        
        Iterator iter = collectionStatusConfigItems.iterator();
        
        while (iter.hasNext()) {
        	SysCollectionStatusConfig config = (SysCollectionStatusConfig) iter.next();
                // Runs sequentially on the calling thread; an exception from one item ends the
                // loop, skipping the rest.
                collectionStatusManager.processCollectionStatusConfig(config);          	
        }
    }
    
    
	

}
