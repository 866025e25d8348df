/*
 * Stand-in for the maker's diagnostics gathering library (not served by any package registry):
 * the zip file that the gathered diagnostic files are written into.
 */
package com.solarwinds.diagnostics.result;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class ZipFileDiagnosticContainer implements Closeable {

	private final File root;
	private ZipOutputStream zip;

	public ZipFileDiagnosticContainer(File zipFile) throws IOException {
		root = zipFile;
		zip = new ZipOutputStream(new FileOutputStream(zipFile));
	}

	/**
	 * @return the zip file
	 */
	public File getRoot() {
		return root;
	}

	/**
	 * Writes the stream's content as the entry name.
	 */
	public synchronized void add(String name, InputStream in) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		IOUtils.copy(in, zip);
		zip.closeEntry();
	}

	/**
	 * Finishes the zip file; later calls do nothing.
	 */
	public synchronized void close() throws IOException {
		if (zip != null) {
			zip.close();
			zip = null;
		}
	}
}
