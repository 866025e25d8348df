package com.melnoto.maintenance.push;

import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Encapsulates the parameters required for a cache push for an agent.
 * This class holds the list of devices to push to
 * a single host device id: the host itself and its child devices.
 *
 */
public class Pushable {
	private static final Log LOG = LogFactory.getLog("profiler");
	// devices to push to
	private List lstPushDevice;
	
	private int hostDeviceId;
	
	/**
	 * The list always starts with the host id followed by its children, so it is never empty.
	 */
	public Pushable(int hostDeviceId){
		lstPushDevice=new ArrayList();
		this.hostDeviceId = hostDeviceId;
		populateChildDevices(hostDeviceId);
	}

	public int getHostDeviceId() {
		return hostDeviceId;
	}

	/**
	 * Only the id changes; the device list stays as built for the old host.
	 */
	public void setHostDeviceId(int deviceId) {
		hostDeviceId = deviceId;
	}

	public void addPushDevice(int deviceId){
		lstPushDevice.add(new Integer(deviceId));
	}
	
	/**
	 * This has the same effect as addPushDevice. Entries are not de-duplicated, so an id can
	 * appear twice.
	 */
	public void addDeleteRequestForDevice(int deviceId){
		lstPushDevice.add(new Integer(deviceId));
	}
	
	/**
	 * This returns the live list, not a copy.
	 */
	public List getPushDevices(){
		return(lstPushDevice);
	}
	
	private void populateChildDevices(int hostDeviceId){
		//Find out the child device and get push data to them as well.
		if(LOG.isDebugEnabled()){
			LOG.debug("hostDeviceId= "+hostDeviceId);
		}
		addPushDevice(hostDeviceId);
		List lstChildDevices = DeviceMetaData.getChildDevices(hostDeviceId);
		if(lstChildDevices!=null){
			for(int idx=0;idx<lstChildDevices.size();idx++){
				Device d = (Device)lstChildDevices.get(idx);
				if(d!=null) {
					addPushDevice(d.getDeviceId());
				}
			}
		}
	}

}
