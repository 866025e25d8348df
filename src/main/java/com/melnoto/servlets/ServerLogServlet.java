/*
 * Serves server log files as a zip download. Without a state parameter it forwards to a selection
 * form listing five component names. With a state, each selected component becomes a regular
 * expression for componentName.log, and the web application's root directory is walked. The inner
 * handler adds each matching regular file to a zip stream written straight into the response. The
 * PackListOutputStream is closed in finally, whether or not the walk failed.
 */
package com.melnoto.servlets;

import com.melnoto.utils.FileEventHandler;
import com.melnoto.utils.FileUtils;
import com.melnoto.utils.PackListOutputStream;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.Deflater;
import java.util.zip.ZipOutputStream;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class helps to download server log files as a zip archive.
 *
 */
public class ServerLogServlet extends AbstractProfilerServlet {
    private static final Log LOG = LogFactory.getLog("profiler");
    private static final long serialVersionUID = 1L;

/**
 * This method provide the zip file list for the input selection
 * @param request 	HttpServletRequest
 * @param response 	HttpServletResponse
 * @throws Exception on errors while writing the zip file
 */
    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {

        String state = request.getParameter("state");
        //Prepare the form
        if (state == null) {
            request.setAttribute("state", "download");
            List components = new ArrayList();
            components.add("WebServer");
            components.add("EventReceiver");
            components.add("Maintenance");
            components.add("Poller");
            components.add("Upgrade");
            request.setAttribute("components", components);
            String url = "/jsp/ServerLog.jsp";
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
            return;
        }
        PackListOutputStream plos = null;
        String logChoice = request.getParameter("fileTypes");
        String[] compList = request.getParameterValues("selLogs");
        // Current appends $, so \QPoller\E\.log$ matches a path ending in Poller.log but not
        // Poller.log.1. All appends .*, which adds nothing under find. Any other choice leaves no
        // suffix, so it behaves like All.
        String filter = "";
        if ("Current".equals(logChoice))
            filter = "$";
        if ("All".equals(logChoice))
            filter = ".*";
        List inclusions = new ArrayList();
        for (int i = 0; compList != null && i < compList.length; i++) {
            // Pattern.quote makes the component name literal. Because matching uses find on the
            // full path, a file such as MyPoller.log also matches Poller.
            inclusions.add(Pattern.quote(compList[i]) + "\\.log" + filter);
            if (LOG.isDebugEnabled()) {
                // One pattern is added per iteration, so index i refers to the pattern just added.
                LOG.debug("inclusions:" + inclusions.get(i));
            }
        }
        try {
            // With no component selected, nothing is written and no content type is set, so the
            // response stays empty.
            if (inclusions != null && inclusions.size() > 0) {
                response.setContentType("application/zip");
                // The attachment name is the product name with all whitespace removed, placed
                // between data- and _log.zip.
                response.setHeader("Content-Disposition", "attachment; filename=data-"
                        + ServerConstants.PRODUCT_NAME.replaceAll("\\s", "") + "_log.zip");
                ZipOutputStream zos = new ZipOutputStream(response.getOutputStream());
                zos.setLevel(Deflater.BEST_COMPRESSION);
                plos = new PackListOutputStream(zos);
                FileEventHandler feh = new ServerDataEventHandler(inclusions, plos);
                // The walk starts at the servlet context's real path, so only files under the
                // deployed application are candidates.
                File root = new File(request.getSession().getServletContext().getRealPath(""));
                FileUtils.walkFileSystem(root, feh);
            }
        } catch (Exception e) {
            LOG.error("Error when getting zip file", e);
            // The error is logged and rethrown, and the finally block still closes the zip stream.
            throw e;
        } finally {
            if (plos != null) {
                plos.close();
            }
        }
    }

    /**
     * Receives each file from walkFileSystem and writes the matching ones into the shared zip
     * stream.
     */
    private class ServerDataEventHandler implements FileEventHandler {

        private final PackListOutputStream m_PackListOutputStream;

        private Pattern[] m_Includes;

        private int m_TotalFiles;

        public ServerDataEventHandler(List inclusions, PackListOutputStream plos) {
            m_PackListOutputStream = plos;
            m_Includes = null;
            int index = 0;
            String pattern = null;
            if (inclusions != null) {
                m_Includes = new Pattern[inclusions.size()];
                LOG.info(" - Will include files matching: [Ignoring all exclusions]");
                Iterator piter = inclusions.iterator();
                while (piter.hasNext()) {
                    try {
                        pattern = (String) piter.next();
                        // A pattern that fails to compile is logged, and its slot is left null.
                        // The index still advances, so array positions stay aligned with the list.
                        m_Includes[index] = Pattern.compile(pattern);
                        LOG.info("   - " + pattern);
                    } catch (PatternSyntaxException e) {
                        LOG.info("   - " + pattern + " [Ignoring this pattern: " + e.getMessage() + "]");
                    }
                    index++;
                }
            }
        }

/**
 * Adds the file to the zip archive if it matches one of the inclusion patterns
 *
 */
        public void handle(File file) {
            try {
                // Directories are never written as entries. Only regular files reach the pattern
                // test.
                if (file.isDirectory()) {
                    return;
                }
                String filename = file.getAbsolutePath();
                String fullpath = file.getAbsolutePath();
                if (m_Includes != null) {
                    // The first matching pattern adds the file, and break stops the loop. A file
                    // matched by several components is therefore written only once.
                    for (int i = 0; i < m_Includes.length; i++) {
                        Matcher matcher = m_Includes[i].matcher(filename);
                        if (matcher.find()) {
                            m_TotalFiles++;
                            m_PackListOutputStream.writeFileToZip(fullpath, false);
                            break;
                        }
                    }
                } else {
                    // When the handler was built with a null list, every regular file is added.
                    m_TotalFiles++;
                    m_PackListOutputStream.writeFileToZip(fullpath, false);
                }
            } catch (IOException e) {
                // A failure on one file is logged and the handler returns normally, so the walk
                // can go on with the next file.
                LOG.error(e.getMessage(), e);
            }
        }
    }
}
