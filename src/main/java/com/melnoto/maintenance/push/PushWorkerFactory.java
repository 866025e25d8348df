/*
 * Hands each Pushable to a pooled PushWorker, letting only one worker at a time serve a given host
 * device id. A single shared instance owns a pool of at most ten workers and a set of host ids in
 * progress. An id enters the set when a Pushable is assigned and leaves it when the worker is
 * passivated on return to the pool, or when borrowing fails.
 */
package com.melnoto.maintenance.push;

import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

public class PushWorkerFactory{
	private static final Log LOG = LogFactory.getLog("profiler");
	
	private static final  PushWorkerFactory m_Singleton = new PushWorkerFactory();
	
	private final GenericObjectPool m_PushWorkerPool;

	/**
	 * Host device ids as decimal strings, guarded by synchronizing on the set itself.
	 */
	private final Set m_PushInProgress;
	
	private class PoolablePushWorkerFactory extends BasePoolableObjectFactory{

		public Object makeObject() throws Exception {
			PushWorker worker = new PushWorker();
			worker.setObjectPool(m_PushWorkerPool);
			worker.start();
			return worker;
		}

		public void destroyObject(Object obj) throws Exception {
			PushWorker worker = (PushWorker)obj;
			worker.halt();
		}

		/**
		 * Commons Pool calls this when a worker is returned; clearing the host id lets a later
		 * scan assign that host again.
		 */
		public void passivateObject(Object obj) throws Exception{
			PushWorker worker = (PushWorker)obj;
			Pushable pushable = worker.getPushable();
			String sDeviceId = Integer.toString(pushable.getHostDeviceId());
			synchronized(m_PushInProgress){
				LOG.info("Removed "+sDeviceId+" from push in progress");
				m_PushInProgress.remove(sDeviceId);
				if(LOG.isDebugEnabled()){
					LOG.debug(m_PushInProgress.toString());
				}
			}
		}
		
	}
	
	private PushWorkerFactory(){
		PoolablePushWorkerFactory pwf = new PoolablePushWorkerFactory();
		m_PushWorkerPool = new GenericObjectPool(null);
		GenericObjectPool.Config config = new GenericObjectPool.Config();
		config.maxActive=10;
		m_PushWorkerPool.setConfig(config);
		// With ten workers busy, borrowObject blocks the calling thread until one is returned.
		m_PushWorkerPool.setWhenExhaustedAction(GenericObjectPool.WHEN_EXHAUSTED_BLOCK);
		m_PushWorkerPool.setFactory(pwf);
		m_PushInProgress=new TreeSet();
	}
	
	public static PushWorkerFactory getInstance(){
		return m_Singleton;
	}
	
	public void assignPushWorker(Pushable pushable) {
		try{
			String sDeviceId = Integer.toString(pushable.getHostDeviceId());
			synchronized(m_PushInProgress){
				// If host 42 is still being pushed when a new Pushable for 42 arrives, the new one
				// is dropped; a later scan that still finds its rows assigns it again.
				if(m_PushInProgress.contains(sDeviceId)){
					LOG.info("Push worker already pushing to: "+sDeviceId );
					return;
				}
				m_PushInProgress.add(sDeviceId);
				if(LOG.isDebugEnabled()){
					LOG.debug("Push in progress: "+m_PushInProgress.toString());
				}
			}
			LOG.info("Assigning Push worker to: "+sDeviceId );
			PushWorker pushWorker;
			try{
				pushWorker = (PushWorker)m_PushWorkerPool.borrowObject();
			}catch(Exception be){
				// Without this removal a failed borrow would leave the host marked busy, so every
				// later Pushable for it would be skipped.
				synchronized(m_PushInProgress){
					m_PushInProgress.remove(sDeviceId);
				}
				throw be;
			}
			pushWorker.setPushable(pushable);
		}
		catch(Exception e){
			LOG.error("Error creating new collect worker: "+e.getMessage(),e);
		}
	}

	public void shutdown(){
		try{
			m_PushWorkerPool.close();
		}catch(Exception e){
			LOG.error("Exception received during close of worker pool",e);
		}
	}

	

}
