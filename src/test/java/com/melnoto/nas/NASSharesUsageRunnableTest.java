package com.melnoto.nas;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.melnoto.support.WebAppContext;

/**
 * The daily NAS share usage rollup: file analysis rows of NAS devices summed per file system.
 */
public class NASSharesUsageRunnableTest {

	@Test
	public void rollupSumsTheSharesOfActiveNasDevicesOnly() throws Exception {
		JdbcTemplate jdbc = WebAppContext.jdbc();
		jdbc.update("DELETE FROM devices WHERE DeviceId BETWEEN 917201 AND 917203");
		jdbc.update("DELETE FROM ent_user_file_analysis_current WHERE DeviceId BETWEEN 917201 AND 917203");
		jdbc.update("DELETE FROM ent_nas_shares_usage WHERE DeviceId BETWEEN 917201 AND 917203");
		jdbc.update("INSERT INTO devices (DeviceId, DeviceHostName, HostOS, Retire) VALUES (917201, 'filer', 'NetApp', 0),"
				+ " (917202, 'linux', 'Linux', 0), (917203, 'oldfiler', 'NetApp', 1)");
		jdbc.update("INSERT INTO sys_dk_values (dkTypeId, dkValue) VALUES (1, '/vol/b17share')");
		int fs = jdbc.queryForInt("SELECT MAX(dkId) FROM sys_dk_values WHERE dkTypeId = 1 AND dkValue = '/vol/b17share'");
		for (int device = 917201; device <= 917203; device++) {
			jdbc.update("INSERT INTO ent_user_file_analysis_current (DeviceId, Time, dkFileSystemId, dkCommonName, dkFileTypeName, SizeBytes,"
					+ " sharePath, fileTypeCount, addToFS) VALUES (?, 1000, ?, 'alice', 'doc', 100, '/share', 2, 1),"
					+ " (?, 2000, ?, 'bob', 'pdf', 50, '/share', 3, 1)", device, String.valueOf(fs), device, String.valueOf(fs));
		}

		new NASSharesUsageRunnable();
		for (int i = 0; i < 100 && jdbc.queryForInt("SELECT COUNT(*) FROM ent_nas_shares_usage WHERE DeviceId = 917201") == 0; i++) {
			Thread.sleep(100);
		}

		Map row = jdbc.queryForMap("SELECT * FROM ent_nas_shares_usage WHERE DeviceId = 917201");
		assertEquals(2000L, ((Number) row.get("Time")).longValue());
		assertEquals("/vol/b17share", row.get("FileSystemId"));
		assertEquals(150L, ((Number) row.get("SizeBytes")).longValue());
		assertEquals(2, ((Number) row.get("FileTypes")).intValue());
		assertEquals(5L, ((Number) row.get("FileTypeCount")).longValue());
		assertEquals(2, ((Number) row.get("CommonNames")).intValue());
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM ent_nas_shares_usage WHERE DeviceId IN (917202, 917203)"));
	}
}
