/*
 * Saves an uploaded multipart file to the given path with MultipartFile.transferTo, returning true
 * on success, and on any exception logging it and returning false instead of throwing.
 */
package com.melnoto.utils;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.multipart.MultipartFile;

public class MultiPartFileUtils {
	private static final Log LOG = LogFactory.getLog("profiler");

	public static boolean processUploadedFile(MultipartFile fItem,
			String szUploadFile) {

		try {
			File uploadedFile = new File(szUploadFile);
			if (uploadedFile == null)
				return false;

			fItem.transferTo(uploadedFile);
			return true;
		} catch (Exception ie) {
			LOG.error(ie.getMessage(), ie);
		}
		return false;
	}
}
