package com.melnoto.domain;

/**
 * A device with a group it belongs to: obj1 the group, obj2 the Device.
 */
public class DeviceToGroups {

	private Object group;

	private Object device;

	public DeviceToGroups(Object group, Object device) {
		this.group = group;
		this.device = device;
	}

	public Object getObj1() {
		return group;
	}

	public Object getObj2() {
		return device;
	}
}
