package com.melnoto.domain.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The virtual machines (VMInfo) of a VM group and their distribution over a field: field 1
 * device id, 3 CPU count, 4 memory MB, 5 provisioned storage bytes, 7 CPU usage, 8 memory usage,
 * 9 storage usage (percent), 10 guest OS category. getVMGroupSummary leaves the result in
 * stringValues and rangeValues (mode 5 and 6) or summaryValue (mode 7).
 */
public class VMGroupInfo {

	/** Count per range: a value belongs to the first range bound it does not exceed, "-1" above the last. */
	public static final int MODE_RANGES = 5;
	/** Count per distinct value, ascending. */
	public static final int MODE_DISTINCT = 6;
	/** Number of virtual machines. */
	public static final int MODE_COUNT = 7;

	private int groupId;
	private String groupName;
	private List vmGroupList = new ArrayList();
	private String[] stringValues = new String[0];
	private long[] rangeValues = new long[0];
	private long summaryValue;
	private long[] cpuValues;
	private long[] memValues;
	private long[] strgValues;

	public VMGroupInfo(List vmGroupList) {
		this.vmGroupList = vmGroupList;
	}

	private static double value(VMInfo vm, int field) {
		switch (field) {
		case 1: return vm.getDeviceId();
		case 3: return vm.getNumCpu();
		case 4: return vm.getMemoryMB();
		case 5: return vm.getStorageBytes();
		case 7: return vm.getCpuUsage();
		case 8: return vm.getMemUsage();
		case 9: return vm.getVmdkUsage();
		case 10: return vm.getOsCategory();
		default: throw new IllegalArgumentException("Unknown VM field " + field);
		}
	}

	/**
	 * Summarizes the virtual machines over field in the given mode; ranges are the ascending
	 * upper bounds for MODE_RANGES.
	 */
	public void getVMGroupSummary(int field, int mode, long[] ranges) {
		if (mode == MODE_COUNT) {
			summaryValue = vmGroupList.size();
			return;
		}
		Map<Object, Long> counts = new TreeMap<Object, Long>();
		if (mode == MODE_RANGES) {
			for (int i = 0; i < ranges.length; i++)
				counts.put(i, 0L);
			counts.put(ranges.length, 0L);
		} else if (mode != MODE_DISTINCT) {
			throw new IllegalArgumentException("Unknown summary mode " + mode);
		}
		for (Object o : vmGroupList) {
			double v = value((VMInfo) o, field);
			Object key = (long) v;
			if (mode == MODE_RANGES) {
				int i = 0;
				while (i < ranges.length && v > ranges[i])
					i++;
				key = i;
			}
			counts.put(key, (counts.containsKey(key) ? counts.get(key) : 0L) + 1);
		}
		stringValues = new String[counts.size()];
		rangeValues = new long[counts.size()];
		int i = 0;
		for (Map.Entry<Object, Long> e : counts.entrySet()) {
			int k = mode == MODE_RANGES ? ((Integer) e.getKey()).intValue() : -1;
			stringValues[i] = mode == MODE_RANGES ? (k < ranges.length ? Long.toString(ranges[k]) : "-1") : e.getKey().toString();
			rangeValues[i++] = e.getValue();
		}
	}

	public int getListSize() {
		return vmGroupList.size();
	}

	public List getVmGroupList() {
		return vmGroupList;
	}

	public String[] getStringValues() {
		return stringValues;
	}

	public long[] getRangeValues() {
		return rangeValues;
	}

	public long getSummaryValue() {
		return summaryValue;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public long[] getCpuValues() {
		return cpuValues;
	}

	public void setCpuValues(long[] cpuValues) {
		this.cpuValues = cpuValues;
	}

	public long[] getMemValues() {
		return memValues;
	}

	public void setMemValues(long[] memValues) {
		this.memValues = memValues;
	}

	public long[] getStrgValues() {
		return strgValues;
	}

	public void setStrgValues(long[] strgValues) {
		this.strgValues = strgValues;
	}
}
