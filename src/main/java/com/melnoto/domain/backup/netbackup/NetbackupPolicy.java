package com.melnoto.domain.backup.netbackup;

import com.melnoto.domain.backup.Policy;

/**
 * A NetBackup backup policy.
 */
public class NetbackupPolicy extends Policy {
}
