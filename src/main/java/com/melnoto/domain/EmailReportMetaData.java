/*
 * Builds and sends HTML emails through MailSender, attaching generated report files and the images
 * that go with them. Each sendMail variant builds a MimeMessage with a "related" multipart whose
 * first part is the HTML body, then appends the other parts. For each report, the report variants
 * attach a "TEMP" copy with its links stripped, then look for numbered bar charts, a pie chart and
 * spacer images named after the report. The variant that takes a ReportSchedule also copies
 * missing images into a per-schedule attachments folder and, when the schedule's publish value is
 * 2, zips that folder with createZip and attaches the zip.
 */
package com.melnoto.domain;

import com.melnoto.dataaccess.DbNames;
import com.melnoto.domain.reportScheduling.ReportSchedule;
import com.melnoto.utils.MailSender;
import com.melnoto.utils.PathUtils;
import com.melnoto.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EmailReportMetaData implements DbNames 
{

	private static final Log LOG = LogFactory.getLog("profiler");
	
	/**
	 * Reads the whole report into a string and strips its HTML links with StringUtils, also images
	 * when removeImages is true. It writes the result next to the report with "TEMP" appended to
	 * the name. A missing input throws, which the callers' catch turns into a false result. A
	 * write failure is only logged, and the File object is returned either way.
	 */
	private static File copyHtmlFileWithoutLinks(File file, boolean removeImages, String outputPath) throws Exception
	{
		if (!file.exists())
		{
			throw new Exception(file.getName() + " does not exist!");
		}
		
		String content = FileUtils.readFileToString(file);
		
		content = StringUtils.removeHTMLLinksFromString(content, removeImages);
		
		// outputPath is concatenated directly, so it needs a trailing separator: "/out/" with
		// "sales_1.html" gives "/out/sales_1.htmlTEMP".
		File outputFile = new File(outputPath + file.getName() + "TEMP");
		try 
		{
			FileUtils.writeStringToFile(outputFile, content);
		} 
		catch (IOException e) 
		{
			LOG.error(e.getMessage(), e);
		} 
		return outputFile;
	}
	
	/**
	 * This method sends out an email
	 * @param  emailReport - details of the report to send
	 * @param outputPath - folder where the report files are generated
	 * @return - status
	 */
	public static boolean sendMail(EmailReport emailReport, String outputPath)
	{
		// Stays false unless every step through send completes; any exception is logged and the
		// method returns false instead of throwing.
		boolean success = false;
		
		try
		{
			MailSender smtpServer = new MailSender();
			
			MimeMessage message = smtpServer.createMimeMessage();
			message.setFrom(new InternetAddress(emailReport.getSender()));
	
			// Non-strict parsing of a comma-separated address string yields one InternetAddress
			// per recipient.
			InternetAddress[] addresses = InternetAddress.parse(emailReport.getToAddress(), false);
			
			message.setRecipients(Message.RecipientType.TO, addresses);
		
			message.setSubject(emailReport.getSubject());
			
	
			BodyPart messageBodyPart = new MimeBodyPart();
			messageBodyPart.setContent(emailReport.getMessage(), "text/html");
			
			
			// The "related" subtype lets the HTML body, added first as the root part, refer to
			// later parts by Content-ID.
			MimeMultipart multipart = new MimeMultipart("related");
	
			multipart.addBodyPart(messageBodyPart);
			
			
			
			List<String> reportNames = emailReport.getReportFiles();
			
			// If getReportFiles returns null the loop throws, and the outer catch turns that into
			// false.
			for (String reportName : reportNames)
			{
				//attach alert report
				File rptFile = new File(outputPath + reportName);
				
				File tempFile = copyHtmlFileWithoutLinks(rptFile, true, outputPath);
				
				messageBodyPart = new MimeBodyPart();
				DataSource fds = new FileDataSource(tempFile);
				messageBodyPart.setDataHandler(new DataHandler(fds));
				
				// The attachment name drops the text from the last underscore but keeps the
				// extension: "sales_42.html" becomes "sales.html". A name with no underscore makes
				// lastIndexOf return -1, substring throws, and the mail is not sent.
				String fileName = reportName;
				int firstHalfIndex = fileName.lastIndexOf("_");
				String firstHalf = fileName.substring(0, firstHalfIndex);
				int fileIndex = fileName.lastIndexOf(".");
				String fileIndexValue = fileName.substring(fileIndex, fileName.length());
				messageBodyPart.setFileName(firstHalf.concat(fileIndexValue));
				multipart.addBodyPart(messageBodyPart);
				
				//attach related image (bar chart)
				reportName = reportName.substring(0, reportName.lastIndexOf('.'));
				
				// Charts are probed from number 1 upward and the loop stops at the first missing
				// number, so with "_chart_1" and "_chart_3" but no "_chart_2" only the first is
				// attached.
				boolean hasChart = true;
				int chartCounter = 1;
				
				while(hasChart)
				{
					File chart = new File(outputPath + reportName + "_chart_" + (chartCounter++) + ".png");
					if (chart.exists())
					{
						messageBodyPart = new MimeBodyPart();
						DataSource cds = new FileDataSource(chart);
						messageBodyPart.setDataHandler(new DataHandler(cds));
						messageBodyPart.setFileName(chart.getName());
						messageBodyPart.setHeader("Content-ID", "<" + chart.getName() + ">");
						messageBodyPart.setHeader("Content-Type", "image/png");
						multipart.addBodyPart(messageBodyPart);
					}
					else
					{
						hasChart = false;
					}
				}
				
				//attach related image (pie chart)
				File piechart = new File(outputPath + reportName + "_piechart.png");
				// The spacer images are only looked for when the pie chart exists.
				if (piechart.exists())
				{
					messageBodyPart = new MimeBodyPart();
					DataSource cds = new FileDataSource(piechart);
					messageBodyPart.setDataHandler(new DataHandler(cds));
					messageBodyPart.setFileName(piechart.getName());
					messageBodyPart.setHeader("Content-Type", "image/png");
					multipart.addBodyPart(messageBodyPart);
					
					File orangeSpacer = new File(outputPath + reportName + "_spacer_orange.gif");
					if (orangeSpacer.exists())
					{
						messageBodyPart = new MimeBodyPart();
						DataSource cds1 = new FileDataSource(orangeSpacer);
						messageBodyPart.setDataHandler(new DataHandler(cds1));
						messageBodyPart.setFileName(orangeSpacer.getName());
						multipart.addBodyPart(messageBodyPart);
					}
					
					File greenSpacer = new File(outputPath + reportName + "_spacer_green.gif");
					if (greenSpacer.exists())
					{
						messageBodyPart = new MimeBodyPart();
						DataSource cds1 = new FileDataSource(greenSpacer);
						messageBodyPart.setDataHandler(new DataHandler(cds1));
						messageBodyPart.setFileName(greenSpacer.getName());
						multipart.addBodyPart(messageBodyPart);
					}
				}
			}
			
			// In this variant, extra images whose file does not exist are skipped without a log
			// entry.
			List<File> images = emailReport.getImagefiles();
			if(images != null && images.size() > 0)
			{
				for(Iterator<File> imgIter = images.iterator(); imgIter.hasNext(); )
				{
					File chart = imgIter.next();
					if (chart.exists())
					{
						messageBodyPart = new MimeBodyPart();
						messageBodyPart.setDataHandler(new DataHandler(new FileDataSource(chart)));
						// The image subtype is the file name's extension after the last dot, so
						// "bar.png" gives "image/png".
						String contentType = chart.getName().substring(chart.getName().lastIndexOf('.') + 1);
						messageBodyPart.setFileName(chart.getName());
						messageBodyPart.setHeader("Content-Type", "image/" + contentType);
						multipart.addBodyPart(messageBodyPart);
					}
				}
			}
			
			// The multipart is set as the content only after all parts are added, and the sent
			// date is stamped just before sending.
			message.setContent(multipart);
			message.setSentDate(new Date());
			
			smtpServer.send(message);
			
			
			success = true;
		}
		catch (Exception e)
		{
			LOG.error(e.getMessage(), e);
		}
		
		return success;
	}
	
	/**
	 * Copies a file in 1024-byte chunks. Errors, including a missing source or destination folder,
	 * are only logged, so callers cannot tell whether the copy happened.
	 */
	private static void copyFile(String source, String destination)
	{
		   InputStream in = null;
		    OutputStream out = null;
		 
		    try {
		    	
		    	File f1 = new File(source);
		    	
		    	File f2 = new File(destination);
		 
		        in = new FileInputStream(f1);
		        out = new FileOutputStream(f2);
		 
		        byte[] buf = new byte[1024];
		        int len;
		        while ((len = in.read(buf)) > 0) {
		            out.write(buf, 0, len);
		        }
		    }
		    catch (FileNotFoundException ex) 
		    {
		        LOG.error(" Exception : copyFile : File Not Found ",ex);
		    } 
		    catch (IOException e) 
		    {
		        LOG.error(" Exception : copyFile : IO Exception ",e);
		    } 
		    finally
		    {
		        // Each stream is closed in its own try, so a failure closing the input still lets
		        // the output be closed.
		        if (in != null)
		        {
		            try
		            {
		            	in.close();
		            }
		            catch (IOException e) 
		            {
						LOG.error(" Exception : copyFile : IO Exception ",e);
					}
		        }
		        if (out != null)
		        {
		            try
		            {
		            	out.close();
		            }
		            catch (IOException e) 
		            {
						LOG.error(" Exception : copyFile : IO Exception ",e);
					}
		        }
		 
		    }
	}
	
	/**
	 * Zips the files of the attachments folder into a zip named after the folder.
	 * @param attachmentsPath - folder holding the files to zip
	 * @param outputPath - folder where the zip is written
	 */
	public static void createZip(String attachmentsPath, String outputPath) 
	{
		try
		{
			String attachments = attachmentsPath;
			  
		    File inFolder=new File(attachments);
		    // The zip is named after the last path segment: "/out/attachments_7" gives
		    // "attachments_7.zip" inside outputPath.
		    String zipName = attachments.substring(attachments.lastIndexOf(File.separator)+1);
		    String[] files = inFolder.list();
		    // list() returns null for a missing folder, and files.length then throws; the outer
		    // catch logs it and no zip is made. An empty folder also produces no zip.
		    if(files.length>0)
		    {
		    	File outFolder=new File(outputPath +File.separator+ zipName+".zip");
		    	ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outFolder)));
		     
		    	BufferedInputStream in = null;
		    	byte[] data = new byte[1000];
		     
		    	try
		    	{
		    		// Every listed name becomes a top-level entry. A name that cannot be opened as
		    		// a file is logged, and the loop goes on to the next one.
		    		for (int i=0; i< files.length; i++)
		    		{
		    			try
		    			{
		    				in = new BufferedInputStream(new FileInputStream
		    				(inFolder.getPath() + "/" + files[i]), 1000);
		                	out.putNextEntry(new ZipEntry(files[i]));
		                	int count;
		                	while ((count = in.read(data, 0, 1000)) != -1) 
		                	{
		                		out.write(data, 0, count);
		                	}
		                	
		    			}
		    			catch (IOException ex)
		    			{
		    				LOG.error(" Exception : createZip : ", ex);
		    			}
		    			finally
		    			{
		    				// The entry is closed even after a failed read so the next
		    				// putNextEntry starts clean. in is reset to null so a stream from an
		    				// earlier pass is not closed again.
		    				out.closeEntry();
		    				if (in != null)
		    				{
		    					in.close();
		    					in = null;
		    				}
		    			}
		    		}
		    	}
		    	finally
		    	{
		    		// Flushing and closing in the outer finally writes the zip's central directory
		    		// even if a step outside the inner catch throws.
		    		out.flush();
		    		out.close();
		    	}	
		    }
		}
		catch(Exception e)
		{
			LOG.error(" Exception : createZip : ", e);
		}
	}

	/**
	 * Unlike the report variants, this one lets MessagingException reach the caller instead of
	 * logging it and returning a status.
	 */
	public static void sendMail(Email email) throws MessagingException {

			
			MailSender smtpServer = new MailSender();
			
			MimeMessage message = smtpServer.createMimeMessage();
			message.setFrom(new InternetAddress(email.getFromAddress()));

			
			String toAddress = email.getToAddress();
			InternetAddress[] addresses = InternetAddress.parse(toAddress, false);
			
			message.setRecipients(Message.RecipientType.TO, addresses);
		
			message.setSubject(email.getSubject());
			
	
			BodyPart messageBodyPart = new MimeBodyPart();
			String messageBody = email.getMessage();
			messageBodyPart.setContent(messageBody, "text/html");
			
			
			MimeMultipart multipart = new MimeMultipart("related");
	
			multipart.addBodyPart(messageBodyPart);
			
			
			List attachments = email.getAttachments();
			// The counter only advances for files that exist, so the attached images get
			// "<image1>", "<image2>" and so on without gaps, matching their order in the list.
			int attachmentIdx = 1;
			for(Iterator iter = attachments.iterator(); iter.hasNext();) {
				
				// A part is created for every list element but only added to the message when the
				// file exists. No file name is set on these parts.
				messageBodyPart = new MimeBodyPart();
				File attachment = (File)iter.next();
				if (attachment.exists())
				{
					DataSource fds = new FileDataSource(attachment);
					messageBodyPart.setDataHandler(new DataHandler(fds));
					String contentType = attachment.getName().substring(attachment.getName().lastIndexOf('.') + 1);
					messageBodyPart.setHeader("Content-ID", "<image" + attachmentIdx++  + ">");
					messageBodyPart.setHeader("Content-Type", "image/" + contentType);
					multipart.addBodyPart(messageBodyPart);
				}
				
			}
			message.setContent(multipart);
			message.setSentDate(new Date());
		
			smtpServer.send(message);
			

	}
			
	/**
	 * Same flow as sendMail(EmailReport, String), plus the per-schedule attachments folder and the
	 * optional zip.
	 */
	public static boolean sendMail(EmailReport emailReport, String outputPath,ReportSchedule reportSchedule)
	{
		     boolean success = false;
		     // Read before the try, so a null reportSchedule throws out of the method instead of
		     // returning false.
		     int reportType=reportSchedule.getPublish();
			
			try
			{
				MailSender smtpServer = new MailSender();
				
				MimeMessage message = smtpServer.createMimeMessage();
				message.setFrom(new InternetAddress(emailReport.getSender()));
		
				InternetAddress[] addresses = InternetAddress.parse(emailReport.getToAddress(), false);
				
				message.setRecipients(Message.RecipientType.TO, addresses);
			
				message.setSubject(emailReport.getSubject());
				
		
				BodyPart messageBodyPart = new MimeBodyPart();
				messageBodyPart.setContent(emailReport.getMessage(), "text/html");
				
				MimeMultipart multipart = new MimeMultipart("related");
		
				multipart.addBodyPart(messageBodyPart);	
				
				List<String> reportNames = emailReport.getReportFiles();
				Iterator<String> iter = reportNames.iterator();
				// For "/out/" and schedule id 7 this gives "/out/attachments_7"; missing images
				// are staged there and it is the folder zipped below.
				String attachmentsPath=outputPath+"attachments"+"_"+reportSchedule.getScheduleId();
				while(iter.hasNext())
				{
					String reportName=iter.next();
						
						//attach alert report
						File rptFile = new File(outputPath + reportName);
						File tempFile = copyHtmlFileWithoutLinks(rptFile, true, outputPath);
						messageBodyPart = new MimeBodyPart();
						DataSource fds = new FileDataSource(tempFile);
						messageBodyPart.setDataHandler(new DataHandler(fds));
						
					
						String fileName = reportName;
						int firstHalfIndex = fileName.lastIndexOf("_");
						String firstHalf = fileName.substring(0, firstHalfIndex);
						int fileIndex = fileName.lastIndexOf(".");
						String fileIndexValue = fileName.substring(fileIndex, fileName.length());
						messageBodyPart.setFileName(firstHalf.concat(fileIndexValue));
						multipart.addBodyPart(messageBodyPart);
						
					
						
						//attach related image (bar chart)
						reportName = reportName.substring(0, reportName.lastIndexOf('.'));
						
						boolean hasChart = true;
						int chartCounter = 1;
						
						while(hasChart)
						{
							File chart = new File(outputPath + reportName + "_chart_" + (chartCounter++) + ".png");
							if (chart.exists())
							{
								messageBodyPart = new MimeBodyPart();
								DataSource cds = new FileDataSource(chart);
								messageBodyPart.setDataHandler(new DataHandler(cds));
								messageBodyPart.setFileName(chart.getName());
								messageBodyPart.setHeader("Content-ID", "<" + chart.getName() + ">");
								messageBodyPart.setHeader("Content-Type", "image/png");
								multipart.addBodyPart(messageBodyPart);
							}
							else
							{
								hasChart = false;
							}
						}
						
						//attach related image (pie chart)
						File piechart = new File(outputPath + reportName + "_piechart.png");
						if (piechart.exists())
						{
							messageBodyPart = new MimeBodyPart();
							DataSource cds = new FileDataSource(piechart);
							messageBodyPart.setDataHandler(new DataHandler(cds));
							messageBodyPart.setFileName(piechart.getName());
							messageBodyPart.setHeader("Content-Type", "image/png");
							multipart.addBodyPart(messageBodyPart);
							
							File orangeSpacer = new File(outputPath + reportName + "_spacer_orange.gif");
							if (orangeSpacer.exists())
							{
								messageBodyPart = new MimeBodyPart();
								DataSource cds1 = new FileDataSource(orangeSpacer);
								messageBodyPart.setDataHandler(new DataHandler(cds1));
								messageBodyPart.setFileName(orangeSpacer.getName());
								multipart.addBodyPart(messageBodyPart);
							}
							
							File greenSpacer = new File(outputPath + reportName + "_spacer_green.gif");
							if (greenSpacer.exists())
							{
								messageBodyPart = new MimeBodyPart();
								DataSource cds1 = new FileDataSource(greenSpacer);
								messageBodyPart.setDataHandler(new DataHandler(cds1));
								messageBodyPart.setFileName(greenSpacer.getName());
								multipart.addBodyPart(messageBodyPart);
							}
						}
						
						
				}
				List<File> images = emailReport.getImagefiles();
				if(images != null && images.size() > 0)
				{
					for(Iterator<File> imgIter = images.iterator(); imgIter.hasNext(); )
					{
						File chart = imgIter.next();
						if (chart.exists())
						{
							messageBodyPart = new MimeBodyPart();
							messageBodyPart.setDataHandler(new DataHandler(new FileDataSource(chart)));
							String contentType = chart.getName().substring(chart.getName().lastIndexOf('.') + 1);
							messageBodyPart.setFileName(chart.getName());
							messageBodyPart.setHeader("Content-Type", "image/" + contentType);
							multipart.addBodyPart(messageBodyPart);
						}
						else
						{
							// fall back to the application's image folder and stage the image for the zip
							String imagePath = PathUtils.getRealPath() + "images" + File.separator;
							String imageName=chart.getName();
							// The staged image is not attached to the message itself; it reaches
							// the recipient only inside the zip when publish is 2.
							copyFile(imagePath + imageName, attachmentsPath+File.separator+imageName);	
						}
					}
				}
				// Only a publish value of 2 adds the zip; other values send just the report, chart
				// and image parts.
				if(reportType==2)
				{	
				createZip(attachmentsPath,outputPath);
				// This path matches createZip's output because the zip is named after the last
				// segment of attachmentsPath: "/out/attachments_7" gives "/out/attachments_7.zip".
				File file=new File(attachmentsPath +".zip");
					 if (file.exists())
					    {
							messageBodyPart = new MimeBodyPart();
							DataSource source = new FileDataSource(file);
							messageBodyPart.setDataHandler( new DataHandler(source));
							// The attachment name uses the schedule id, so recipients see
							// "attachments_7.zip" for schedule 7.
							messageBodyPart.setFileName("attachments_"+reportSchedule.getScheduleId()+".zip");
							multipart.addBodyPart(messageBodyPart);
						}	
				}
				
				message.setContent(multipart);
				message.setSentDate(new Date());
				
				smtpServer.send(message);
				
				
				success = true;
			}
			catch (Exception e)
			{
				LOG.error(e.getMessage(), e);
			}
			
			return success;
		}
		
}
