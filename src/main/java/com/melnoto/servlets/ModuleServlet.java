/*
 * Serves admin-only module operations on a device agent, chosen by the state request parameter:
 * listing modules for download, fetching the chosen module files as a zip, choosing a module log
 * to view, and showing log lines. A session user whose getIsAdmin is not 1 gets only an info log
 * entry and an empty response. The two fetching states build an agent URI with
 * DeviceMetaData.getDeviceURI and request it with Commons HttpClient, using any user info in that
 * URI as credentials. They then stream the reply to the response. The listing states set request
 * attributes and forward to ModuleDownload.jsp or ModuleLogFileViewer.jsp, and a missing or
 * unknown state does nothing.
 */
package com.melnoto.servlets;

import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.ModuleMetadata;
import com.melnoto.domain.module.InvalidPackageException;
import com.melnoto.domain.reporter.display.html.HtmlString;
import com.melnoto.security.User;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ModuleServlet extends AbstractProfilerServlet implements
        ServerConstants {
    private static final Log LOG = LogFactory.getLog("profiler");
    private static final long serialVersionUID = 1L;

    /**
     * Returns the URI as text without its user info, so credentials are not logged.
     */
    private static String withoutUserInfo(URI uri) {
        // A null URI gives the text null through String.valueOf, and a URI without user info is
        // returned whole.
        if (uri == null || uri.getRawUserInfo() == null) {
            return String.valueOf(uri);
        }
        return uri.toString().replace(uri.getRawUserInfo() + "@", "");
    }

    /**
     * Encodes a line of plain text for display inside an HTML page.
     */
    private static String escapeHtml(String text) {
        // Escapes each character in one pass, so an "&" produced by an earlier replacement is
        // never escaped again. Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. text must
        // not be null.
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            // Single quotes become the numeric reference &#39;, so text placed inside single- or
            // double-quoted attribute values keeps its quotes literal.
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Checks the admin flag before anything else, then dispatches on state. Every state reads
     * DeviceId with Integer.parseInt, so a missing or non-numeric value ends in a
     * NumberFormatException. Exceptions not handled in a branch reach the caller.
     */
    @Override
    /**
     * {@inheritDoc}
     */
    public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws InvalidPackageException, FileUploadException, ServletException, IOException, SQLException, NoSuchAlgorithmException, Exception {
        // getSession(true) creates a session if none exists, but a new session holds no
        // sessionCurrentUser, so the getIsAdmin call below needs a logged-in session.
        HttpSession session = request.getSession(true);
        String state = request.getParameter("state");
        User currentUser = (User) session.getAttribute("sessionCurrentUser");
        int isAdmin = currentUser.getIsAdmin();
        // Non-admins get no forward and no body; the method only logs and returns.
        if (isAdmin != 1) {
            LOG.info("Not enough rights to add a module");
            return;
        }
        if (state != null && state.equals("state_downloadmod")) {
            try {
                LOG.info("Downloading a module");
                List availModules = null;
                int devId = Integer.parseInt(request
                        .getParameter("DeviceId"));
                Device device = DeviceMetaData.getDevice(devId);
                String selectedModuleOnly = request
                        .getParameter("selectedModuleOnly");
                // A missing parameter and the text null are treated alike: both give the full
                // module list from the agent. Otherwise the list holds only the selectedModule
                // parameter.
                if (selectedModuleOnly == null
                        || selectedModuleOnly.equals("null")) {
                    availModules = ModuleMetadata
                            .getAllModuleNamesFromAgent(devId);
                } else {
                    availModules = new ArrayList();
                    String selectedModule = request.getParameter("selectedModule");
                    availModules.add(selectedModule);
                }
                request.setAttribute("state", "state_downloadmod");
                request.setAttribute("availModules", availModules);
                // This listing view starts with no module selected.
                request.setAttribute("selectedModule", null);
                request.setAttribute("DeviceId", new Integer(devId));
                String titleString = "Download Module Logs and Data";
                // Host and IP are added only when the device lookup found a row. The IP sits
                // inside a span, so the title is HTML markup wrapped in HtmlString.
                if (device != null) {
                    titleString = titleString
                            + " - "
                            + device.getHostName()
                            + " <span class=\"titlepagelite\">("
                            + device.getDeviceIPAdress() + ")</span>";
                }
                request
                        .setAttribute("pageTitle", new HtmlString(
                                titleString));
                String url = "/jsp/ModuleDownload.jsp";
                ServletContext context = getServletContext();
                RequestDispatcher rd = context.getRequestDispatcher(url);
                rd.forward(request, response);
            } catch (Exception e) {
                // Rethrows the same exception, so failures reach the caller as if there were no
                // catch.
                throw e;
            }
        } else if (state != null && state.equals("state_savemod")) {
            // Nice visual displays of Modules - not able to map the selected
            // module names with the actual module names directly!
            LOG.info("Saving a module");
            String urlName = null;
            String logPattern = "";
            boolean allFilesSelected = false;
            boolean logFilesSelected = false;
            boolean configFilesSelected = false;
            boolean dataFilesSelected = false;
            int devId = Integer
                    .parseInt(request.getParameter("DeviceId"));
            // The device must exist: dev is used without a null check for the URI and for the zip
            // file name.
            Device dev = DeviceMetaData.getDevice(devId);
            dev.getDeviceIPAdress();
            dev.getRMAgentPort();
            StringBuffer includeFilter = new StringBuffer();
            String cAnd = "&";
            String cEqual = "=";
            String cIncludeType = "include";
            List availableModules = null;
            String[] selectedModulesDisplay = request
                    .getParameterValues("selectedModules");
            // Each selected display name is mapped to its module name; selectedModules must be
            // present, since its length is read with no null check.
            String[] selectedModules = new String[selectedModulesDisplay.length];
            for (int i = 0; i < selectedModulesDisplay.length; i++)
                selectedModules[i] = ModuleMetadata
                        .getModuleNamesFromDisplayName(selectedModulesDisplay[i]);
            String fileTypeChosen = request.getParameter("fileTypes");
            // AllFiles takes precedence: when it is set, the loop ignores the log, config and data
            // choices.
            if (fileTypeChosen != null && fileTypeChosen.equals("AllFiles"))
                allFilesSelected = true;
            // Checking fileTypeLogs requires a logtype parameter. logtype all gives the pattern *,
            // any other value the pattern $, and logPattern stays empty when logs are not chosen.
            if (request.getParameter("fileTypeLogs") != null) {
                logFilesSelected = true;
                if (request.getParameter("logtype").equals(
                        "all")) {
                    logPattern = "*";
                } else {
                    logPattern = "$";
                }
            }
            if (request.getParameter("fileTypeXml") != null)
                configFilesSelected = true;
            if (request.getParameter("fileTypeData") != null)
                dataFilesSelected = true;
            // Builds a query of include=pattern pairs, each ending in &, and skips blank module
            // names. Example: module Foo with logs (logtype all) and config gives
            // include=Foo.log*&include=Foo.xml&.
            for (int i = 0; selectedModules != null && i < selectedModules.length; i++) {
                if (!selectedModules[i].trim().equals("")) {
                    if (allFilesSelected) {
                        includeFilter.append(cIncludeType + cEqual
                                + selectedModules[i] + ".*" + cAnd);
                        if ("core"
                                .equalsIgnoreCase(selectedModules[i])) {
                            includeFilter.append(cIncludeType + cEqual
                                    + "Kernel.log*" + cAnd);
                        }
                    } else {
                        if (logFilesSelected) {
                            // For core, the log pattern is Kernel.log plus logPattern instead of
                            // core.log.
                            if ("core"
                                    .equalsIgnoreCase(selectedModules[i])) {
                                includeFilter
                                        .append(cIncludeType + cEqual
                                                + "Kernel.log"
                                                + logPattern + cAnd);
                            } else {
                                includeFilter
                                        .append(cIncludeType + cEqual
                                                + selectedModules[i]
                                                + ".log"
                                                + logPattern + cAnd);
                            }
                        }
                        if (configFilesSelected) {
                            includeFilter.append(cIncludeType + cEqual
                                    + selectedModules[i] + ".xml" + cAnd);
                        }

                        if (dataFilesSelected) {
                            // Data files are four patterns per module: the module name, then
                            // _1.0.*, then .xml, .bean, .index or .data.
                            includeFilter
                                    .append(cIncludeType
                                            + cEqual
                                            + selectedModules[i]
                                            + "_1.0.*.xml"
                                            + cAnd
                                            + cIncludeType
                                            + cEqual
                                            + selectedModules[i]
                                            + "_1.0.*.bean"
                                            + cAnd
                                            + cIncludeType
                                            + cEqual
                                            + selectedModules[i]
                                            + "_1.0.*.index"
                                            + cAnd
                                            + cIncludeType
                                            + cEqual
                                            + selectedModules[i]
                                            + "_1.0.*.data"
                                            + cAnd);
                        }

                    }
                }
            }
            if (!includeFilter.equals("")) {
                // Fatal.log with the chosen log pattern, or none, is appended after the module
                // entries, so at least one pair is present before the trailing & is cut. Example:
                // with no module entries and logs not chosen, the query becomes include=Fatal.log.
                includeFilter.append(cIncludeType + cEqual
                        + "Fatal.log" + logPattern
                        + cAnd);
                // The agent URI for /kernel.data is derived from the device, and its user info is
                // stripped before logging.
                URI uri = DeviceMetaData.getDeviceURI(dev,
                        "/kernel.data");
                LOG.info("uri = " + withoutUserInfo(uri));
                HttpClient client = new HttpClient();
                // The java.net URI text is parsed again as an HttpClient URI marked as not yet
                // escaped, and GetMethod requests its escaped form.
                org.apache.commons.httpclient.URI convertedUri = new org.apache.commons.httpclient.URI(
                        uri.toString(), false);
                GetMethod method = new GetMethod(convertedUri.getEscapedURI());
                // Cuts the buffer at its last & to drop the final separator. Example:
                // include=Foo.xml&include=Fatal.log& becomes include=Foo.xml&include=Fatal.log.
                method.setQueryString(includeFilter.substring(0, includeFilter
                        .lastIndexOf(cAnd)));
                String userInfo = uri.getUserInfo();
                if (userInfo != null) {
                    // The user info is split on the colon, with part 0 as the user name and part 1
                    // as the password; user info without a colon ends in
                    // ArrayIndexOutOfBoundsException. The credentials apply to any host, port and
                    // realm.
                    String[] credentials = userInfo.split(":");
                    client.getState().setCredentials(
                            new AuthScope(AuthScope.ANY_HOST,
                                    AuthScope.ANY_PORT, AuthScope.ANY_REALM),
                            new UsernamePasswordCredentials(credentials[0],
                                    credentials[1]));
                    method.setDoAuthentication(true);
                }
                // sends an HTTP GET request to the URL
                int statusCode = -100;
                String errMessage = "";
                try {
                    // execute the method
                    statusCode = client.executeMethod(method);
                    // Only a 200 reply is streamed. Any other code is logged with its status line
                    // and leads to the error page.
                    if (statusCode != HttpStatus.SC_OK) {
                        LOG.info("Method failed: " + method.getStatusLine());
                    } else {
                        BufferedInputStream in = new BufferedInputStream(method
                                .getResponseBodyAsStream());
                        // The headers are set before the body is written, so they go out with the
                        // zip; the file name follows the pattern data-IP-deviceId.zip.
                        response.setContentType("application/zip");
                        response.setHeader("Content-Disposition",
                                "attachment; filename=data-" + dev.getDeviceIPAdress()
                                        + "-" + dev.getDeviceId() + ".zip");
                        int i;
                        OutputStream out = response.getOutputStream();
                        out.flush();
                        // Copies one byte at a time from the buffered agent stream until read
                        // returns -1 at end of stream.
                        while ((i = in.read()) != -1) {
                            out.write(i);
                        }
                        out.flush();
                    }
                } catch (HttpException e) {
                    // Protocol and transport errors are logged and keep statusCode non-OK, and
                    // errMessage names the kind of error for the page.
                    errMessage = "Fatal protocol violation: ";
                    LOG.error(errMessage + e.getMessage(), e);
                } catch (IOException e) {
                    errMessage = "Fatal transport error: ";
                    LOG.error(errMessage + e.getMessage(), e);
                } finally {
                    // The connection is released whether streaming finished or failed.
                    method.releaseConnection();
                }
                // On failure the download view is rebuilt with an error message. Each selected
                // display name is removed from the agent module list, and the selection is passed
                // back as selectedModule.
                if (statusCode != HttpStatus.SC_OK) {
                    request.setAttribute("errorMessage",
                            "Unable to get the files requested. " + errMessage);
                    request.setAttribute("state", "state_downloadmod");
                    availableModules = ModuleMetadata
                            .getAllModuleNamesFromAgent(devId);
                    for (int i = 0; i < selectedModulesDisplay.length; i++) {
                        availableModules.remove(selectedModulesDisplay[i]);
                    }
                    String titleString = "Download and Save Module Data";
                    if (dev != null) {
                        titleString = titleString
                                + " - "
                                + dev.getHostName()
                                + " <span class=\"titlepagelite\">("
                                + dev.getDeviceIPAdress() + ")</span>";
                    }
                    request.setAttribute("pageTitle",
                            new HtmlString(titleString));
                    request.setAttribute("availModules", availableModules);
                    request.setAttribute("selectedModule", selectedModulesDisplay);
                    request.setAttribute("DeviceId", new Integer(devId));
                    String url = "/jsp/ModuleDownload.jsp";
                    ServletContext context = getServletContext();
                    RequestDispatcher rd = context.getRequestDispatcher(url);
                    rd.forward(request, response);
                }
            }
        } else if (state != null && state.equals("state_viewmodulelog")) {
            // Unlike the download listing, only a missing selectedModuleOnly, not the text null,
            // gives the full agent module list.
            LOG.info("Taking to module log file Viewer");
            List availModules = null;
            int devId = Integer
                    .parseInt(request.getParameter("DeviceId"));
            String selectedModule = request.getParameter("selectedModule");
            String selectedModuleOnly = request
                    .getParameter("selectedModuleOnly");
            if (selectedModuleOnly == null) {
                availModules = ModuleMetadata
                        .getAllModuleNamesFromAgent(devId);
            } else {
                availModules = new ArrayList();
                availModules.add(selectedModule);
            }
            request.setAttribute("state", "state_viewmodulelog");
            request.setAttribute("DeviceId", new Integer(devId));

            request.setAttribute("availModules", availModules);
            request.setAttribute("selectedModule", selectedModule);
            // selectedModuleOnly is passed through unchanged to the viewer page.
            request.setAttribute("selectedModuleOnly", selectedModuleOnly);
            Device device = DeviceMetaData.getDevice(devId);
            String titleString = "View Module Log File";
            if (device != null) {
                titleString = titleString
                        + " - "
                        + device.getHostName()
                        + " <span class=\"titlepagelite\">("
                        + device.getDeviceIPAdress() + ")</span>";
            }
            request.setAttribute("pageTitle", new HtmlString(
                    titleString));
            String url = "/jsp/ModuleLogFileViewer.jsp";
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
        } else if (state != null && state.equals("state_displayloglines")) {
            LOG.info("Displaying module log");
            URI uri = null;
            String numOfLines = request.getParameter("numOfLines");
            // pageNum defaults to 1 when absent; a non-numeric value throws NumberFormatException.
            int pageNo = 1;
            if (request.getParameter("pageNum") != null) {
                pageNo = Integer.parseInt(request.getParameter("pageNum"));
            }
            String selectedModule = request.getParameter("ModuleName");
            int devId = Integer
                    .parseInt(request.getParameter("DeviceId"));
            Device dev = DeviceMetaData.getDevice(devId);
            dev.getDeviceIPAdress();
            dev.getRMAgentPort();
            // The agent URI is built only when ModuleName and numOfLines are both present and
            // neither is empty or the text null, case ignored.
            if (selectedModule != null
                    && !selectedModule.equalsIgnoreCase("null")
                    && !selectedModule.equalsIgnoreCase("")
                    && numOfLines != null && !numOfLines.equalsIgnoreCase("null")
                    && !numOfLines.equalsIgnoreCase("")) {
                selectedModule = ModuleMetadata
                        .getModuleNamesFromDisplayName(selectedModule);
                // Example: module Foo, 50 lines and page 2 pass the path
                // /Foo.info?item=log&lines=50&pageNum=2 to getDeviceURI.
                uri = DeviceMetaData.getDeviceURI(dev, "/" + selectedModule
                        + ".info?item=log&lines=" + numOfLines + "&"
                        + "pageNum" + "=" + pageNo);
            }

            LOG.info("uri = " + withoutUserInfo(uri));
            HttpClient client = new HttpClient();
            org.apache.commons.httpclient.URI convertedUri = new org.apache.commons.httpclient.URI(
                    uri.toString(), false);
            GetMethod method = new GetMethod(convertedUri.getEscapedURI());

            String userInfo = uri.getUserInfo();
            if (userInfo != null) {
                String[] credentials = userInfo.split(":");
                client.getState().setCredentials(
                        new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT,
                                AuthScope.ANY_REALM),
                        new UsernamePasswordCredentials(credentials[0],
                                credentials[1]));
                method.setDoAuthentication(true);
            }
            BufferedReader in = null;
            // The html, body and pre tags are opened before the request runs and closed in the
            // finally block, so each outcome inside the try is wrapped in the same page.
            ServletOutputStream out = response.getOutputStream();
            out.print("<html>");
            out.print("   <body>");
            out.print("      <pre>");

            try {
                int statusCode = client.executeMethod(method);
                if (statusCode != HttpStatus.SC_OK) {
                    LOG.info("Method failed: " + method.getStatusLine());
                }
                String str;
                in = new BufferedReader(new InputStreamReader(method
                        .getResponseBodyAsStream()));
                response.setContentType("text/html");
                out.flush();
                // On a non-OK reply the body is read to its end and thrown away, and a fixed
                // message is shown instead.
                if (statusCode != HttpStatus.SC_OK) {
                    while ((str = in.readLine()) != null) {
                    }
                    out.println("No log information available");
                } else
                    while ((str = in.readLine()) != null) {
                        // Each log line is HTML-escaped, so markup in the log shows as text inside
                        // the pre element.
                        out.println(escapeHtml(str));
                    }
            } catch (ConnectException e) {
                // ConnectException is caught before its superclass IOException, so a refused
                // connection is the only case that writes a message into the page. Protocol and
                // transport errors are only logged and leave an empty pre element. Any other
                // exception is logged and rethrown once the finally block has closed the page.
                out.println("Unable to connect to the agent");
            } catch (HttpException e) {
                LOG.error("Fatal protocol violation: " + e.getMessage(), e);
            } catch (IOException e) {
                LOG.error("Fatal transport error: " + e.getMessage(), e);
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
                throw e;
            } finally {
                out.print("      </pre>");
                out.print("   </body>");
                out.print("</html>");
                out.flush();
                // The connection is released after the closing tags are flushed.
                method.releaseConnection();
            }
        }
    }
}
