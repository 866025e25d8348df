/*
 * Serves the report email workflow: one request either renders the compose form or builds an
 * EmailReport and sends it. Each request first stores any posted SVG and legend data and rebuilds
 * the originating page URL from its parameters. A "showEmailPage" state fills sender, subject and
 * recipient lists and forwards to a JSP form. A "sendEmail" state builds the message and then
 * either forwards to the page so it can mail itself or loads a report file from the output
 * directory, attaching or embedding its images. On a failed send the form data is put back into
 * request attributes so the form can be shown again.
 */
package com.melnoto.servlets.email;

import com.melnoto.domain.EmailReport;
import com.melnoto.domain.EmailReportMetaData;
import com.melnoto.domain.Group;
import com.melnoto.domain.GroupMetaData;
import com.melnoto.domain.NotificationsMetaData;
import com.melnoto.profiler.web.support.LegendDepositoryUtils;
import com.melnoto.profiler.web.support.SvgDepositoryUtils;
import com.melnoto.security.User;
import com.melnoto.servlets.AbstractProfilerServlet;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.PathUtils;
import com.melnoto.utils.StringUtils;
import com.melnoto.utils.webutils.RequestUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Emails report to recipients
 * 
 */
public class EmailHandlerServlet extends AbstractProfilerServlet {
    private static final Log LOG = LogFactory.getLog("profiler");

	/**
	 * Stores two lists as request attributes: the chosen addresses and the addresses this user may
	 * pick from.
	 */
	public void createAndFillRecipientsLists(HttpServletRequest request, User user, String[] recipientsArray, String identifier) {
		// List of recipients of email
		List<String> selectedRecipients = new ArrayList<String>();
		if(recipientsArray != null) {
			Collections.addAll(selectedRecipients, recipientsArray);
		}
		
		List<String> availableRecipients;
		// An admin flag of exactly 1 gives every subscriber address; any other value limits the
		// list to subscribers of the user's groups.
		if (user.getIsAdmin() == 1) {
			availableRecipients = NotificationsMetaData.getAllSubscriberEmailAddresses();
		} else {
			List<Group> groups = GroupMetaData.getGroupsForUser(user.getUserId());
			availableRecipients = NotificationsMetaData.getSubscriberEmailAddressesForGroups(groups);
		}
		
		// A null list from the metadata layer becomes an empty list, so the JSP and the removeAll
		// below always get a list.
		if (availableRecipients == null) {
			availableRecipients = new ArrayList<String>();
		} 
		
		// When the form is shown again after a failed send, every address that was already chosen
		// is removed from the pick list, so none appears in both lists.
		if ("sendEmail".equals(identifier)) {
			availableRecipients.removeAll(selectedRecipients);
		}

		request.setAttribute("selectedRecipients", selectedRecipients);
		request.setAttribute("availableRecipients", availableRecipients);
	}
	
	/**
	 * Adds images to the report and adds the report as attachment.
	 * The report is added but the images are stored as attachments.
	 *
	 *	Modifies:
	 *	- mailReport (contains report file and images)
	 *	- Also: outputpath + emailFileName 
	 *		--(report file is modified and then saved in the outputpath directory
	 */
	public void addImagesToMessageAsAttachments(String repLoc, EmailReport mailReport,
			String emailFileName, StringBuffer sb) throws Exception {
		// Only the local reference is replaced here, so the caller's buffer keeps the floating
		// div.
		sb = StringUtils.removeFloatingDivFromHtml(sb);
		// Strip off .html and put back on after adding new suffix
		repLoc = repLoc.substring(0, repLoc.indexOf(".html"));
		// Both names need a ".html" in them, or substring gets index -1 and throws; for example
		// "r/a.html" becomes "r/a_EMAIL.html".
		repLoc += "_EMAIL.html";
		// Strip off .html and put back on after adding new suffix
		emailFileName = emailFileName.substring(0, emailFileName.indexOf(".html"));
		// Fills the same suffix in as the full path, so the stripped copy is saved next to the
		// original report and the original is kept.
		emailFileName += "_EMAIL.html";
		FileUtils.writeStringToFile(new File(emailFileName), sb.toString(), "utf-8");
		
		// findImages collects the image references of the HTML into this list.
		List<String> images = new ArrayList<String>();
		
		// images to remove.
		List<String> imagesToRemove = new ArrayList<String>();
		// These button icons of the report page are passed as images to remove, so they are not
		// mailed.
		imagesToRemove.add("printer.png");
		imagesToRemove.add("mail.png");
		imagesToRemove.add("close.png");
		
		String htmlFile = sb.toString();
		// Only the collected names are used here; the returned HTML is discarded because the file
		// above was already written.
		com.melnoto.utils.FileUtils.findImages(htmlFile, images, false, imagesToRemove);

		// add the report file first:
		mailReport.addReportFile(repLoc);
		
		Iterator<String> imgIter = images.iterator();
		String imgName = "";
		while (imgIter.hasNext()) {
			imgName = imgIter.next();
			if (LOG.isDebugEnabled()) {
				LOG.debug("imgName = " + imgName);
				LOG.debug("OUTPUT_DIR = " + ServerConstants.OUTPUT_DIR);
				LOG.debug("PUBLISH_DIR = " + ServerConstants.PUBLISH_DIR);
			}
			// Keeps only the file name after the last slash, so "charts/c1.png" becomes "c1.png",
			// looked up in the output directory.
			if (imgName.contains("/")) {
				int i = imgName.lastIndexOf("/");
				imgName = imgName.substring(i + 1, imgName.length());
			}
			
			// Unlike the embedding path, no fallback directory is tried, so an image not in the
			// output directory is still added by that path.
			File imageFile = new File(PathUtils.getOutputPath() + imgName);
			
			mailReport.addImageFile(imageFile);
		}
	}
	
	/**
	 * Adds images to the report.
	 * The report is modified to remove html links (<a> tags) and then added to the body of the emailed message.
	 * The images are stored to add to the message.  The images are not stored as attachments.
	 */
	public void addImagesToMessageBody(EmailReport mailReport, StringBuffer sb) throws Exception {
		// remove 'Printer Friendly' button tooltip
		int idx = sb.indexOf("Printer Friendly");
		// 16 is the length of "Printer Friendly", so exactly that text is cut.
		if (idx > -1) {
			sb.replace(idx, idx + 16, "");
		}
		// Each hidden span opener (33 characters) is removed along with the next "</span>" that is
		// followed by '">' (7 characters are cut, so the '">' remains), and the loop repeats until
		// no opener is left.
		idx = sb.indexOf("<span style=\"visibility: hidden\">");
		while (idx > -1) {
			sb.replace(idx, idx + 33, "");
			idx = sb.indexOf("</span>\">");
			if (idx > -1) {
				sb.replace(idx, idx + 7, "");
			}
			
			idx = sb.indexOf("<span style=\"visibility: hidden\">");
		}
		
		// strip off the table that holds the cursors
		idx = sb.indexOf("<div id=\"fixedtable\"");
		if (idx > -1) {
			// Cuts from the fixed table's opening tag through the last "</div>" in the document
			// (+6 covers that tag), so any markup between them is dropped as well.
			sb.replace(idx, sb.lastIndexOf("</div>")+6, "");
		}
		
		String htmlFile = sb.toString();
		List<String> images = new ArrayList<String>();
		
		// images to remove.
		List<String> imagesToRemove = new ArrayList<String>();
		imagesToRemove.add("printer.png");
		imagesToRemove.add("mail.png");
		imagesToRemove.add("close.png");
		
		// Unlike the attachment path, the HTML returned here is kept and then stripped of its
		// links before it goes into the body.
		htmlFile = com.melnoto.utils.FileUtils.findImages(htmlFile, images, false, imagesToRemove);
		htmlFile = StringUtils.removeHTMLLinksFromString(htmlFile, false);
		
		LOG.debug("removed htmlFile...");
		
		Iterator<String> imgIter = images.iterator();
		String imgName = "";
		while (imgIter.hasNext()) {

			imgName = imgIter.next();

			if (LOG.isDebugEnabled()) {
				LOG.debug("imgName = " + imgName);
				LOG.debug("OUTPUT_DIR = " + ServerConstants.OUTPUT_DIR);
				LOG.debug("PUBLISH_DIR = " + ServerConstants.PUBLISH_DIR);
			}
			if (imgName.contains("/")) {
				int i = imgName.lastIndexOf("/");
				imgName = imgName.substring(i + 1, imgName.length());
			}
			
			File imageFile = new File(PathUtils.getOutputPath() + imgName);
			// Lookup order for each image is the output directory, then the web app's images
			// directory, then the publish directory; the last candidate is added even when it does
			// not exist.
			if (!imageFile.exists()) {
				imageFile = new File(PathUtils.getRealPath() + ServerConstants.IMAGES_DIR + imgName);
			}
			if (!imageFile.exists()) {
				imageFile = new File(PathUtils.getPublishPath() + imgName);
			}
			
			if (LOG.isDebugEnabled()) {
				LOG.debug("chart.getPath() = " + imageFile.getPath());
			}
			
			mailReport.addImageFile(imageFile);
		}
		
		// The report HTML goes after the user's message text, with four line breaks between them.
		mailReport.appendToMessage("<br><br><br><br>" + htmlFile);
	}
	
	/**
	 * Drops the compose-form fields from a rebuilt URL so that the form does not carry its own
	 * earlier message, recipients, subject and sender.
	 */
	public String removeTheRedundantParametersFromRequestUrl(String requestUrl) {
		if (requestUrl != null && requestUrl.contains("emailMessage")) { 

			// Splits at the first '?' only; a URL with no query is returned unchanged.
			String[] urlParts = requestUrl.split("\\?", 2);
			String paramString = "";
			if(urlParts.length > 1) {
				paramString = urlParts[1];
				String[] arrayOfParams = paramString.split("&");
	
				StringBuilder urlBuilder = new StringBuilder();
				for(String param : arrayOfParams) {
	
					// A match is by substring, so any parameter whose text contains one of these
					// names is dropped, whether it is the name or the value.
					if (param.contains("emailMessage")) {
						continue;
					}
					if (param.contains("selectedRecipients")) {
						continue;
					}
					if (param.contains("emailSubject")) {
						continue;
					}
					if (param.contains("senderEmail")) {
						continue;
					}
					// Fragments without '=' are dropped too; for "/p?a=1&emailMessage=hi&b" the
					// result is "/p?a=1".
					if (param.contains("=")) {
						urlBuilder.append(param).append("&");
					}
				}
					
				// Removes the trailing '&'; if every parameter was dropped the result ends in a
				// bare '?'.
				if (urlBuilder.length() > 0) {
					urlBuilder.deleteCharAt(urlBuilder.length() - 1);
				}
				requestUrl = urlParts[0] + "?" + urlBuilder.toString();
			}
		}
		
		return requestUrl;
	}
	
	
	/**
	 * Returns the "requestUrl" parameter with the other request parameters appended as query
	 * pairs, or null when no requestUrl was sent.
	 */
	public String createRequestUrl(HttpServletRequest request) {
		String requestUrl = request.getParameter("requestUrl");

		if (requestUrl != null) {
			Enumeration<String> paramNames = request.getParameterNames();
			String paramName = "";
			String questionMark = "?";
			// The first appended pair uses '&' if the URL already has a query, else '?'.
			if (requestUrl.indexOf('?') > -1) {
				questionMark = "&";
			}
			
			// These are the control fields of this servlet and the SVG and legend data that are
			// stored separately; the email form fields still pass and are removed later by
			// removeTheRedundantParametersFromRequestUrl.
			List<String> excludedParameters = Arrays.asList(
					"requestUrl",
					"emailState",
					"emailSubject",
					"svg",
					"svgId",
					"legend",
					"legendId");
			
			while (paramNames.hasMoreElements()) {
				paramName = paramNames.nextElement();
				
				if (excludedParameters.contains(paramName)) {
					continue;
				}
				// Each value of a multi-valued parameter becomes its own pair; only values are
				// encoded, so a value "a b" is appended as "a+b".
				for (String value : request.getParameterValues(paramName)) {
					try {
						requestUrl += questionMark + paramName + "=" + URLEncoder.encode(value, "UTF-8");
					} catch (IOException e) {
						// UnsupportedEncodingException is an IOException, and UTF-8 is a charset
						// every JVM must support.
						throw new IllegalStateException(e);
					}
					questionMark = "&";
				}
			}
		}
		
		return requestUrl;
	}
	
	private static boolean isInsideOutputPath(String repLoc) throws IOException {
		String outputPath = PathUtils.getOutputPath();
		File base = new File(outputPath).getCanonicalFile();
		// Canonical paths resolve ".." and symbolic links before the check, so "../x.html" that
		// leaves the output directory is rejected.
		File target = new File(outputPath + repLoc).getCanonicalFile();
		// Path.startsWith compares whole name elements, so "/out2/a" is not counted as inside
		// "/out".
		return target.toPath().startsWith(base.toPath());
	}
	
	/**
	 * Joins the addresses with commas and no spaces; a null or empty array gives an empty builder.
	 */
	public StringBuilder makeAddressDestination(String[] recipientsArray) {
		StringBuilder addressDestination = new StringBuilder();
		
		if (LOG.isDebugEnabled()) {
			LOG.debug("recipientsArray = " + Arrays.toString(recipientsArray));
		}
		
		for (int i = 0; recipientsArray != null && i < recipientsArray.length; i++) {
			addressDestination.append(recipientsArray[i]);
			if (i != recipientsArray.length - 1) {
				addressDestination.append(",");
			}
		}
		
		if (LOG.isDebugEnabled()) {
			LOG.debug("toAddressStr = " + addressDestination);
		}

		return addressDestination;
	}
	
	/**
	 * Shows the email form or creates an EmailReport object and sends it.
	 * 
	 * @param request		contains information specified by the user
	 * @param response
	 * 
	 * Modifies:
	 *	- outputpath + emailFileName 
	 *		--(report file is modified; unmodified file is also saved)
	 */
	@Override
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		User user = (User) RequestUtils.getSessionAttribute(request, "sessionCurrentUser");
		String emailState = request.getParameter("emailState");
		String emailAction = request.getParameter("emailAction");
		
		// store the svg, if necessary
		SvgDepositoryUtils.storeSvg(request);
		LegendDepositoryUtils.storeJson(request);
		
		String requestUrl = createRequestUrl(request);
		
		// States other than these two forward nothing here; only the SVG and legend storage above
		// takes effect.
		if (emailState != null && emailState.equals("showEmailPage")) {
			// show email form
			String repLoc = request.getParameter("reportLocation");
			request.setAttribute("reportLocation", repLoc);
			
			// Sender's address
			List<String> senderList = NotificationsMetaData.getSubscribersForUser(user.getUserId());
			request.setAttribute("senderEmailList", senderList);
			
			String subject = request.getParameter("emailSubject");
			if (subject == null || subject.equals("")) {
				subject = "Real Time Performance";
			}
			// The literal text "null" is never put in as a subject.
			if (!subject.equals("null")) {
				request.setAttribute("emailSubject", subject);
			}
			
			// List of recipients of email and list of available recipients
			createAndFillRecipientsLists(request, user, null, "showEmailPage");
			
			// parameters that were passed to the servlet when generating the current page
			requestUrl = removeTheRedundantParametersFromRequestUrl(requestUrl);
			// The form receives this cleaned URL so a later submit can rebuild the page it was
			// started from.
			request.setAttribute("requestUrl", requestUrl);
			
			String url = "/jsp/EmailReport.jsp";
			if ("emailPage".equals(emailAction)) {
				url = "/jsp/EmailPage.jsp";
			}
			
			forwardToCurrentUrl(request, response, url);
		} else if (emailState != null && emailState.equals("sendEmail")) {
			// Selected recipients
			String[] recipientsArray = request.getParameterValues("selectedRecipients");
			// With no recipients selected the address string is empty, yet the message is still
			// built and sent.
			StringBuilder addressDestination = makeAddressDestination(recipientsArray);
			
			String sender = request.getParameter("senderEmail");
			String subject = request.getParameter("emailSubject");
			String message = request.getParameter("emailMessage");
			
			EmailReport mailReport = new EmailReport(addressDestination.toString(), sender, subject, message, new ArrayList<File>());

			boolean successfulSending = false;
			String repLoc = request.getParameter("reportLocation");
			request.setAttribute("reportLocation", repLoc);
			// a page (its requestUrl, a full URL or a path, and no reportLocation) mails itself when requested with captureFile=true and the addresses
			String page = request.getParameter("requestUrl");
			// With no report location but a page URL, sending is delegated: the page is forwarded
			// to with captureFile=true and the addresses, and nothing is mailed here.
			if ((repLoc == null || repLoc.length() == 0) && page != null) {
				// An encoded "%26" is turned back into '&' so that the page's own query is split
				// into its parameters again.
				page = page.replace("%26", "&");
				page = (page.startsWith("/") ? page : new URL(page).getFile()).substring(request.getContextPath().length());
				// Pages inside WEB-INF are refused with FileNotFoundException, the same as a
				// missing report.
				if (PathUtils.isInsideWebInf(page)) {
					throw new FileNotFoundException(page);
				}
				// String.valueOf turns a missing sender into the text "null" rather than failing
				// the encode.
				forwardToCurrentUrl(request, response, page + (page.contains("?") ? "&" : "?") + "captureFile=true&toAddress="
						+ URLEncoder.encode(addressDestination.toString(), "UTF-8") + "&fromAddress=" + URLEncoder.encode(String.valueOf(sender), "UTF-8"));
				return;
			}
			// Any report location that resolves outside the output directory is refused before a
			// file is read.
			if (!isInsideOutputPath(repLoc)) {
				throw new FileNotFoundException(repLoc);
			}
			
			// to embed images in the corpus of the message; the images are not added as attachments
			String attachmentType = request.getParameter("attachmentType");
			if (attachmentType != null) {
				// The report location is relative to the output directory.
				String emailFileName = PathUtils.getOutputPath() + repLoc;
				StringBuffer sb;
				// The report is read with the platform default charset, while the attachment path
				// writes its copy as UTF-8.
				try (FileInputStream reportStream = new FileInputStream(emailFileName)) {
					sb = new StringBuffer(IOUtils.toString(reportStream));
				}
				
				String embedReport = request.getParameter("embedReport");
				if (LOG.isDebugEnabled()) {
					LOG.debug("embedReport = " + embedReport);
				}
				
				// Only the exact value "true" embeds the report in the body; any other value
				// attaches it with its images.
				if ("true".equals(embedReport)) {
					addImagesToMessageBody(mailReport, sb);
				} else {
					addImagesToMessageAsAttachments(repLoc, mailReport, emailFileName, sb);
				}
			} else {
				// With no attachment type the report file is attached as it is, without image
				// handling.
				mailReport.addReportFile(repLoc);
			}
			
			// The output path is passed with the report so sendMail can resolve the relative
			// report file names.
			successfulSending = EmailReportMetaData.sendMail(mailReport, PathUtils.getOutputPath());
			
			if (successfulSending) {
				request.setAttribute("emailSent", "emailSentSuccess");
			} else {
				request.setAttribute("emailSent", "emailNotSent");
				
				// list of senders
				List<String> senderList = NotificationsMetaData.getSubscribersForUser(user.getUserId());
				request.setAttribute("senderEmailList", senderList);
				
				// List of recipients of email and list of available recipients
				createAndFillRecipientsLists(request, user, recipientsArray, "sendEmail");
				// Puts back the sender, subject and message so the form shown again keeps what the
				// user typed.
				request.setAttribute("senderEmail", sender);
				request.setAttribute("emailSubject", subject);
				request.setAttribute("emailMessage", message);
			}
			
			String url = "/jsp/EmailReport.jsp";
			
			forwardToCurrentUrl(request, response, url);
		}
	}
}
