package com.melnoto.correlate.correlator.device.strg.dev2arr;

import com.melnoto.domain.OsRoleMetaData;
import com.melnoto.spring.SpringApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Relates virtual devices to the storage arrays that serve their storage.
 */
public class VirtualDeviceToStrgArrayCorrelator {

	/**
	 * The NetApp (or clone) device with the IP address, -1 when there is none.
	 */
	@SuppressWarnings("unchecked")
	public static int findNetAppDeviceByIPAddress(String ipAddress) {
		List<Object> args = new ArrayList<Object>(OsRoleMetaData.getOsListForRole("osRoleGeneralNetappOrClone"));
		if (args.isEmpty())
			return -1;
		StringBuilder in = new StringBuilder();
		for (int i = 0; i < args.size(); i++)
			in.append(i == 0 ? "?" : ", ?");
		args.add(ipAddress);
		List<Integer> ids = SpringApplicationContext.createJdbcTemplate().queryForList("SELECT DeviceId FROM devices WHERE HostOS IN (" + in
				+ ") AND DeviceIPAddress = ? AND Retire <> 1 ORDER BY DeviceId", args.toArray(), Integer.class);
		return ids.isEmpty() ? -1 : ids.get(0);
	}
}
