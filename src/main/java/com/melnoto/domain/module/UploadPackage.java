package com.melnoto.domain.module;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.melnoto.utils.UploadException;

/**
 * An uploaded module package (.pkg): a zip archive with a package.properties descriptor
 * (displayname, ...) and the folders agent/, parser/ and dbscripts/ whose files are published
 * to the server's agent upload, parser and database script directories.
 */
public class UploadPackage {

	private static final Log LOG = LogFactory.getLog("profiler");

	public static final String DESCRIPTOR = "package.properties";

	private final File packageFile;
	private final File extractDir;
	private final Properties descriptor = new Properties();

	/** Extracts the package into a folder of uploadDir and reads its descriptor. */
	public UploadPackage(String packageFileWithPath, String uploadDir) throws InvalidPackageException {
		packageFile = new File(packageFileWithPath);
		extractDir = new File(uploadDir, packageFile.getName() + ".d");
		ZipFile zip = null;
		try {
			zip = new ZipFile(packageFile);
			for (Enumeration e = zip.entries(); e.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) e.nextElement();
				File target = new File(extractDir, entry.getName());
				if (!target.getCanonicalPath().startsWith(extractDir.getCanonicalPath())) {
					throw new InvalidPackageException("Invalid entry " + entry.getName() + " in package " + packageFile.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					InputStream in = zip.getInputStream(entry);
					try {
						FileUtils.copyInputStreamToFile(in, target);
					} finally {
						in.close();
					}
				}
			}
		} catch (IOException e) {
			throw new InvalidPackageException("Unable to read package " + packageFile.getName(), e);
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					LOG.warn(e);
				}
			}
		}
		File descriptorFile = new File(extractDir, DESCRIPTOR);
		if (!descriptorFile.isFile()) {
			throw new InvalidPackageException("Package " + packageFile.getName() + " has no " + DESCRIPTOR);
		}
		try {
			InputStream in = new FileInputStream(descriptorFile);
			try {
				descriptor.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new InvalidPackageException("Unable to read " + DESCRIPTOR + " of package " + packageFile.getName(), e);
		}
		if (getDisplayname() == null) {
			throw new InvalidPackageException("Package " + packageFile.getName() + " has no displayname");
		}
	}

	public String getDisplayname() {
		return descriptor.getProperty("displayname");
	}

	/** A descriptor entry of the package. */
	public String getProperty(String name) {
		return descriptor.getProperty(name);
	}

	/** Copies the package's agent, parser and database script files to their directories. */
	public void publishPackageFiles(String agentUploadPath, String parserPath, String dbScriptsPath) throws UploadException {
		publish("agent", agentUploadPath);
		publish("parser", parserPath);
		publish("dbscripts", dbScriptsPath);
	}

	private void publish(String folder, String targetPath) throws UploadException {
		File source = new File(extractDir, folder);
		if (!source.isDirectory()) {
			return;
		}
		try {
			FileUtils.copyDirectory(source, new File(targetPath));
		} catch (IOException e) {
			throw new UploadException("Unable to publish " + folder + " files of " + getDisplayname() + ": " + e.getMessage());
		}
	}

	/** Removes the uploaded package file and what was extracted from it. */
	public void deleteUploadedFiles() {
		FileUtils.deleteQuietly(extractDir);
		FileUtils.deleteQuietly(packageFile);
	}
}
