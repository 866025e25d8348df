package com.melnoto.utils.license;

import com.melnoto.domain.ServerSetupMetaData;
import com.solarwinds.licensing.gen3.api.ILicense;
import com.solarwinds.licensing.gen3.api.InvalidFeatureException;
import com.solarwinds.licensing.gen3.api.LicenseStore;
import com.solarwinds.licensing.gen3.api.LocalStoreException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the licences of the local licence store and answers what they allow.
 */
public class LicenseUtils {

	private static final LicenseUtils INSTANCE = new LicenseUtils();

	private LicenseUtils() {
	}

	public static LicenseUtils getInstance() {
		return INSTANCE;
	}

	/**
	 * The installed licences sorted into "commercial", "evaluation" and "showExpiredWarning"
	 * (the expired ones).
	 */
	public Map<String, List<LicenseInfo>> getLicenseInformation() throws LicenseException,
			LocalStoreException, InvalidFeatureException {
		Map<String, List<LicenseInfo>> info = new HashMap<String, List<LicenseInfo>>();
		info.put("commercial", new ArrayList<LicenseInfo>());
		info.put("evaluation", new ArrayList<LicenseInfo>());
		info.put("showExpiredWarning", new ArrayList<LicenseInfo>());
		for (ILicense license : LicenseStore.getLicenses()) {
			LicenseInfo licenseInfo = new LicenseInfo(license);
			info.get(licenseInfo.isEvaluation() ? "evaluation" : "commercial").add(licenseInfo);
			if (licenseInfo.isExpired()) {
				info.get("showExpiredWarning").add(licenseInfo);
			}
		}
		return info;
	}

	/**
	 * True when there is no evaluation licence to warn of or the administrator dismissed the
	 * evaluation message.
	 */
	public boolean isEvalMessageDismissed(List<LicenseInfo> evaluation) {
		return evaluation == null || evaluation.isEmpty()
				|| "true".equalsIgnoreCase(ServerSetupMetaData.getSSPValue("licEvalMessageDismissed"));
	}

	/**
	 * True when no licence has expired or the administrator dismissed the expiry message.
	 */
	public boolean isExpMessageDismissed(List<LicenseInfo> expired) {
		return expired == null || expired.isEmpty()
				|| "true".equalsIgnoreCase(ServerSetupMetaData.getSSPValue("licExpMessageDismissed"));
	}
}
