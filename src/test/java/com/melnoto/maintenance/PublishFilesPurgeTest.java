/*
 * Checks that the publish purge deletes a published file 25 hours old and leaves a new one. It
 * reuses the file helpers of PurgeOutputFilesTest.
 */
package com.melnoto.maintenance;

import static com.melnoto.maintenance.PurgeOutputFilesTest.file;
import static com.melnoto.maintenance.PurgeOutputFilesTest.waitUntilGone;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.melnoto.support.WebAppContext;
import com.melnoto.utils.PathUtils;

/**
 * The publish purge: published files older than stDeletePublishHrs are deleted.
 */
public class PublishFilesPurgeTest {

	@Test
	public void purgesPublishedFilesOlderThanTheSetting() throws Exception {
		// Called only to set up the web application context before the purge runs.
		WebAppContext.servletContext();
		File publish = new File(PathUtils.getPublishPath());
		File old = file(publish, "test-old-report.pdf", 25L * 3600000L);
		File fresh = file(publish, "test-fresh-report.pdf", 0);
		try {
			// The constructor starts the purge, so the test waits for the old file to go.
			new PublishFilesPurge();
			waitUntilGone(old);
			assertFalse(old.exists());
			assertTrue(fresh.exists());
		} finally {
			old.delete();
			fresh.delete();
			publish.delete();
		}
	}
}
