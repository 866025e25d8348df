/*
 * Runs the email-report flow in two emailState states, and both forward to EmailReport.jsp.
 * showEmailPage loads the user's sender addresses, the recipient lists, the subject and the
 * trimmed request URL. sendEmail builds an EmailReport from the submitted recipients, sender,
 * subject and message, adds the report from the output path as a file or with its images, and
 * sends it. SVG and legend data are stored before either state. A failed send puts the form values
 * back for redisplay.
 */
package com.melnoto.servlets;

import com.melnoto.domain.EmailReport;
import com.melnoto.domain.EmailReportMetaData;
import com.melnoto.domain.NotificationsMetaData;
import com.melnoto.profiler.web.support.LegendDepositoryUtils;
import com.melnoto.profiler.web.support.SvgDepositoryUtils;
import com.melnoto.security.User;
import com.melnoto.servlets.email.EmailHandlerServlet;
import com.melnoto.utils.PathUtils;
import com.melnoto.utils.webutils.RequestUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EmailReportServlet extends EmailHandlerServlet {

    private static final Log LOG = LogFactory.getLog("profiler");


	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		User user = (User)RequestUtils.getSessionAttribute(request, "sessionCurrentUser");
		String emailState = request.getParameter("emailState");

		// Called before the state check, so it also runs when emailState is missing or
		// unrecognised.
		SvgDepositoryUtils.storeSvg(request);
		LegendDepositoryUtils.storeJson(request);
		
		String requestUrl = createRequestUrl(request);
		
		if (emailState != null && emailState.equals("showEmailPage")) {
			String repLoc = request.getParameter("reportLocation");
			request.setAttribute("reportLocation", repLoc);
			List<String> senderList = NotificationsMetaData.getSubscribersForUser(user.getUserId());
			request.setAttribute("senderEmailList", senderList);
			String subject = request.getParameter("emailSubject");
			// A subject that is the literal text "null" is skipped.
			if(subject != null && !subject.equals("null")){
				request.setAttribute("emailSubject", subject);
			}
			createAndFillRecipientsLists(request, user, null, "showEmailPage");
			
			requestUrl = removeTheRedundantParametersFromRequestUrl(requestUrl);
		    
		    request.setAttribute("requestUrl", requestUrl);

			String url="/jsp/EmailReport.jsp";
			forwardToCurrentUrl(request, response, url);
		}else if(emailState != null && emailState.equals("sendEmail")){
			String[] recipientsArray = request.getParameterValues("selectedRecipients");
			StringBuilder addressDestination = makeAddressDestination(recipientsArray);
			String sender = request.getParameter("senderEmail");
			String subject = request.getParameter("emailSubject");
			String message = request.getParameter("emailMessage");
			EmailReport mailReport = new EmailReport(addressDestination.toString(), sender, subject, message, new ArrayList<String>());
			String repLoc = request.getParameter("reportLocation");
			request.setAttribute("reportLocation", repLoc);
			// A location that resolves outside the output folder throws here, before any file is
			// opened or mail is sent.
			if (repLoc != null) {
				checkReportLocation(PathUtils.getOutputPath(), repLoc);
			}
			String attachmentType = request.getParameter("attachmentType");
			// Any non-null attachmentType, whatever its value, loads the report text so its images
			// can be handled; otherwise only the location is recorded on the report.
			if ((attachmentType != null)) {
				String emailFileName = PathUtils.getOutputPath() + repLoc;
				StringBuffer sb;
				try (FileInputStream reportStream = new FileInputStream(emailFileName)) {
					sb = new StringBuffer(IOUtils.toString(reportStream));
				}
				String embedReport = request.getParameter("embedReport");
				if (LOG.isDebugEnabled()) {
					LOG.debug("embedReport = " + embedReport);
				}
				// Only the exact string "true" embeds the images inline; anything else attaches
				// them as files.
				if ("true".equals(embedReport)) {
					addImagesToMessageBody(mailReport, sb);
				}
				else {
					addImagesToMessageAsAttachments(repLoc, mailReport, emailFileName, sb);
				}

			}
			else {
				mailReport.addReportFile(repLoc);
			}
			boolean successfulSending = EmailReportMetaData.sendMail(mailReport, PathUtils.getOutputPath());
			if(successfulSending){
				request.setAttribute("emailSent", "emailSentSuccess");
			}else{
				// On failure, the sender and recipient lists are rebuilt and the typed values are
				// restored, with the submitted recipients passed in so they stay chosen.
				request.setAttribute("emailSent", "emailNotSent");
				List senderList = NotificationsMetaData.getSubscribersForUser(user.getUserId());
				request.setAttribute("senderEmailList", senderList);
				createAndFillRecipientsLists(request, user, recipientsArray, "sendEmail");
				request.setAttribute("senderEmail",sender);
				request.setAttribute("emailSubject", subject);
				request.setAttribute("emailMessage", message);
			}
			
			String url="/jsp/EmailReport.jsp";
			forwardToCurrentUrl(request, response, url);
		}
	}

	/**
	 * getCanonicalFile resolves .. segments and links. Example: base /srv/out and location
	 * ../x.html become /srv/x.html, which fails the element-wise startsWith check and raises an
	 * IOException naming the location.
	 */
	private static void checkReportLocation(String outputPath, String reportLocation) throws IOException {
		File base = new File(outputPath).getCanonicalFile();
		File report = new File(outputPath + reportLocation).getCanonicalFile();
		if (!report.toPath().startsWith(base.toPath())) {
			throw new IOException("Report location is outside the output folder: " + reportLocation);
		}
	}
}
