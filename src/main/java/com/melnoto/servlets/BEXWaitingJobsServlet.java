/*
 * Copies a backup agent's waiting-jobs HTML page for one device into a local output file, then
 * forwards to the device tab-menu page, passing the file name as the "link" attribute.
 * handleRequest first fills in the request attributes the tab page needs: the email subject, the
 * title, the title-bar links and the "Backups" tab menu. It then fetches the agent page over HTTP
 * and copies it line by line. When the agent answers "404 Not Found", or the fetch fails with an
 * IOException, displayErrorMessage writes an error page under the same file name and includes it
 * in the response.
 */
package com.melnoto.servlets;

import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.Email;
import com.melnoto.domain.reporter.display.html.HtmlUtils;
import com.melnoto.domain.reporter.display.html.TabMenuMetaData;
import com.melnoto.security.User;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.PathUtils;
import com.melnoto.utils.TimeUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.Locale;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * Show Waiting Jobs.
 * 
 */
public class BEXWaitingJobsServlet extends AbstractProfilerServlet implements ServerConstants {

	/**
	 * Shared "profiler" logger; only the IOException path and displayErrorMessage write to it.
	 */
	private static final Log LOG = LogFactory.getLog("profiler");

	@Override
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {

		HttpSession session = request.getSession();
		// Path of the page on the agent, appended to the agent's host and port to form the URL.
		String WAITING_JOBS_FILE = "/systemic/mod.sys.backup.Backup_1.0/data/bexWaitingJobs.html";
		// a file of its own for each request, so that concurrent requests do not show each other's jobs
		String WAITING_JOBS_FILE_NAME = "bexWaitingJobs" + System.nanoTime() + ".html";
		// The message bundle is always read with Locale.US, so every error text is in English
		// whatever the client's locale.
		ResourceBundleMessageSource messageSource = (ResourceBundleMessageSource) SpringApplicationContext.getBean("messageSource");
		// DeviceId is required: a missing or non-numeric value makes parseInt throw before any
		// attribute is set.
		int deviceId = Integer.parseInt(request.getParameter("DeviceId"));
		Device dev = DeviceMetaData.getDevice(deviceId);
		User user = (User) session.getAttribute("sessionCurrentUser");
		Email email = new Email(request);
		email.setSubject("Console for " + dev.getHostName() + " - " + dev.getDeviceIPAdress() + " - " + TimeUtils.convertToShortDateTime(System.currentTimeMillis()));
		request.setAttribute("email", email);
		request.setAttribute("pageTitle", HtmlUtils.getTitleForDevice(request.getContextPath(), dev));
		request.setAttribute("titleBarLinks", HtmlUtils.getTitleBarLinksForDevice(request, dev, user, email));
		request.setAttribute("tabMenu", TabMenuMetaData.getTabMenuForDevice(request.getContextPath(), "Backups", dev, user));

		try {

			// The agent is reached over plain HTTP at the device address on its RM agent port.
			String filePathPrefix = "http://" + dev.getDeviceIPAdress() + ":" + dev.getRMAgentPort();

			filePathPrefix = filePathPrefix + WAITING_JOBS_FILE;

			URL publishDirectory = new URL(filePathPrefix);
			URLConnection connection = publishDirectory.openConnection();

			connection.setDoOutput(true);

			// check that the destination directory exists
			File publishDir = new File(PathUtils.getOutputPath());

			// Creates the output directory on first use so that the FileWriter below does not fail
			// for a missing directory.
			if (!publishDir.exists()) {
				publishDir.mkdirs();
			}

			File outputFile = new File(PathUtils.getOutputPath() + WAITING_JOBS_FILE_NAME);

			outputFile.createNewFile();

			// FileWriter truncates any existing file, and the nanoTime name makes a clash
			// unlikely, so each request starts with an empty file.
			PrintWriter out = new PrintWriter(new FileWriter(outputFile));

			BufferedReader in = null;

			try {

				// The connection is opened here; an unreachable agent throws IOException, which
				// the outer catch turns into the "check agent" message.
				InputStream data = connection.getInputStream();

				in = new BufferedReader(new InputStreamReader(data));

				String inputLine = "";

				boolean isDataPresent = true;

				// readLine strips each line end and print adds a single "\r" back, so the copy
				// uses CR-only line ends.
				while ((inputLine = in.readLine()) != null) {
					out.print("" + inputLine + "\r");

					// agent file not found
					if (inputLine.equalsIgnoreCase("404 Not Found")) {
						// The 404 line has already been copied to the file; the flag makes the
						// copy be replaced by the error page below.
						isDataPresent = false;
						break;
					}
				}

				in.close();

				if (isDataPresent == false) {
					out.close();
					String errorMessage = messageSource.getMessage("bexwaitingJobs.report.nowaitingjobs", null, Locale.US);
					// displayErrorMessage reopens the same file name with a new FileWriter, so the
					// error page overwrites the partial copy.
					displayErrorMessage(errorMessage, request, response, dev.getHostName(), WAITING_JOBS_FILE_NAME);
				}

				// A script block that declares the columnNames array and several page variables is
				// appended after the agent's content.
				out.print("<script language=JavaScript>\r\n");
				out.print("<!--\r\n");
				out.print("var columnNames = new Array('Row','col2','col3');\r\n");
				out.print("var old,theTop,menu,temp,timeOutId;\r\n");
				out.print("//-->\r\n");
				out.print("</script>\r\n");

				out.close();

			} finally {
				// Closes the reader and writer on every path, including when reading throws; the
				// IOException still reaches the outer catch.
				if (in != null) {
					in.close();
				}
				out.close();
			}

		} catch (IOException ioe) {

			LOG.error(ioe.getMessage(), ioe);
			String errorMessage = messageSource.getMessage("bexwaitingJobs.report.checkagent", null, Locale.US);
			// Shows the "check agent" message, using the same per-request file name as a
			// successful copy.
			displayErrorMessage(errorMessage, request, response, dev.getHostName(), WAITING_JOBS_FILE_NAME);
		}

		String url = "/publish/" + WAITING_JOBS_FILE_NAME;
		url = "/jsp/TabMenu.jsp";
		// The JSP receives only the bare file name, not its full path.
		request.setAttribute("link", WAITING_JOBS_FILE_NAME);
		ServletContext context = getServletContext();
		RequestDispatcher rd = context.getRequestDispatcher(url);
		rd.forward(request, response);
	}

	/**
	 * Writes a complete standalone HTML error page to the output path under fileName, then
	 * includes it into the response via the dispatcher. Every exception is caught and logged, so
	 * the caller always goes on to its own forward. The page is written under
	 * PathUtils.getOutputPath() but dispatched at OUTPUT_DIR + fileName, so both must point to the
	 * same directory for the include to find the file.
	 */
	public void displayErrorMessage(String errorMessage, HttpServletRequest request, HttpServletResponse response, String hostName, String fileName) {

		try {

			ResourceBundleMessageSource messageSource = (ResourceBundleMessageSource) SpringApplicationContext.getBean("messageSource");
			// The page title comes from the "console.events.table.limit" message; the heading and
			// server label come from the two bexwaitingJobs keys.
			String waitingJob = messageSource.getMessage("console.events.table.limit", null, Locale.US);
			String bexWaitingJob = messageSource.getMessage("bexwaitingJobs.report.bexwaitingjob", null, Locale.US);
			String serverName = messageSource.getMessage("bexwaitingJobs.report.serverName", null, Locale.US);
			response.setContentType("text/html");
			// setBufferSize throws IllegalStateException once content has been written; the catch
			// below then logs it and no error page is included.
			response.setBufferSize(8192);

			File outputFile = new File(PathUtils.getOutputPath() + fileName);

			outputFile.createNewFile();

			PrintWriter out = new PrintWriter(new FileWriter(outputFile));

			out.println("<html>\r");
			out.println("<head>\r");
			out.println("<title>" + waitingJob + "</title>\r");
			out.println("<link rel=\"stylesheet\" href=\"/jsp/server.css\" type=\"text/css\">\r");
			out.println("<script language=\"javascript\" type=\"text/javascript\" src=\"/jsp/report.js\"/></script>\r");
			out.println("<style type=\"text/css\">\r");
			out.println("DIV#fixedtable\r");
			out.println("{\r");
			out.println("PADDING-RIGHT: 0px; PADDING-LEFT: 0px; Z-INDEX: 5; PADDING-BOTTOM: 0px; PADDING-TOP: 0px; POSITION: absolute\r");
			out.println("}\r");
			out.println("DIV#normaltable\r");
			out.println("{\r");
			out.println("}\r");
			out.println("</style>\r");
			out.println("</head>\r");
			out.println("<body class=\"yui-skin-sam\" text=\"#000000\" bgcolor=\"#ffffff\" link=\"#000000\" onLoad=\"javascript:scale()\">\r");
			out.println("<c:import url=\"TitleBar.jsp\">\r");
			out.println("</c:import>\r");
			out.println("<table width=\"100%\" cellspacing=\"0\" cellpadding=\"2\" border=\"0\" spacing=\"0\" padding=\"0\" summary=\"\">\r");
			out.println("<tr>\r");
			out.println("<td class=\"tabledata\" align=\"right\" nowrap>&nbsp;</td>\r");
			out.println("</tr>\r");
			out.println("<tr>\r");
			out.println("<td class=\"tabledata\" nowrap><b><font size=\"+1\">" + bexWaitingJob + "</font></b></td>\r");
			out.println("</tr>\r");
			out.println("<tr>\r");
			// The host name is written into the HTML without escaping.
			out.println("<td class=\"tabledata\"><b>" + serverName + ":</b> " + hostName + "&nbsp;</td>\r");
			out.println("</tr>\r");
			out.println("<tr>\r");
			out.println("<td class=\"tabledata\">&nbsp;</td>\r");
			out.println("</tr>\r");
			out.println("</table>\r");
			out.println("<table width=\"100%\" cellspacing=\"0\" cellpadding=\"2\" border=\"0\" spacing=\"0\" padding=\"0\" summary=\"\">\r");
			out.println("<tr>\r");
			out.println("<td yes class=\"tabledata\" align=\"left\">\r");
			out.println("<b>" + errorMessage + "</b>");
			out.println("</td>\r");
			out.println("</tr>\r");
			out.println("</table>\r");
			out.println("<br>\r");
			out.println("<br>\r");
			out.println("</body>\r");
			out.println("</html>");

			out.close();

			// A null dispatcher is skipped silently, leaving the response without the error page.
			RequestDispatcher dispatcher = getServletContext().getRequestDispatcher(OUTPUT_DIR + fileName);

			if (dispatcher != null) {
				dispatcher.include(request, response);
			}

		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
		}
	}
}
