/*
 * Checks that the output purge empties the output folder, subfolders included. It also deletes
 * only the collector logs older than the stDeleteLogDays setting, which must be 14 here. The files
 * are created under a fresh temporary folder with backdated modification times. The static helpers
 * are shared with PublishFilesPurgeTest.
 */
package com.melnoto.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.melnoto.support.WebAppContext;

/**
 * The output purge: the output folder is emptied and collector logs older than stDeleteLogDays
 * are deleted.
 */
public class PurgeOutputFilesTest {

	/**
	 * Makes the parent folders, creates the file, and backdates its modification time by ageMs.
	 */
	static File file(File dir, String name, long ageMs) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		f.createNewFile();
		f.setLastModified(System.currentTimeMillis() - ageMs);
		return f;
	}

	/**
	 * Polls for up to 100 × 50 ms = 5 s. On timeout it returns without failing, so the assertions
	 * that follow report the problem.
	 */
	static void waitUntilGone(File f) throws InterruptedException {
		for (int i = 0; i < 100 && f.exists(); i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void purgesTheOutputFolderAndOldCollectorLogs() throws Exception {
		WebAppContext.servletContext();
		assertEquals("14", WebAppContext.jdbc().queryForObject("SELECT ssValue FROM server_setup WHERE ssName = 'stDeleteLogDays'", String.class));
		// Only a unique name is wanted: the file is deleted and its path is used as the parent
		// folder.
		File tmp = File.createTempFile("purge", "");
		tmp.delete();
		File out = new File(tmp, "output");
		File logs = new File(tmp, "logs");
		File report = file(out, "report.html", 0);
		File nested = file(new File(out, "chart"), "c.png", 0);
		// 20 days is past the 14-day limit, so this log goes.
		File oldLog = file(logs, "sp_collector_1.log", 20L * 86400000L);
		File newLog = file(logs, "sp_collector_2.log", 0);
		// Just as old, but not named like a collector log, so it stays.
		File otherLog = file(logs, "other.log", 20L * 86400000L);

		// The purge may still be running when the constructor returns, hence the wait.
		new PurgeOutputFiles(out.getPath(), logs.getPath());
		waitUntilGone(oldLog);

		assertFalse(report.exists());
		assertFalse(nested.getParentFile().exists());
		assertFalse(oldLog.exists());
		assertTrue(newLog.exists());
		assertTrue(otherLog.exists());
	}
}
