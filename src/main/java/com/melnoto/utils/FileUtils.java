package com.melnoto.utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * File helpers for report output: reading, deleting trees, walking directories and collecting the
 * images of an HTML report for e-mail.
 */
public class FileUtils {
	private static final Log LOG = LogFactory.getLog("profiler");

	public static String readStringFromFile(File file) throws IOException {
		return org.apache.commons.io.FileUtils.readFileToString(file);
	}

	/**
	 * Deletes a directory with everything in it.
	 */
	public static boolean removeDirectory(File dir) {
		try {
			org.apache.commons.io.FileUtils.deleteDirectory(dir);
			return true;
		} catch (IOException e) {
			LOG.error("Cannot remove directory " + dir, e);
			return false;
		}
	}

	/**
	 * Hands the root and every file and directory below it to the handler.
	 */
	public static void walkFileSystem(File root, FileEventHandler handler) {
		handler.handle(root);
		File[] children = root.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				walkFileSystem(children[i], handler);
			}
		}
	}

	/**
	 * Collects the sources of the html's img tags into images (each once) and points the tags at
	 * the mail parts that will carry them: "cid:imageN" (N = place in images, from 1) when
	 * numbered, else "cid:" + file name. Tags of images named in imagesToRemove are dropped.
	 */
	public static String findImages(String html, List images, boolean numbered, List imagesToRemove) {
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		String lower = html.toLowerCase();
		int start;
		while ((start = lower.indexOf("<img", pos)) > -1) {
			int end = html.indexOf('>', start);
			if (end < 0) {
				break;
			}
			sb.append(html, pos, start);
			String tag = html.substring(start, end + 1);
			pos = end + 1;
			int srcIdx = tag.indexOf("src=\"");
			if (srcIdx < 0) {
				sb.append(tag);
				continue;
			}
			int srcEnd = tag.indexOf('"', srcIdx + 5);
			String src = tag.substring(srcIdx + 5, srcEnd);
			String name = src.substring(src.lastIndexOf('/') + 1);
			if (imagesToRemove != null && imagesToRemove.contains(name)) {
				continue;
			}
			if (src.startsWith("cid:")) {
				sb.append(tag);
				continue;
			}
			if (!images.contains(src)) {
				images.add(src);
			}
			String cid = numbered ? "cid:image" + (images.indexOf(src) + 1) : "cid:" + name;
			sb.append(tag.substring(0, srcIdx + 5)).append(cid).append(tag.substring(srcEnd));
		}
		sb.append(html.substring(pos));
		return sb.toString();
	}
}
