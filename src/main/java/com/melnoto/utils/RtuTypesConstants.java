package com.melnoto.utils;

import com.melnoto.utils.license.LicenseUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The licensable product areas (RTU types) and which of them the installed licence covers.
 * Rule sections, categories and policies are tied to an RTU id.
 */
public class RtuTypesConstants {

	public static final int RTU_SERVER = 1;
	public static final int RTU_STORAGE = 2;
	public static final int RTU_BACKUP = 3;
	public static final int RTU_VIRTUALIZATION = 4;

	private static final int[] IDS = { RTU_SERVER, RTU_STORAGE, RTU_BACKUP, RTU_VIRTUALIZATION };
	private static final String[] NAMES = { "Servers", "Storage", "Backup", "Virtualization" };

	private static boolean isLicensed(int rtuId) {
		LicenseUtils lu = LicenseUtils.getInstance();
		switch (rtuId) {
		case RTU_SERVER:
			return lu.isServerLicensed();
		case RTU_STORAGE:
			return lu.isStorageLicensed(-1L);
		case RTU_BACKUP:
			return lu.isBackupLicensePresent();
		case RTU_VIRTUALIZATION:
			return lu.isVirtualizationLicensePresent();
		default:
			return false;
		}
	}

	/**
	 * Id to name of the RTU types the licence covers.
	 */
	public static Map getRtuMapById() {
		Map map = new LinkedHashMap();
		for (int i = 0; i < IDS.length; i++) {
			if (isLicensed(IDS[i])) {
				map.put(Integer.valueOf(IDS[i]), NAMES[i]);
			}
		}
		return map;
	}

	/**
	 * Name of every RTU type to whether the licence covers it.
	 */
	public static Map<String, Boolean> getLicenseDisplayMap() {
		Map<String, Boolean> map = new HashMap<String, Boolean>();
		for (int i = 0; i < IDS.length; i++) {
			map.put(NAMES[i], Boolean.valueOf(isLicensed(IDS[i])));
		}
		return map;
	}
}
