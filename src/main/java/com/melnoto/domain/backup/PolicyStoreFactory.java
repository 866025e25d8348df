package com.melnoto.domain.backup;

import com.melnoto.domain.backup.netbackup.NetbackupPolicyStore;

/**
 * Hands out the policy store of a backup product.
 */
public abstract class PolicyStoreFactory {

	/** NetBackup policies. */
	public static final int NETBACKUP = 0;

	public abstract PolicyStore getPolicyStore();

	/**
	 * The factory for the given product type; NETBACKUP is the only one.
	 */
	public static PolicyStoreFactory getPolicyStoreFactory(int type) {
		if (type != NETBACKUP) {
			throw new IllegalArgumentException("Unknown policy store type: " + type);
		}
		return new PolicyStoreFactory() {
			public PolicyStore getPolicyStore() {
				return new NetbackupPolicyStore();
			}
		};
	}
}
