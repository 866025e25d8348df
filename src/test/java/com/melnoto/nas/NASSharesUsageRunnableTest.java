/*
 * Seeds one NetApp and one Linux device with file analysis rows on a shared file system key. It
 * constructs the NAS shares rollup, polls the usage table until rows for the test devices appear,
 * and checks the single aggregated row. data runs clean first and clean runs again after each
 * test, so rows left by an aborted run never collide with the fixed device ids 990975 and 990976.
 */
package com.melnoto.nas;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.melnoto.support.WebAppContext;

/**
 * The daily rollup of the file analysis of NAS shares into their usage rows.
 */
public class NASSharesUsageRunnableTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	private int dkId;

	@Before
	public void data() {
		clean();
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, HostOS) VALUES (990975, 'test-nasfs', 'NetApp'), (990976, 'test-linuxfs', 'Linux')");
		jdbc.update("INSERT INTO sys_dk_values (dkTypeId, dkValue) VALUES (1, 'testvol')");
		// The key is read back because sys_dk_values assigns it; MAX picks the newest if several
		// 'testvol' rows exist.
		dkId = jdbc.queryForInt("SELECT MAX(dkId) FROM sys_dk_values WHERE dkTypeId = 1 AND dkValue = 'testvol'");
		// All three rows use the same key; only the first two belong to the NetApp device.
		jdbc.update("INSERT INTO ent_user_file_analysis_current (DeviceId, Time, dkFileSystemId, dkCommonName, dkFileTypeName, SizeBytes, sharePath,"
				+ " fileTypeCount) VALUES (990975, 1000, ?, 'john', 'doc', 100, '/vol/test', 3), (990975, 2000, ?, 'mary', 'pdf', 50, '/vol/test', 2),"
				+ " (990976, 2000, ?, 'mary', 'pdf', 50, '/test', 2)", dkId, dkId, dkId);
	}

	@After
	public void clean() {
		jdbc.update("DELETE FROM ent_nas_shares_usage WHERE DeviceId IN (990975, 990976)");
		jdbc.update("DELETE FROM ent_nas_shares_usage_current WHERE DeviceId IN (990975, 990976)");
		jdbc.update("DELETE FROM ent_user_file_analysis_current WHERE DeviceId IN (990975, 990976)");
		jdbc.update("DELETE FROM sys_dk_values WHERE dkTypeId = 1 AND dkValue = 'testvol'");
		jdbc.update("DELETE FROM devices WHERE deviceId IN (990975, 990976)");
	}

	@Test
	public void rollsUpTheSharesOfNasDevices() throws Exception {
		// The object is only constructed; the test then waits for its output rather than calling
		// it.
		new NASSharesUsageRunnable();
		List<Map<String, Object>> rows = null;
		// Up to 100 tries 100 ms apart, about ten seconds in all; if nothing appears, rows is an
		// empty list and the size check fails.
		for (int i = 0; i < 100 && (rows == null || rows.isEmpty()); i++) {
			Thread.sleep(100);
			rows = jdbc.queryForList("SELECT * FROM ent_nas_shares_usage WHERE DeviceId IN (990975, 990976)");
		}
		// The Linux device's row is left out, so only 990975 yields a row.
		assertEquals(1, rows.size());
		Map<String, Object> row = rows.get(0);
		assertEquals(990975, ((Number) row.get("DeviceId")).intValue());
		// Worked values from the two NetApp rows: Time 2000 is the later of 1000 and 2000,
		// SizeBytes 150 is 100 + 50, FileTypes 2 counts doc and pdf, FileTypeCount 5 is 3 + 2, and
		// CommonNames 2 counts john and mary.
		assertEquals(2000L, ((Number) row.get("Time")).longValue());
		// The stored key comes back as its text value.
		assertEquals("testvol", row.get("FileSystemId"));
		assertEquals(150L, ((Number) row.get("SizeBytes")).longValue());
		assertEquals(2, ((Number) row.get("FileTypes")).intValue());
		assertEquals(5L, ((Number) row.get("FileTypeCount")).longValue());
		assertEquals(2, ((Number) row.get("CommonNames")).intValue());
	}
}
