/*
 * Runs on a pooled worker thread that waits for a Pushable job and then, for the job's host
 * device, sends out the work queued in the sp_agent_push table. Module files are posted over HTTP
 * and followed by one XML-RPC upgrade call, then a combined rule list and a combined configuration
 * list are each sent with one XML-RPC call to the host. Which stages run depends on which type
 * codes have rows for the job's device ids. Status, last-attempt time and matching
 * sp_agent_pushhistory rows are written through SQL built from filter strings. Rows that were
 * marked in progress are handed to history and deleted on success. The run loop holds this
 * object's monitor except while waiting; setPushable hands in a job, and after each job the worker
 * returns itself to the ObjectPool and clears the job.
 */
package com.melnoto.maintenance.push;

import com.melnoto.config.ConfigManager;
import com.melnoto.dataaccess.DbNames;
import com.melnoto.domain.AgentConfigMetaData;
import com.melnoto.domain.AgentPushItem;
import com.melnoto.domain.AgentSetupMetaData;
import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.ModuleMetadata;
import com.melnoto.domain.OsRoleMetaData;
import com.melnoto.domain.Policy;
import com.melnoto.domain.PolicyMetaData;
import com.melnoto.domain.module.Module;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.PathUtils;
import com.melnoto.utils.ReplaceString;
import com.melnoto.utils.net.XmlRpcException;
import com.melnoto.utils.net.XmlRpcUtils;
import com.melnoto.utils.net.http.HttpException;
import com.melnoto.utils.net.http.HttpUtils;

import java.io.File;
import java.net.URI;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.pool.ObjectPool;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class PushWorker implements Runnable, DbNames
{
	/**
	 * Messages go to the "profiler" log category, not to a category named after this class.
	 */
	private static final Log LOG = LogFactory.getLog ("profiler");

	/**
	 * Sentinel value: passed as a type, push id, scheduled time or last-attempt time, it makes the
	 * builders below leave out the matching WHERE filter or SET clause.
	 */
	private static int IGNORE_FIELD = -999999999;

	/**
	 * Pool that hands out this worker; run() reads its active and idle counts while waiting and
	 * returns this worker to it after every job.
	 */
	private ObjectPool m_ObjectPool;
	/**
	 * Created once with this object as its Runnable, so start() can succeed only once per worker;
	 * a second Thread.start() throws IllegalThreadStateException.
	 */
	private final Thread m_InternalThread;
	/**
	 * Set by halt() and checked by the outer run loop before each job; the interrupt that halt()
	 * also sends is what ends a pending wait().
	 */
	private boolean m_Halt = false;
	/**
	 * Current job, or null while idle; set through setPushable and cleared by run() after each
	 * job.
	 */
	private Pushable m_Pushable;
	/**
	 * Copied from the job when it starts, so the private push methods work from these two fields
	 * instead of the Pushable.
	 */
	private int m_HostDeviceId;
	/**
	 * Holds Integer device ids; the push methods cast each element to Integer.
	 */
	private List m_Devices = null;

	public PushWorker ()
	{
		m_InternalThread = new Thread (this, "PushWorker");
	}

	public void setObjectPool (ObjectPool pool)
	{
		m_ObjectPool = pool;
	}
	
	public void start ()
	{
		m_Halt = false;
		m_InternalThread.start ();
		LOG.info ("Collect worker has been started");
	}
	
	/**
	 * The interrupt makes a pending wait() throw, so run() returns; if it arrives during the pause
	 * in runPushEngine, only that pause ends and the job goes on.
	 */
	public void halt ()
	{
		m_Halt = true;
		m_InternalThread.interrupt ();
		LOG.info ("Collect worker has been halted");
	}
	
	/**
	 * Synchronized so the assignment and notifyAll happen under the monitor run() waits on; a null
	 * job also notifies, and the worker's inner loop simply waits again.
	 */
	public synchronized void setPushable (Pushable pushable)
	{
		m_Pushable = pushable;
		if (m_Pushable == null) {LOG.info ("Collect worker finished task, returning to idle");}
		notifyAll ();
	}
	
	public synchronized Pushable getPushable ()
	{
		return m_Pushable;
	}
	
	/**
	 * The whole method holds the monitor, which is released only inside wait(), so setPushable and
	 * getPushable from other threads block while a job (including its three-minute pause) is
	 * running.
	 */
	public synchronized void run ()
	{
		while (! m_Halt)
		{
			LOG.info (" Push worker Idle");
			// Loops because a wakeup can leave m_Pushable null, either spuriously or after
			// setPushable(null).
			while (m_Pushable == null)
			{
				try
				{
					int active = m_ObjectPool.getNumActive ();
					int idle = m_ObjectPool.getNumIdle ();
					LOG.info ("Push worker waiting for a push job [Active Workers: "
									+ active + ", Idle Workers: "
									+ idle + "]");
					wait ();
					if (m_Pushable != null)
					LOG.info ("Push worker notified of push job to Host ["
									+ m_Pushable.getHostDeviceId () + "]");
				}
				catch (InterruptedException e)
				{
					LOG.error ("Push worker reports that it has been interrupted: stopping worker...");
					// Any interrupt during the wait ends the thread for good, whether or not
					// m_Halt was set.
					return;
				}
			}
			try
			{
				LOG.info ("Running Push engine for Host device: " + m_Pushable.getHostDeviceId ());
				m_HostDeviceId = m_Pushable.getHostDeviceId ();
				m_Devices = m_Pushable.getPushDevices ();
				runPushEngine ();
			} 
			catch (Exception ex)
			{
				// Any exception from the engine is only logged; the finally below still returns
				// the worker and clears the job, and the loop continues.
				LOG.error ("Encountered exception in runPushEngine!", ex);
			} 
			finally
			{
				try
				{
					if (m_ObjectPool != null)
					{
						// The monitor is still held here, so a thread that borrows this worker and
						// calls setPushable blocks until m_Pushable is cleared and wait() is
						// entered; the clear cannot overwrite a new job.
						m_ObjectPool.returnObject (this);
					}
				}
				catch (Exception e)
				{
					LOG.error ("Collect worker encountered exception during return to pool", e);
				}
				finally
				{
					// Cleared even when returning to the pool fails, so the worker goes back to
					// waiting.
					m_Pushable = null;	
				}
			}
		}
	}
	
	/**
	 * Order is fixed: find the host, test that it is reachable, read the pending types, push
	 * modules, optionally pause, push rules, then push configuration.
	 */
	private void runPushEngine () throws SQLException
	{
		boolean bPushRules = false;
		boolean bPushConfig = false;
		boolean bPushShares = false;
		boolean bPushLocalPaths = false;
		LOG.info ("Running Push engine for Host device " + m_HostDeviceId);
		Device hostDevice = DeviceMetaData.getDevice (m_HostDeviceId);
		if (hostDevice == null)
		{
			LOG.info (" Unable to find device for deviceId " + Integer.toString (m_HostDeviceId) + ". Null");
			// With no host, every row of the job's devices gets this status and the current
			// last-attempt time, with no type or id filter, and the job ends.
			if (updateLastAttemptTimeForDevices (" Unable to connect to host- Device not found", m_Devices))
			{
				LOG.info ("Updated last attempt time for host agentId (and all child devices)" + m_HostDeviceId);
			}		
			return;
		}
		// Reachability is HttpUtils.isAlive on the device URI; an exception while building the URI
		// or testing it counts as unreachable.
		if (false == checkAgentConnection (hostDevice))
		{
			LOG.info ("Unable to connect to the device " + Integer.toString (m_HostDeviceId) + ". Will retry later");
			if (updateLastAttemptTimeForDevices (" Unable to connect to host", m_Devices))
			{
				LOG.info ("Updated last attempt time for host agentId (and all child devices)" + m_HostDeviceId);
			}
			return;
		}

		// Shares (type 104) and local paths (type 107) are checked on their own, so they can be
		// pushed without any policy or config row.
		bPushShares = needToPushShares (m_Devices);
		bPushLocalPaths = needToPushLocalPaths (m_Devices); 
		// A pending policy push also requires rules, configuration, shares and local paths
	   if (needToPushPolicy (m_Devices))
		{
			bPushRules = true;
			bPushConfig = true;
			bPushShares = true;
			bPushLocalPaths = true;
		}
		else if (needToPushConfig (m_Devices))
		{
			bPushConfig = true;
		}

		LOG.info ("Pushing out pending updates to host");
      // True when at least one type 100 row was read and the loop ended without an unexpected
      // exception, even if every single upload failed.
      boolean bWait = runPushModules (hostDevice);
		if (bWait && (bPushRules || bPushConfig || bPushShares || bPushLocalPaths))
		{
			try 
			{
				// 180000 ms is three minutes between the module stage and the later stages; an
				// interrupt only shortens the pause.
				Thread.sleep (180000);
			} catch (InterruptedException ie)
			{
				LOG.error ("Interrupted exception!");
			}
		}
   	// Config alone also triggers rules: with only a type 105 row, bPushConfig is true, so both the
   	// rules and the config stages run.
   	if (bPushRules || bPushConfig)
		{
			LOG.info ("Pushing out pending Rules");
      	runPushRules (hostDevice, m_Devices);
		}
		if (bPushConfig  || bPushShares || bPushLocalPaths)
		{
			LOG.info ("Pushing out pending configuration");
			// The three flags are passed on so that runPushConfig adds only the lists that are
			// due.
			runPushConfig (hostDevice, m_Devices, bPushShares, bPushConfig, bPushLocalPaths);
		}
	}

	/**
	 * For each type 100 row of the host, oldest scheduled time first, marks it in progress, posts
	 * the module file to the device's /upload URI and deletes the row on success; successful files
	 * are then named in one upgrade call.
	 */
	private boolean runPushModules (Device device) {
		Module module;
		File f;

		URI uri = null;
		String szPushFile = null;
		int moduleId = 0;
		// Each entry is "fileName type id timestamp" separated by single spaces, e.g. file
		// agent.jar, type 3, id 12, time 1000 gives "agent.jar 3 12 1000".
		Vector lstUpgrade = new Vector ();
		// Ends up as the scheduled time of the last non-null row, and that value goes into the
		// upgrade call.
		long upgradeTimeStamp = System.currentTimeMillis ();
		List pushItemsList;
		
	   int deviceId = device.getDeviceId();
		String deviceIpAddress = device.getDeviceIPAdress();
				
		try
		{
			pushItemsList = getPushItems (deviceId, 100);
			if ((pushItemsList == null) || (pushItemsList.size () == 0))
			{
				LOG.info ("No valid module items found in sp_agent_push table for device  " + deviceId);
				return false;
			}

	   	int nSize = pushItemsList == null ? 0 : pushItemsList.size ();
	  		for (int i = 0; i < nSize; i ++)
			{
				AgentPushItem api = (AgentPushItem) pushItemsList.get (i);
	  			if (api != null)
				{
					moduleId = api.getPushId ();
					upgradeTimeStamp = api.getPushTime ();
					// Narrows to this row's id and exact scheduled time; type 100 is outside the
					// grouped types, so the type filter is just "a.type = 100".
					updateStatusMarkInProgressTest (deviceId, moduleId, api.getPushType (), upgradeTimeStamp);
					uri = DeviceMetaData.getDeviceURI (device, "/upload");
					module = ModuleMetadata.getModule (moduleId);
					if (module == null)
					{
						LOG.info ("Unable to find module for moduleId " + Integer.toString (moduleId));
						// The row is kept with this status and the current last-attempt time, so a
						// later job tries it again.
						updateLastAttemptTime ("Unable to find module for module id " + Integer.toString (moduleId), deviceId, moduleId, 100);
					}
					else
					{
						szPushFile = module.getFilePath ();
						f = new File (szPushFile);
						if (! f.exists())
						{
							LOG.info("Unable to push out module " + szPushFile + " to " + uri 
																								+ ". File does not exist!");
							if (updateLastAttemptTime ("Unable to push out module " + szPushFile 
									+ " to " + uri + ". File does not exist!", deviceId, moduleId, 100))
							{
								LOG.info("Updated last attempt time for agentId " + api.getPushDeviceId());
							}
						}
						else 
						{
							LOG.info ("Pushing " + szPushFile + " to " + uri);
							try {
								// An HttpException keeps the row and records the failure; any
								// other exception goes to the outer catch, skips the remaining
								// rows and the upgrade call, and makes the method return false.
								HttpUtils.postFile(uri, f);
								LOG.info("Successfully pushed out module : " + module.getDisplayName()
										+ " to agent " + deviceIpAddress);
								lstUpgrade.add (f.getName() + " " + module.getType() + " " + module.getId() + " " + upgradeTimeStamp);
										//Delete from agentpushtable
								if (deleteRecordFromPushTable (deviceId, moduleId, 100) > 0)
									LOG.info("Delete module" + module.getDisplayName() + " from agent push table for device" + deviceIpAddress);
							} catch (HttpException e) {
									// Mark the failure
								if (updateLastAttemptTime ("Unable to upload module to agent", 
																								deviceId,moduleId, 100))
								{
									LOG.info ("Updated last attempt time for agentId " + api.getPushDeviceId ());
								}
							}
						}
					}
				}
			}
			// Called whenever rows were read, even if every file failed and the list is empty;
			// upgradeAgent gets a copy of the list.
			upgradeAgent (deviceId, (Vector) lstUpgrade.clone(), upgradeTimeStamp);
			lstUpgrade.clear ();
		}
		catch (Exception e)
		{
			LOG.error (e.getMessage(), e);
			return false;
		}
		return true;
	}

	/**
	 * Builds one rule list for all job devices and sends it to the host with a single setPolicy
	 * call; push rows are neither marked nor deleted here.
	 */
	private boolean runPushRules (Device hostdevice, List deviceList)
	{
		int policyId = -1000;
		List tmpRuleList;
		Vector rulePushList = new Vector ();
		List devices =  new ArrayList ();
		List policyIds = new ArrayList ();
		tmpRuleList = null;
		try
		{
			AgentPushItem ppi;
			LOG.info ("Pushing out Rule to agents...");
		   int nSize = deviceList == null ? 0 : deviceList.size ();
  			for (int d = 0; d < nSize; d ++)
			{
				// Each element must be an Integer; a cast failure lands in the outer catch and
				// nothing is sent for any device.
				int deviceId = ((Integer) deviceList.get (d)).intValue ();
				Device device = DeviceMetaData.getDevice (deviceId);
				if (device == null)
				{
					LOG.info ("ERROR: Unable to get device - " + deviceId + ". Maybe Deleted");
        			}
				else if (OsRoleMetaData.isOsInRole(device.getOs(), "osRoleGeneralNoRulesPush"))
				{
					LOG.info(getLogPrefix() + "INFO: this device should not be pushed to the agents: device - " + deviceId + ".");
				}
				else
				{
					LOG.info ("Getting rules for device - " + device.getDeviceIPAdress() + "(" + deviceId + ")");

					// If the device doesn't have a policy, the rules are cleared out
					// by requesting the overall rule set

                                        Policy policy = PolicyMetaData.getPolicyForDeviceId(device.getDeviceId());
					if (policy != null) { 
						// getRulePushItem looks the policy up again; if that lookup throws
						// DataAccessException it returns null and the device is skipped.
						ppi = getRulePushItem (deviceId);   // get the policy goal
						if (ppi == null)
						{
							LOG.info ("No Rules found for device - " + device.getDeviceIPAdress() + "(" + deviceId + ")");
							continue;
						}
						policyId = ppi.getPushId();
						// Only devices that have a policy are recorded with their policy id;
						// devices without one still add rules to the list.
						devices.add (new Integer (deviceId));
						policyIds.add (new Integer (policyId));
						tmpRuleList = getRulePushListForPolicy (policyId, device);
					} else {
						// set our dummy policy Id of -1000 which will do complete reset to rules
						policyId = -1000;
						// With -1000 the full rule list for the device comes from
						// getRulePushListForDevice(device).
						tmpRuleList = getRulePushListForPolicy (policyId, device);
					}

					if (LOG.isDebugEnabled())
						{LOG.debug ("Retrieving the Rules list for policy " + policyId + " for deviceID " + deviceId);}

	        			if ((tmpRuleList != null) && (! tmpRuleList.isEmpty ()))
	        			{
						rulePushList.addAll (tmpRuleList);
					}
					else
					{
						if (LOG.isDebugEnabled())				
						{
							LOG.debug("Rules list empty for policyID " + policyId + ". Sending request to clear out old rules");
						}
					}
				}
			}
			// The last argument is false, so no sp_agent_push row changes here; the config push
			// that follows covers the grouped types 102 to 107, which include 103.
			performPushForSet (hostdevice, devices, policyIds, 103, rulePushList, "mod.adm.rules.Rules.setPolicy", false);
		} catch (Exception e)
		{
		  LOG.error (e.getMessage(), e);
		}
		// Exceptions are only logged, and the result is true either way.
		return true;
	}

	/**
	 * Collects share, local path, file-action and per-device configuration or deletion entries
	 * into one list and sends it with a single setConfigurationOptions call, updating the push
	 * rows of the tracked devices.
	 */
	private boolean runPushConfig (Device hostdevice, List deviceList, boolean bPushRemoteShares, boolean bPushConfig, boolean bPushLocalPaths)
	{
		AgentPushItem ppi;
		List devices = new ArrayList ();
		Vector configPushList = new Vector ();
		List tmpList = null;

		try
		{
			if (bPushRemoteShares)
			{	
				LOG.info ("Pushing out pending NAS share assignments");
				// getRemoteShares returns null only when an exception was caught, because it fills
				// an empty list itself.
				tmpList = getRemoteShares (hostdevice);
				if (tmpList == null)
				{
					LOG.info ("No pending NAS share assignments");
				} 
				else
				{
					configPushList.addAll (tmpList);
				}
				// The host is tracked even when no share list came back, and can be added a second
				// time below, which only repeats a value in the IN filter.
				devices.add (new Integer (hostdevice.getDeviceId ()));
			}
	
			if (bPushLocalPaths)
			{	
				LOG.info ("Pushing out pending local path assignments.");
				// null means either an empty list or a caught exception; both are treated as
				// nothing pending.
				tmpList = getLocalPaths (hostdevice);
				if (tmpList == null)
				{
					LOG.info ("No pending local path assignments.");
				} 
				else
				{
					configPushList.addAll (tmpList);
				}
				devices.add (new Integer (hostdevice.getDeviceId ()));
			}
			
			if (bPushConfig)
			{
				LOG.info ("Pushing out pending FileAction assignments");
				tmpList = getFileActionAssignmentList (hostdevice);
				if (tmpList == null)
				{
					LOG.info ("No pending FileAction assignments");
				}
				else
				{
					configPushList.addAll (tmpList);
				}
					// Retrieve the Configuration parameters for all the Devices..
				for (int d = 0; d < deviceList.size (); d ++)
				{
					int deviceId = ((Integer) deviceList.get (d)).intValue ();
					Device device = DeviceMetaData.getDevice (deviceId);
					if (device == null)
					{
						LOG.info ("ERROR: Unable to get device. Checking if device is deleted..!");
						// Second lookup with the extra flag set; if it finds the device, its
						// deletion entries are added and the device is tracked for the row
						// updates.
						device = DeviceMetaData.getDevice (deviceId, true);
						if (device != null)
						{
							devices.add (new Integer (deviceId));	
							LOG.info ("Device Delete. Getting config deletions");
							ConfigManager configManager = AgentConfigMetaData.getConfigManagerForDevice (device);
							List lstDelete = configManager.getDeletePushListForDevice (device);
							if (lstDelete != null)
							{
								configPushList.addAll (lstDelete);
							}
						}
					}
					else if (device.isRole("osRoleMiscIsReassignable")
					&&       hostdevice.getDeviceId() != device.getParentDeviceId()) {
						// Deletion entries are added, but the device is not put in devices, so
						// this push leaves its rows alone.
						LOG.info ("Device Delete. Getting config deletions");
						ConfigManager configManager = AgentConfigMetaData.getConfigManagerForDevice (device);
						List lstDelete = configManager.getDeletePushListForDevice (device);
						if (lstDelete != null)
							configPushList.addAll (lstDelete);
					}
					else
					{ 
						LOG.info (" Getting Config for device - " + device.getDeviceIPAdress() + "(" + deviceId + ")");
						// getConfigPushItem never returns null, so every normally found device
						// reaches the else branch.
						ppi = getConfigPushItem (device);
						if (ppi == null)
						{
							LOG.info ("No pending configuration for device " + device.getDeviceIPAdress() + "( " + deviceId + ")");
							}
						else
						{
							try
							{
								tmpList = getConfigPushListForDevice (device);
								if ((tmpList != null) & (! tmpList.isEmpty())) 
								{
									configPushList.addAll (tmpList);
									// A device is tracked only when it has configuration entries;
									// others keep their rows untouched.
									devices.add (new Integer (deviceId));
								}
								else
								{	
									LOG.info (" No config Parameters found for device " + device.getDeviceIPAdress() + "( " + deviceId + ")");
								}
							}
							catch (Exception e)
							{
								// Records the failure on this device's rows in the 102 to 107 type
								// group (the id filter is dropped), and leaves the device out of
								// this push.
								if (updateLastAttemptTime ("Error while retrieving configuration!", deviceId, IGNORE_FIELD, ppi.getPushType ()))
								{
									LOG.info ("Updated last attempt time for agentId " + deviceId);
								}
							}
						}
					}
				}
			}
      			// The last argument is true: rows of the tracked devices in the 102 to 107 group
      			// are marked in progress before the call, then deleted on success or given a
      			// failure status otherwise.
      			performPushForSet (hostdevice, devices, null, 102, configPushList, "mod.adm.control.Control.setConfigurationOptions", true);
		} catch (Exception e)
		{
			LOG.error ("Unable to push Configuration to Host Device " + hostdevice.getDeviceIPAdress(), e);
			// Only the push rows of these devices in the given type group get the status. No
			// last-attempt time is written.
			if (updateLastAttemptTimeForDevicesAndPushIds ("Error while updating configuration!", deviceList, null, 102))
			{
				LOG.info ("Updated last attempt time for agents " + deviceList);
			}
		}
		return true;
	}

	/**
	 * Builds the item in memory from the device's policy instead of reading sp_agent_push: type
	 * 103, id is the policy id, parameter is the policy name.
	 */
	private AgentPushItem getRulePushItem (int deviceId)
	{
	       Policy policy = null;		
			try
			{
       			  policy = PolicyMetaData.getPolicyForDeviceId(deviceId);
			}
			catch (DataAccessException e) 
			{
			   LOG.error("Unable to obtain the policy for deviceId = " + deviceId, e);
		          policy = null;
			}
			if (policy != null)
		        {
          			AgentPushItem api = new AgentPushItem();
          			api.setPushDeviceId(deviceId);
          			api.setPushId(policy.getPolicyId());
          			api.setPushParameter(policy.getPolicyName());
          			api.setPushType(103);
          			return api;
        		}
       			return null;
	}

	/**
	 * Reads rows of one type for one device, oldest asTimeScheduled first; both integers are
	 * placed into the SQL text directly.
	 */
	private List getPushItems (int deviceId, int type)
	{
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		String query =
			" SELECT " +
			"asTimeScheduled" + " minTime, " +
			"id" + "," + 
			"asName" + 
			" FROM  " + 
			"sp_agent_push" + 
			" WHERE " + 
			"type" + 
			" = " + type + 
			" AND " + 
			"deviceId" + 
			" = " + 
			deviceId + 
			" ORDER BY " + 
			"minTime" +
			" ASC  ";
		LOG.info (query);
		List pushItemList = (List) jdbcTemplate.query (query,
			new RowMapper () {
				public Object mapRow (ResultSet rs, int rowNum)
				throws SQLException {
					AgentPushItem api = new AgentPushItem();
					api.setPushId (rs.getInt("id"));
					api.setPushParameter (rs.getString("asName"));
					// Device id and type come from the arguments captured by the row mapper, not
					// from the row.
					api.setPushDeviceId (deviceId);
					api.setPushType (type);
					api.setPushTime (rs.getLong("minTime"));
					return api;
				}
			});
	return pushItemList;
	}

	/**
	 * Example: device 7, id 12, time 1000 gives "deviceId = 7" and "id = 12 AND a.asTimeScheduled
	 * = 1000"; the history update prefixes the whole id filter with "a.".
	 */
	private boolean updateStatusMarkInProgressTest (int asDevId, int Id, int nType, long timeStamp)
	{
		String deviceFilter = getDeviceFilterString (asDevId);
		String pushIdFilter = getPushIdFilterString (Id);
		pushIdFilter = pushIdFilter +
			" AND a." + "asTimeScheduled" + " = " +timeStamp ;
		return updateStatusMarkInProgress (deviceFilter, pushIdFilter, nType);
	}

	// pushIds == null => ALL push Ids
	private boolean updateStatusMarkInProgress (List devices, List Ids, int nType)
	{
		String deviceFilter = getDeviceFilterString (devices);
		String pushIdFilter = getPushIdFilterString (Ids);
		return updateStatusMarkInProgress (deviceFilter, pushIdFilter, nType);
	}

	// pushIds == null => ALL push Ids
	private boolean updateStatusMarkInProgress (String deviceFilter, String pushIdFilter, int nType)
	{
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		String query = null;
		String historyQuery = null;
	 	String szPushTypeFilter = "";
	
	 	if (nType != IGNORE_FIELD)
	 	{
	 		if (nType == 102 || nType == 103
					|| nType == 105
					|| nType == 106)
			{
				szPushTypeFilter = " AND (a.type = 102 OR a.type = 103 OR a.type = 105"
													+ " OR a.type = 106 OR a.type = 104 OR a.type = 107)";
			} 
			else
			{
					szPushTypeFilter = " AND a.type = " + nType ;
			}
		}
		// Only the first column of the device filter gets the "a." prefix, which is enough because
		// the filter names the single deviceId column.
		if (pushIdFilter != null)
		{
			query = " UPDATE sp_agent_push a " + 
									"SET status = ' In progress'" +
								" " +
								" WHERE a." + deviceFilter +
								" AND " + pushIdFilter + 
								szPushTypeFilter;
			// History rows change only where a pending row with the same device, scheduled time
			// and type still exists.
			historyQuery = " UPDATE sp_agent_pushhistory a inner join "
					+ "sp_agent_push b on a.DeviceId = b.DeviceId and a."
					+ "asTimeScheduled = b.asTimeScheduled"
					+ " and a.type = b.type" 
					+ " SET a.status = ' In progress'" 
					+ "  WHERE a." + deviceFilter + " AND " + 
				 "a." + pushIdFilter + szPushTypeFilter;
		}
		else
		{
			query = " UPDATE " +
							"sp_agent_push a " +
							"SET status = " + 
							"' In progress'" + " " +
							" WHERE " +
							"a." + deviceFilter + szPushTypeFilter;
			historyQuery = " UPDATE sp_agent_pushhistory a inner join "
					+ "sp_agent_push b on a.DeviceId = b.DeviceId and a."
					+ "asTimeScheduled = b.asTimeScheduled"
					+ " and a.type = b.type" 
					+ " SET a.status = ' In progress'" 
					+ "  WHERE a." + deviceFilter + szPushTypeFilter;
		}
	
		if (LOG.isDebugEnabled())
		{
			LOG.debug (query);
		}
		// The pending rows are updated first and then the history join runs; the join needs those
		// rows, so both updates must come before any delete.
		jdbcTemplate.update (query);
		if (LOG.isDebugEnabled())
		{
			LOG.debug (historyQuery);
		}
		jdbcTemplate.update (historyQuery);
		return true;
	}

	private boolean checkAgentConnection (Device device)
	{
		URI uri = null;
		try
		{
			uri = DeviceMetaData.getDeviceURI (device);
			return HttpUtils.isAlive (uri);
		} catch (Exception e)
		{
			LOG.error ("Error checking connection: " + e, e);
			return false;
		}
	}

	/**
	 * No id or type filter and the scheduled time is unchanged; only status and the current
	 * last-attempt time are written.
	 */
	private boolean updateLastAttemptTimeForDevices (String status, List pushItems)
	{
		String deviceFilterString = getDeviceFilterString (pushItems);
		return updateLastAttemptTime (status, deviceFilterString, null, IGNORE_FIELD, IGNORE_FIELD, System.currentTimeMillis());
	}

	private boolean updateLastAttemptTimeForDevicesAndPushIds (String status, List pushItems, List pushIds, int nType)
	{
		String deviceFilterString = getDeviceFilterString (pushItems);
		String pushFilterString = getPushIdFilterString (pushIds);
		return updateLastAttemptTime (status, deviceFilterString, pushFilterString, nType, IGNORE_FIELD, IGNORE_FIELD);
	}

	/**
	 * Single-device form; an id of IGNORE_FIELD drops the id filter.
	 */
	private boolean updateLastAttemptTime (String status, int asDevId, int Id, int nType)
	{
		String deviceIdFilter = getDeviceFilterString (asDevId);
		String pushIdFilter = getPushIdFilterString (Id);
		return updateLastAttemptTime (status, deviceIdFilter, pushIdFilter, nType, IGNORE_FIELD, System.currentTimeMillis());
	}

	/**
	 * Writes the current time as last attempt and leaves asTimeScheduled as it is.
	 */
	private boolean updateLastAttemptTimeTryAgainIn3ForDevicesAndPushIds (String status, List devices, List pushIds, int nType)
	{
		String deviceIdFilter = getDeviceFilterString (devices);
		String pushIdFilter = getPushIdFilterString (pushIds);
		return updateLastAttemptTime (status, deviceIdFilter, pushIdFilter, nType, IGNORE_FIELD, System.currentTimeMillis());
	}

 
	// pushIds == null => ALL push Ids
	
	private boolean updateLastAttemptTime (String status, String deviceIdFilter, String pushIdFilter, int nType, long pushTime, long lastAttemptTime)
	{
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		String query = null;
		String historyQuery = null;
		String szLastAttemptTime = "";
		String szPushTime = "";
		String szPushTypeFilter = "";
		String szPushIdFilter = "";
	
		// lastAttemptTime is a long, compared with the int sentinel widened to long.
		if (lastAttemptTime != IGNORE_FIELD)
		{
			szLastAttemptTime = ",asLastAttemptTime = "+lastAttemptTime ;
		}
		if (pushTime != IGNORE_FIELD)
		{
			szPushTime = ",asTimeScheduled = "+pushTime ;
		}
		if (nType != IGNORE_FIELD)
		{
	 		if (nType == 102 || nType == 103
					|| nType == 105
					|| nType == 106)
			{
				szPushTypeFilter = " AND (type = 102 OR type = 103 OR type = 105"
													+ " OR type = 106 OR type = 104 OR type = 107)";
			} 
			else
			{
					szPushTypeFilter = " AND type = " + nType ;
			}
		}
		if (pushIdFilter != null)
		{
			szPushIdFilter = " AND " + pushIdFilter;
		}
	
		// The status text goes through ReplaceString.replaceSpclSQLChars before it is quoted into
		// the statement.
		query = " UPDATE sp_agent_push SET " + 
								"status = " + "'" + 
								ReplaceString.replaceSpclSQLChars(status) + "' " +
								szLastAttemptTime + szPushTime + " WHERE " + 
								deviceIdFilter + 
								szPushIdFilter + 
								szPushTypeFilter;
	
		if (LOG.isDebugEnabled())
		{
			LOG.debug (query);
		}
		jdbcTemplate.update (query);
		// None of the filters test status, so the update just run does not change which rows this
		// select finds.
		String selectQuery = "SELECT asTimeScheduled FROM sp_agent_push WHERE " + deviceIdFilter + szPushIdFilter + szPushTypeFilter;
		// The leading 0 keeps the IN list valid when no rows match; rows at 1000 and 2000 give "
		// AND asTimeScheduled in ( 0,1000,2000 ) ".
		final StringBuffer asPushTime = new StringBuffer(" AND asTimeScheduled in ( 0");
		jdbcTemplate.query (selectQuery,
				new RowMapper () {
					public Object mapRow (ResultSet rs, int rowNum)
					throws SQLException {
						asPushTime.append("," + rs.getString(1));
						return rs.getString(1);
					}
				}
				);
		asPushTime.append(" ) ");
		// update Agent Push History
		historyQuery = " UPDATE sp_agent_pushhistory SET " +
										"status = " + "'" + 
										ReplaceString.replaceSpclSQLChars(status) + "' " +
										szLastAttemptTime + szPushTime + " WHERE " + 
										deviceIdFilter + 
										szPushIdFilter + 
										szPushTypeFilter + asPushTime;
		if (LOG.isDebugEnabled())
		{
			LOG.debug(historyQuery);
		}
		jdbcTemplate.update (historyQuery);
		return true;
	}

	/**
	 * Calls mod.adm.control.Control.Upgrade on the device's /RPC2 URI with two params: the entry
	 * list and the timestamp as a string.
	 */
	private boolean upgradeAgent (int nDeviceId, Vector lstUpgrade, long upgradeTimeStamp)
	{
		URI uri = null;
		Boolean result = new Boolean (true);
		
		try
		{
			Device device = DeviceMetaData.getDevice (nDeviceId);
			if (device != null)
			{
				uri = DeviceMetaData.getDeviceURI (device, "/RPC2");
				Vector params = new Vector ();
				params.add (lstUpgrade);
				params.add (Long.toString (upgradeTimeStamp));
				LOG.info ("Sending Upgrade request to " + uri);
				try
				{
					result = (Boolean) XmlRpcUtils.execute (uri, "mod.adm.control.Control.Upgrade", params);
				} catch (XmlRpcException xe)
				{
					LOG.error ("IOException while calling upgrade", xe);
				}
			}
		} catch (Exception e)
		{
			LOG.error (e.getMessage(), e);
		}
		// Stays true when the device is missing or an exception was caught; only a false answer
		// from the call makes it false.
		return result;
	}

	/**
	 * Applies to every push id of the device within the type or type group.
	 */
	protected int deleteRecordFromPushTable (int asDevId, int type)
	{
		String deviceIdFilter = getDeviceFilterString (asDevId);
		return deleteRecordFromPushTable (deviceIdFilter, null, type);
	}

	protected int deleteRecordFromPushTable (int asDevId, int pushId, int type)
	{
		String deviceIdFilter = getDeviceFilterString (asDevId);
		String pushIdFilter = getPushIdFilterString (pushId);
		return deleteRecordFromPushTable (deviceIdFilter, pushIdFilter, type);
	}

	protected int deleteRecordFromPushTableForDevicesPushIds (List devices, List pushIds, int type)
	{
		String deviceIdFilter = getDeviceFilterString (devices);
		String pushIdFilter = getPushIdFilterString (pushIds);
		return deleteRecordFromPushTable (deviceIdFilter, pushIdFilter, type);
	}

// pushIds == null => ALL push Ids
	protected int deleteRecordFromPushTable (String devidIdFilter, String pushIdFilter, int type)
	{
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		String typeFilter = null;
		String query = null;
		String moveQuery = null;
		int updateCount = 0;
		if (type != 103 && type != 102 
				&& type != 105  && type != 106)
		{
			typeFilter = "type = " + type + " ";
		}
		else
		{
			typeFilter = "(type = 103" + 
							 " OR type = 102" + 
							 " OR type = 105" + 
							 " OR type = 106" + 
							 " OR type = 104" + 
							 " OR type = 107) ";
		}
		if (pushIdFilter != null)
		{
			typeFilter = typeFilter + " AND " + pushIdFilter ;
		}

		query = " DELETE FROM " +
				"sp_agent_push WHERE " + 
				devidIdFilter + " AND " +
				typeFilter + " AND " +
				"status" + " = " + "'" + " In progress" + "'";
		moveQuery =" SELECT * FROM sp_agent_push WHERE " + 
				devidIdFilter + " AND " +
				typeFilter + " AND " +
				"status" + " = " + "'" + " In progress" + "'";
	        // Called with the same selection before the delete, because the rows are gone
	        // afterwards.
	        AgentSetupMetaData.updatePushRecordsInHistory(moveQuery, " Successfully Pushed out to the Agent ", 1);
		if (LOG.isDebugEnabled())
		{
			LOG.debug (query);
		}
		updateCount = jdbcTemplate.update (query);
		return updateCount;
	}

	private List getRemoteShares (Device device)
	{
		int deviceId = device.getDeviceId();
		Vector pushList = null;
		try
		{		
			LOG.warn ("m_ConfigManger is returning Null value.");
			ConfigManager configManager = AgentConfigMetaData.getConfigManagerForDevice (device);
			// The entry below is added to the list the config manager returned; any exception
			// makes the method return null.
			pushList = configManager.getRemoteSharesPushList (device);
			if (pushList.isEmpty ())
			{
				LOG.info ("Push list for device empty!.  DeviceId = " + deviceId + " IP = " + device.getDeviceIPAdress());
				//Now push the Reassignment request to agent to delete the active shares.
				pushList.add("mod.sys.fa.FileAnalysis,4,DeleteShare");
			}
			return pushList;
		}
		catch (Exception e)
		{
			LOG.error (e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Returns the config manager's local path list, or null when it is empty or an exception was
	 * caught.
	 */
	private List getLocalPaths (Device device)
	{
		int deviceID = device.getDeviceId();
		Vector retPushList = null;

		try
		{
			ConfigManager configManager = AgentConfigMetaData.getConfigManagerForDevice (device);
	   	 	retPushList = configManager.getLocalPathsPushListForDevice (device);
			if (retPushList.isEmpty())
			{
	   	 		LOG.info ("Push list for device empty!  deviceID -> " + deviceID + ", IP -> " + 
																								device.getDeviceIPAdress());
				retPushList = null;
			}
		}
		catch (Exception e)
		{
      			LOG.error (e.getMessage(), e);
		}
		return retPushList;
	}

	/**
	 * Returns the manager's list unchanged, or null when it gave none or threw.
	 */
	private List getFileActionAssignmentList (Device device)
	{
		int deviceId = device.getDeviceId();
		try
		{
			ConfigManager configManager = AgentConfigMetaData.getConfigManagerForDevice (device);
			List pushItemsList = configManager.getFileActionAssignmentListForDevice (device);
         		 if (pushItemsList != null)
          		 {
				return pushItemsList;
			}
			if (LOG.isDebugEnabled())
			{
				LOG.debug("No File Action Assignments for device " + deviceId);
			}
		}
		catch (Exception e)
		{
			LOG.error (e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Sends pushList as the only param of remoteMethod on the host's /RPC2 URI; when
	 * updatePushRecords is true, the rows are marked before the call and deleted or given a
	 * failure status after it.
	 */
	private boolean performPushForSet (Device hostDevice, List devices, List pushIds, int pushType, List pushList, String remoteMethod, boolean updatePushRecords)
	{
		// Starts false, so any exception before or during the call counts as failure.
		Boolean result = new Boolean (false);
		String szStatus = " Unable to connect to host";
		Exception pushException = null;

		try
		{
			URI uri = DeviceMetaData.getDeviceURI (hostDevice, "/RPC2");
			if (updatePushRecords) 
			{
				updateStatusMarkInProgress (devices, pushIds, pushType);
			}
			else
			{
				LOG.info(getLogPrefix()+"\t Not Marking In Progress");
			}
			Vector params = new Vector ();
			params.add (pushList);
			LOG.info (getLogPrefix() + "Sending configuration changes " + params.toString() + " to " + uri);
			result = (Boolean) XmlRpcUtils.execute (uri, remoteMethod, params);
			LOG.info ("Result of configuration pushing -> " + result);
		} catch (Exception e)
		{
			LOG.error (e.getMessage(), e);
			pushException = e;
			szStatus = e.getMessage();
		}
		// Only type 102 has handlers: handlePushSuccess on success and handlePushFailure, with the
		// caught exception if any, on failure.
		ConfigManager configManager = AgentConfigMetaData.getConfigManagerForDevice (hostDevice);
		if (result)
		{
			LOG.info (getLogPrefix() + "Successfully pushed out type " + pushType + " to hostDevice " + hostDevice.getDeviceIPAdress());
			switch (pushType)
			{
				case 102: // final step in the config push for this device
					configManager.handlePushSuccess (hostDevice);
				break;
				default:
					break;
			}
		}
		else 
		{
			// Overwrites the exception message kept above, so the stored status is one of these
			// fixed texts.
			szStatus = "Push Failed!";
			switch (pushType)
			{
				case 100:
					szStatus = "Unable to push out modules to agent. Try upgrading again.";
					break;
				case 102: // final step in the config push for this device
					szStatus = "Unable to push out configuration to agent. Check agent logs";
					configManager.handlePushFailure (hostDevice, pushException);
				default:
					break;
			}
		}
		if (updatePushRecords)
		{
			if (result)
			{
				LOG.info ("Successfully pushed out type " + pushType);
				// The delete ignores pushIds and covers every id of the devices within the type
				// group.
				if (deleteRecordFromPushTableForDevicesPushIds (devices, null, pushType) > 0)
				{
					LOG.info("Deleted corresponding records from agent push table ");
				}
			}
			else 
			{
				// For type 102 the stored status reads "Failed: Unable to push out configuration
				// to agent. Check agent logs. Retrying in 3 minutes...".
				if (updateLastAttemptTimeTryAgainIn3ForDevicesAndPushIds ("Failed: " + szStatus + "." + " Retrying in 3 minutes...", 
							devices, pushIds, pushType))
				{
					LOG.info ("Updated last attempt time for agentIds " + devices + " for push item type " + pushIds);
				}
			}
		}
		else
		{
			LOG.info("\t Not Updating Push Records");
		}
		return true;
	}

	// policyId == -1000 is a flag to process an overall request
	public Vector getRulePushListForPolicy (int policyId, Device device) throws SQLException
	{
  		ConfigManager configManager = AgentConfigMetaData.getConfigManagerForDevice (device);
  		if (policyId == -1000)
		{
    			return configManager.getRulePushListForDevice(device);
  		}
		else
		{
    			// A real policy id also passes PathUtils.getRealPath() to the config manager.
    			return configManager.getRulePushListForDevice(policyId, device, PathUtils.getRealPath());
  		}
	}

	/**
	 * Always returns a new item of type 102 for the device, with no push id set.
	 */
	public AgentPushItem getConfigPushItem (Device device)
	{
		AgentPushItem retVal = new AgentPushItem ();
		retVal.setPushDeviceId (device.getDeviceId ());
		retVal.setPushType (102);
		return retVal;
	}

	/**
	 * Never returns null; a null from the config manager gives an empty Vector.
	 */
	private Vector getConfigPushListForDevice (Device device) throws SQLException
	{
  		ConfigManager configManager = AgentConfigMetaData.getConfigManagerForDevice (device);
  	Vector vRet = new Vector ();
  	Vector vTemp = configManager.getConfigPushListForDevice (device);
	if (vTemp != null)
		vRet.addAll (vTemp);
  	return vRet;
	}

	private static String getDeviceFilterString (int devId)
	{
		return "deviceId = " + devId;
	}

	/**
	 * null gives null; one id gives "deviceId = 7"; an empty list gives "deviceId = -1 "; ids 7
	 * and 9 give "deviceId IN (7,9)".
	 */
	private static String getDeviceFilterString (List devices)
	{
		String retVal = "";
		if (devices == null)
		{
			return null;
		}
		boolean bFirst = true;
		if (devices.size () == 1)
		{
			return getDeviceFilterString (((Integer)devices.get (0)).intValue ());
		}
		if (devices.size () == 0)
		{
			return "deviceId = -1 ";
		}
		retVal = "(";
		for (int i = 0; i < devices.size (); i ++)
		{
			if (! bFirst)
			{
				retVal = retVal + ",";
			}
			retVal = retVal + ((Integer)devices.get (i)).intValue ();
			bFirst = false;
		}
		retVal = retVal + ")";
		return "deviceId IN " + retVal;
	}
	
	/**
	 * IGNORE_FIELD gives null, which callers take as no id filter; 12 gives "id = 12".
	 */
	private static String getPushIdFilterString (int Id)
	{		if (Id != IGNORE_FIELD)
		{
			return "id = " + Id;
		}
		return null;
	}

	/**
	 * null gives null (all ids); empty gives "id = -999999999"; one id goes through the int form;
	 * ids 12 and 15 give "id IN (12,15)".
	 */
	private static String getPushIdFilterString (List pushIds)
	{
		String retVal = "";
		if (pushIds == null)
		{
			return null;
		}
		boolean bFirst = true;
		if (pushIds.size () == 1)
		{
			return getPushIdFilterString (((Integer)pushIds.get (0)).intValue ());
		}
		if (pushIds.size () == 0)
		{
			return "id = " + IGNORE_FIELD;
		}
		retVal = "(";
		for (int i = 0; i < pushIds.size (); i ++)
		{
			if (! bFirst)
			{
				retVal = retVal + ",";
			}
			retVal = retVal + ((Integer)pushIds.get (i)).intValue ();
			bFirst = false;
		}
		retVal = retVal + ")";
		return "id IN " + retVal;
	}

	/**
	 * Host 5 gives a prefix of two tabs followed by "[5]  ".
	 */
	private String getLogPrefix() 
	{
		return "\t\t[" + m_HostDeviceId + "]  ";
	}

	private boolean needToPushPolicy (List lstDevices)
	{
		return needToPush (lstDevices, 103);
	}
	
	private boolean needToPushConfig (List lstDevices)
	{
		// Runs up to three queries and stops at the first type that has a row.
		return (needToPush (lstDevices, 102)
					|| needToPush (lstDevices, 105) 
					|| needToPush (lstDevices, 106));
	}

	private boolean needToPushShares (List lstDevices)
	{
		return needToPush (lstDevices, 104);
	}
	
	private boolean needToPushLocalPaths (List lstDevices)
	{
		return needToPush (lstDevices, 107);
	}

	/**
	 * A helper method to determine if a particular push item has been "touched"
	 * as an update needs to be sent out for the item
	 *
	 * @param lstDevices a list of devices
	 * @param type integer representing the type of push item to check
	 *
	 * @return true if the lstDevices contains a devices that needs to be pushed to
	 *         with a given type
	 */
	 private boolean needToPush (List lstDevices, int type) 
	 {
		String deviceFilter = getDeviceFilterString (lstDevices);
		boolean bRetVal = false;
	    JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		// There is no status filter, so rows already marked in progress or carrying a failure
		// status still count as pending.
		String sql = " SELECT  * FROM sp_agent_push WHERE type = " + type + " AND " + deviceFilter;
		if (LOG.isDebugEnabled()) { LOG.debug("About to execute query: " + sql); }
    	List<Map<String, Object>> results = jdbcTemplate.queryForList(sql);
	
		if (! results.isEmpty())
		{
			bRetVal = true;
		}
		return bRetVal;
	}

}
