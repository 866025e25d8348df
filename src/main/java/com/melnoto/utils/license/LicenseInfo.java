/*
 * Takes the module, display name, element limit, evaluation flag and expiry date from an ILicense
 * once, in the constructor; only the remind-later flag can change afterwards.
 */
package com.melnoto.utils.license;

import com.solarwinds.licensing.gen3.api.ILicense;

import java.util.Date;

/**
 * What the pages show of one installed licence.
 */
public class LicenseInfo {

	private final String moduleName;
	private final String displayName;
	private final long maximumElementCount;
	private final boolean evaluation;
	private final Date expirationDate;
	/**
	 * Starts false and is set only by callers, never from the licence.
	 */
	private boolean showRemindLaterMessage;

	public LicenseInfo(ILicense license) {
		this.moduleName = license.getModuleName();
		this.displayName = license.getDisplayName();
		this.maximumElementCount = license.getMaximumElementCount();
		this.evaluation = license.isEvaluation();
		this.expirationDate = license.getExpirationDate();
	}

	/**
	 * A null expiration date counts as never expiring; otherwise the licence is expired once that
	 * date lies before the current time.
	 */
	public boolean isExpired() {
		return expirationDate != null && expirationDate.before(new Date());
	}

	public String getModuleName() { return moduleName; }
	public String getDisplayName() { return displayName; }
	public long getMaximumElementCount() { return maximumElementCount; }
	public boolean isEvaluation() { return evaluation; }
	public Date getExpirationDate() { return expirationDate; }
	public boolean isShowRemindLaterMessage() { return showRemindLaterMessage; }
	public void setShowRemindLaterMessage(boolean showRemindLaterMessage) { this.showRemindLaterMessage = showRemindLaterMessage; }
}
