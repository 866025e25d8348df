package com.melnoto.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Writes files into a zip archive and, on close, a pack list entry naming every file packed.
 */
public class PackListOutputStream extends FilterOutputStream {
	public static final String PACK_LIST_ENTRY = "packlist.txt";

	private final ZipOutputStream zos;
	private final List packList = new ArrayList();

	public PackListOutputStream(ZipOutputStream zos) {
		super(zos);
		this.zos = zos;
	}

	/**
	 * Adds the file as one entry, named by its full path when fullPath is set, else by its name.
	 */
	public void writeFileToZip(String path, boolean fullPath) throws IOException {
		File file = new File(path);
		String name = fullPath ? file.getAbsolutePath().replace('\\', '/').replaceFirst("^/+", "") : file.getName();
		InputStream in = new FileInputStream(file);
		try {
			ZipEntry entry = new ZipEntry(name);
			entry.setTime(file.lastModified());
			zos.putNextEntry(entry);
			IOUtils.copy(in, zos);
			zos.closeEntry();
		} finally {
			in.close();
		}
		packList.add(file.getAbsolutePath() + "\t" + file.length());
	}

	public void close() throws IOException {
		zos.putNextEntry(new ZipEntry(PACK_LIST_ENTRY));
		for (Iterator it = packList.iterator(); it.hasNext();) {
			zos.write((it.next() + "\n").getBytes("UTF-8"));
		}
		zos.closeEntry();
		super.close();
	}
}
