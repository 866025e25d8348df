/*
 * Sends a saved HTML report from the output directory to the response for printing. The file is
 * named by the "fileName" parameter, and the floating div is removed from it first.
 */
package com.melnoto.presentation.reports;

import com.melnoto.domain.reporter.ReporterMetaData;
import com.melnoto.utils.PathUtils;
import com.melnoto.utils.StringUtils;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportsPrint {
	private static final Log LOG = LogFactory.getLog("profiler");

	public static void runPrinterFriendly(HttpServletRequest request, HttpServletResponse response)
		throws IOException, Exception {
	
		String fileName = request.getParameter("fileName");
		
		try {
			// only serve files located inside the output directory
			File outputDir = new File(PathUtils.getOutputPath()).getCanonicalFile();
			File file = new File(PathUtils.getOutputPath() + fileName).getCanonicalFile();
			// Both paths are canonical, so ".." parts and links are resolved before the prefix
			// check. Adding the separator keeps a sibling directory whose name only starts the
			// same way from matching. A file outside the directory is logged and nothing is
			// written to the response.
			if (!file.getPath().startsWith(outputDir.getPath() + File.separator)) {
				LOG.error("Requested file is outside the output directory");
				return;
			}
			StringBuffer sb = new StringBuffer(FileUtils.readFileToString(file, 
		    		ReporterMetaData.CHARSET));
			sb = StringUtils.removeFloatingDivFromHtml(sb);

			IOUtils.write(sb.toString(), response.getOutputStream(), ReporterMetaData.CHARSET);

		} catch (IOException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		}
	}
}
