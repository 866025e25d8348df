/*
 * Resolves the web application's directories on disk and its context path, both captured when the
 * servlet context starts and kept in static fields. Until contextInitialized runs, realPath points
 * at the source-tree webapp folder. Each directory getter appends a ServerConstants subdirectory
 * to realPath, and the log, publish and output getters also create it when missing. Further
 * helpers check a path for WEB-INF or META-INF and read the agent directory from a system
 * property.
 */
package com.melnoto.utils;

import com.melnoto.servlets.ServerConstants;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PathUtils implements ServletContextListener {
	private static final Log LOG = LogFactory.getLog("profiler");
	/**
	 * Resolved against the JVM working directory and used only until contextInitialized overwrites
	 * it; it already ends with a separator, as the getters require.
	 */
	private static String realPath = (new File("src/main/webapp"))
			.getAbsolutePath() + File.separator;
	private static String contextPath = "";

	public void contextDestroyed(ServletContextEvent contextEvent) {
	}

	public void contextInitialized(ServletContextEvent contextEvent) {
		realPath = contextEvent.getServletContext().getRealPath("/");
		if (!realPath.endsWith(File.separator)) realPath += File.separator; // callers append "upload", "startup", ... directly
		System.setProperty("context.dir", realPath);

		try {
			// Takes the last segment of the root resource path: for "/localhost/app/" the first
			// cut gives "/localhost/app" and the second "app"; a bare "/localhost/" yields
			// "localhost", which becomes the empty root context.
			String path = contextEvent.getServletContext().getResource("/")
					.getPath();
			contextPath = path.substring(0, path.lastIndexOf("/"));
			contextPath = contextPath.substring(contextPath.lastIndexOf("/") + 1);
			if (contextPath.equals("localhost"))
				contextPath = "";

			LOG.error("contextPath: " + contextPath);
			LOG.error("realPath: " + realPath);
		} catch (MalformedURLException e) {
			LOG.error(e.getMessage(), e);
			contextPath = "";
		}

		contextEvent.getServletContext().setAttribute("productName",
				ServerConstants.PRODUCT_NAME);
		contextEvent.getServletContext().setAttribute("productVersion",
				ServerConstants.PRODUCT_VERSION);
		contextEvent.getServletContext().setAttribute("companyName",
				ServerConstants.COMPANY_NAME);
		contextEvent.getServletContext().setAttribute("licenseEmail",
				ServerConstants.LICENSE_EMAIL);
		contextEvent.getServletContext().setAttribute("copyrightYear", "2012");
	}

	public static String getAgentUploadPath() {
		return realPath + ServerConstants.RELEASE_MOD_DIR;
	}

	public static String getCustomModulePath() {
		return realPath + ServerConstants.CUSTOM_MOD_DIR;
	}

	public static String getPackageUploadPath() {
		return realPath + ServerConstants.PKG_DIR;
	}

	public static String getParserPath() {
		return realPath + ServerConstants.PARSER_DIR;
	}

	public static String getLogPath() {
		File path = new File(realPath + ServerConstants.LOG_DIR);
		// mkdir creates only the last level and its result is ignored, so the same path string is
		// returned whether or not the directory now exists.
		if (!path.exists())
			path.mkdir();

		return realPath + ServerConstants.LOG_DIR;
	}

	public static String getPublishPath() {
		File path = new File(realPath + ServerConstants.PUBLISH_DIR);
		if (!path.exists())
			path.mkdir();

		return realPath + ServerConstants.PUBLISH_DIR;
	}

	public static String getOutputPath() {
		File path = new File(realPath + ServerConstants.OUTPUT_DIR);
		if (!path.exists())
			path.mkdir();

		return realPath + ServerConstants.OUTPUT_DIR;
	}

	public static String getBinPath() {
		return realPath + ServerConstants.BIN_DIR;
	}

	public static String getRealPath() {
		return realPath;
	}

	public static String getDbScriptsPath() {
		/*
		 * Walk up through the ancestors of the real path; the highest one
		 * that contains a db_scripts directory wins.
		*/
		File tempDir = new File(realPath);
		String db_scripts_dir = "";
		// The loop stops once a directory has no parent, so the filesystem root itself is never
		// listed; a directory that list() cannot read is skipped, and "" is returned when no
		// ancestor holds db_scripts.
		while (tempDir.getParent() != null) {
			String[] fileArray = tempDir.list();
			if (fileArray != null) {
				for (int i = 0; i < fileArray.length; i++) {
					if (fileArray[i].equals("db_scripts")) {
						db_scripts_dir = tempDir.getPath()
								+ ServerConstants.DB_SCRIPTS_DIR;
					}
				}
			}
			tempDir = new File(tempDir.getParent());
		}
		return db_scripts_dir;
	}

	public static String getContextPath() {
		// A non-empty name gains a leading slash, while the root context stays "".
		if (!contextPath.equals(""))
			return "/" + contextPath;

		return contextPath;
	}

	/**
	 * Whether a path within the web application, once decoded, names WEB-INF or META-INF, whose
	 * files a forward would show although no request may reach them.
	 */
	public static boolean isInsideWebInf(String path) throws UnsupportedEncodingException {
		// Plus signs are escaped first so URLDecoder keeps them literal instead of turning them
		// into spaces; upper-casing makes the match case-insensitive, and it succeeds anywhere in
		// the path.
		String decoded = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8").toUpperCase();
		return decoded.contains("WEB-INF") || decoded.contains("META-INF");
	}

	public static String getAgentPath() {
		String agentPath = System.getProperty("agent.dir");

		if (agentPath == null) { throw new NullPointerException(
				"Agent path has not been specified as global property (agent.dir)"); }
		return agentPath;
	}
}
