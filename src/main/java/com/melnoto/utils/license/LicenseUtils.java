package com.melnoto.utils.license;

import com.melnoto.domain.ServerSetupMetaData;
import com.melnoto.profiler.dao.ServerSetupDao;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.ServerLicenseCountHandler;
import com.solarwinds.licensing.gen3.api.ILicense;
import com.solarwinds.licensing.gen3.api.InvalidFeatureException;
import com.solarwinds.licensing.gen3.api.LicenseStore;
import com.solarwinds.licensing.gen3.api.LocalStoreException;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Reads the licences of the local licence store and answers what they allow.
 */
public class LicenseUtils {

	private static final LicenseUtils INSTANCE = new LicenseUtils();

	private static ServerLicenseCountHandler licenseCountHandler;
	private static final Map<String, LicenseUpdateHandler> SYNC_HANDLERS = new HashMap<String, LicenseUpdateHandler>();

	private LicenseUtils() {
	}

	public static LicenseUtils getInstance() {
		return INSTANCE;
	}

	/**
	 * The installed licences sorted into "commercial", "evaluation" and "showExpiredWarning"
	 * (the expired ones).
	 */
	public Map<String, List<LicenseInfo>> getLicenseInformation() throws LocalStoreException,
			InvalidFeatureException {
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

	/**
	 * @return the installed, unexpired licences of a module (STM storage, BU1/BU2 backup tiers,
	 *         SRV servers, VM virtualization)
	 */
	private static List<ILicense> licenses(String moduleName) {
		List<ILicense> found = new ArrayList<ILicense>();
		try {
			for (ILicense license : LicenseStore.getLicenses()) {
				if (license.getModuleName().equalsIgnoreCase(moduleName)
						&& !new LicenseInfo(license).isExpired()) {
					found.add(license);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("The licence store cannot be read", e);
		}
		return found;
	}

	public static boolean isLicensePresent(String moduleName) {
		return !licenses(moduleName).isEmpty();
	}

	/**
	 * @return true when a storage licence is present and allows the used disk count (-1: any)
	 */
	public boolean isStorageLicensed(long usedDiskCount) {
		for (ILicense license : licenses("STM")) {
			if (usedDiskCount < 0 || usedDiskCount <= license.getMaximumElementCount()) {
				return true;
			}
		}
		return false;
	}

	public boolean isStorageExceeded(long usedDiskCount) throws LicenseException {
		if (licenses("STM").isEmpty()) {
			throw new LicenseException("No storage licence is installed");
		}
		return !isStorageLicensed(usedDiskCount);
	}

	public boolean isBackupTierLicensed(String tier) {
		return isLicensePresent(tier);
	}

	public boolean isBackupLicensePresent() {
		return isLicensePresent("BU1") || isLicensePresent("BU2");
	}

	public boolean isServerLicensed() {
		return isLicensePresent("SRV");
	}

	public boolean isVirtualizationLicensed() {
		return isLicensePresent("VM");
	}

	public boolean isVirtualizationLicensePresent() {
		return isVirtualizationLicensed();
	}

	/**
	 * Activates a licence key with the licence server.
	 */
	public LicenseInfo activateLicense(String key, String moduleName, long buildTime, String name, String company,
			String email, String phoneNumber) throws ParseException, LicenseException {
		try {
			return new LicenseInfo(LicenseStore.activate(key));
		} catch (LocalStoreException e) {
			throw new LicenseException(e.getMessage(), e);
		}
	}

	/**
	 * Installs a licence file.
	 */
	public LicenseInfo installLicense(File licenseFile) throws LicenseException {
		try {
			return new LicenseInfo(LicenseStore.activate(FileUtils.readFileToString(licenseFile)));
		} catch (Exception e) {
			throw new LicenseException(e.getMessage(), e);
		}
	}

	/**
	 * Deactivates the licence of a module, handing it back to the licence server.
	 */
	public LicenseInfo deactivateLicense(String moduleName) throws LicenseException {
		if (!isLicensePresent(moduleName)) {
			throw new LicenseException("No licence of " + moduleName + " is installed");
		}
		try {
			return new LicenseInfo(LicenseStore.deactivate(moduleName));
		} catch (LocalStoreException e) {
			throw new LicenseException(e.getMessage(), e);
		}
	}

	/**
	 * Stores that the evaluation and expiry messages were dismissed.
	 */
	public void updateLicenseMessagesStore() throws InvalidFeatureException {
		dao().saveValue("licEvalMessageDismissed", "true");
		dao().saveValue("licExpMessageDismissed", "true");
	}

	public void setDisplayExpirationWarning(String productKey, boolean display) {
		dao().saveValue("licExpWarning_" + productKey, String.valueOf(display));
	}

	public void setRemindMeLastDismissed(String productKey) {
		dao().saveValue("licRemindMeLastDismissed_" + productKey, String.valueOf(System.currentTimeMillis()));
	}

	private static ServerSetupDao dao() {
		return (ServerSetupDao) SpringApplicationContext.getBean("serverSetupDao");
	}

	public static void setLicenseCountHandler(ServerLicenseCountHandler handler) {
		licenseCountHandler = handler;
	}

	public static synchronized void addLicenseSyncHandlerForProduct(String productKey) {
		if (!isLicensePresent(productKey)) {
			throw new IllegalArgumentException("No licence of " + productKey + " is installed");
		}
		SYNC_HANDLERS.put(productKey, new LicenseUpdateHandler(productKey));
	}

	/**
	 * @return the handler told of the licence store's own updates of the product, null if none
	 */
	public static synchronized LicenseUpdateHandler getLicenseSyncHandlerForProduct(String productKey) {
		return SYNC_HANDLERS.get(productKey);
	}

	public static synchronized void shutdown() {
		SYNC_HANDLERS.clear();
		licenseCountHandler = null;
	}

	/**
	 * @return the id of this machine that licences are bound to
	 */
	public String getUniqueMachineId() throws LicenseException {
		try {
			return LicenseStore.getUniqueMachineId();
		} catch (java.net.UnknownHostException e) {
			throw new LicenseException(e.getMessage(), e);
		}
	}
}
