package com.melnoto.domain.backup.netbackup;

import com.melnoto.domain.backup.Client;

/**
 * A NetBackup client of a backup policy.
 */
public class NetbackupClient extends Client {
}
