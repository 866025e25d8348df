package com.melnoto.utils;

import java.io.File;

/**
 * Receives each file and directory that FileUtils.walkFileSystem visits.
 */
public interface FileEventHandler {
	void handle(File file);
}
