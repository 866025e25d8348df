package com.melnoto.domain.backup.netbackup;

import com.melnoto.domain.backup.Schedule;

/**
 * A NetBackup schedule of a backup policy.
 */
public class NetbackupSchedule extends Schedule {
}
