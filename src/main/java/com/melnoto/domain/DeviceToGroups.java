package com.melnoto.domain;

/**
 * A device with a group it belongs to: obj1 the group, obj2 the Device.
 */
public class DeviceToGroups {

	private Object obj1;

	private Object obj2;

	public DeviceToGroups(Object obj1, Object obj2) {
		this.obj1 = obj1;
		this.obj2 = obj2;
	}

	public Object getObj1() {
		return obj1;
	}

	public Object getObj2() {
		return obj2;
	}
}
