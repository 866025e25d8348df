package com.melnoto.domain;

/**
 * A device with the name of a group it belongs to: obj1 the group name, obj2 the Device.
 */
public class DeviceToGroups {

	private Object groupName;

	private Object device;

	public DeviceToGroups(Object groupName, Object device) {
		this.groupName = groupName;
		this.device = device;
	}

	public Object getObj1() {
		return groupName;
	}

	public Object getObj2() {
		return device;
	}
}
