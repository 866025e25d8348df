package com.melnoto.domain.rule.file;

import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.utils.net.XmlRpcUtils;

import java.net.URI;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The purpose of this class is to perform file actions
 *
 */
public class FileActionManager implements Runnable {
	
	private static final Log LOG = LogFactory.getLog("profiler");

    /**
     * Largest number of file names sent in one remote call.
     */
    private final int MAX_FILES = 20;
	
	private List m_lstFAs = null;
	
	/**
	 * Each manager owns one thread. Calling start twice throws, because a Java thread can only be
	 * started once.
	 */
	private final Thread m_InternalThread;
	
	public FileActionManager(List lstFAs)
	{
		m_lstFAs = lstFAs;
		m_InternalThread = new Thread(this, "File Action Manager");
	}
	
	public void start ()
	{
		m_InternalThread.start();
	}
		
	public void run ()
	{
		performFileActions();
	}
	
	/**
	 * Performs all the file actions
	 * @return Returns true if the file action list was processed. False if the list is null or empty.
	 */
	private boolean performFileActions() 
	{
		boolean retVal = true;
		FileAction fa = null;
		
		if(LOG.isDebugEnabled()) LOG.debug("Performing file actions ");
		
		// An empty list takes this path too, even though the message says null.
		if(m_lstFAs == null || m_lstFAs.size() == 0) {
		    if(LOG.isDebugEnabled()) LOG.debug("FileAction list is null!");
			return false;
		}
		
		//Now loop through all file actions and call the appropriate web service
		for(int i=0; i<m_lstFAs.size(); i++){
			
			// Every element must be a FileAction, or the cast fails.
			fa = (FileAction)m_lstFAs.get(i);
			performFileActionForDevice(fa);
		}
        
		return retVal;
	}

	/**
	 * Performs the specified file action for the device provided in the FileAction object
	 * @param fA File action to perform
	 */
	private void performFileActionForDevice(FileAction fA) 
	{
		int nDeviceId = -1;
		int nSize=0, nStartIndex=0, nEndIndex=0;
		Vector subList = null;
		Device agentDevice = null;
		URI uri = null;
		String szActionType = null;
		List lstFiles = null;
		String destination = "na";
		
		
		if(fA == null){
			LOG.info("Cannot perform FileAction. Null FileAction");
			return;
		}
		
		nDeviceId = fA.getAgentDeviceId();
		//Find Device for the corresponding id
		agentDevice = DeviceMetaData.getDevice(nDeviceId);

		if(agentDevice == null){
			LOG.info("Unable to find device for deviceId - " + Integer.toString(nDeviceId));
			return;
		}
			
		int nActionType = fA.getActionType();
		// Action codes: 1 moveLocal, 2 moveRemote, 3 delete, 4 copyLocal, 5 copyRemote. Delete
		// sends the destination "na".
		if(nActionType == 3) 
			szActionType = "delete";
        else if(nActionType == 2)
        {
        	szActionType = "moveRemote";
		    destination = fA.constructLocationString(); 
        }
        else if(nActionType == 1) 
        {
        	szActionType = "moveLocal";
		    destination = fA.constructLocationString();
        }
        else if(nActionType == 5) 
        {
        	szActionType = "copyRemote";
		    destination = fA.constructLocationString();
        }
        else if(nActionType == 4) 
        {
        	szActionType = "copyLocal";
		    destination = fA.constructLocationString();
        }
		else{
			LOG.error("Unfamiliar action specified for device " + agentDevice.getDeviceIPAdress());
			return;
		}
			
		lstFiles = fA.getFiles();
		
		// The file entries must be mutually comparable. Batches go out in sorted order.
		Collections.sort(lstFiles);
		
		try
		{

			//Construct URL for this device
			uri = DeviceMetaData.getDeviceURI(agentDevice, "/RPC2");
	
			//Call the mod.adm.rules.Rules.performFileAction web service in batches of MAX_FILES files
			nSize = lstFiles.size();
			// An empty file list makes no remote call at all.
			while (nEndIndex < nSize)
			{
				Vector params = new Vector();
				nStartIndex = nEndIndex;
				// Worked example: 45 files give batches [0,20), [20,40) and [40,45). Only the
				// third batch carries the last-batch flag 0.
				nEndIndex += ((nSize - nEndIndex) > MAX_FILES) ? MAX_FILES : (nSize - nEndIndex);
				subList = toVector(lstFiles.subList(nStartIndex, nEndIndex));
				
				if(subList != null){
					params.add(szActionType);
					params.add(subList);
					params.add(destination);
					params.add(new Integer(fA.getRuleId()));
					params.add("Remote File Action");
					//0 marks the last batch, 1 means more batches follow
					if(nEndIndex >= nSize)
						params.add(new Integer(0));
					else
						params.add(new Integer(1));
					if(LOG.isDebugEnabled()) LOG.debug("Executing action " + szActionType + " on " + subList.toString());
					
					XmlRpcUtils.execute(uri, "mod.adm.rules.Rules.performFileAction", params);
				}
		
			}
		}
		catch(Exception e)
		{
			// A failure stops the remaining batches for this action only. The loop in
			// performFileActions goes on with the next action.
			LOG.error(e.getMessage(), e);
		}
	}
	
	/**
	 * subList is only a view of the sorted list. Copying it gives the remote call a separate
	 * Vector of the same entries.
	 */
	private Vector toVector(List In){
		
		Vector vRet = new Vector();
		Iterator it = In.iterator();
		while(it.hasNext()){
			vRet.add(it.next());
		}
		
		return vRet;
	}
	
}
