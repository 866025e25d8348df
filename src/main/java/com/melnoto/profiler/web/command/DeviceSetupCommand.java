package com.melnoto.profiler.web.command;

import com.melnoto.profiler.domain.SpDeviceSetup;

/**
 * Holds a single device setup. It is null until setSpDeviceSetup is called.
 */
public class DeviceSetupCommand {
    
	private SpDeviceSetup spDeviceSetup;

	/**
	 * @return the spDeviceSetup
	 */
	public SpDeviceSetup getSpDeviceSetup() {
		return spDeviceSetup;
	}

	/**
	 * @param spDeviceSetup the spDeviceSetup to set
	 */
	public void setSpDeviceSetup(SpDeviceSetup spDeviceSetup) {
		this.spDeviceSetup = spDeviceSetup;
	}

}
