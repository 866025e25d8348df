/*
 * Handles the form for adding a new script or editing the details of an existing one.
 * formBackingObject fills a ScriptUploadCommand either from the stored record named by scriptId or
 * with blank values, and copies the duplicate and errorMessage parameters that onSubmit's own
 * error redirects send back. onSubmit requires a multipart request and a .bat or .sh file name; an
 * existing record is only updated, while for a new one each uploaded part is written to the upload
 * directory, recorded through ScriptManager and then processed, with the record removed again if
 * processing fails. Every outcome other than a non-multipart request ends in a redirect.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.profiler.domain.SysScripts;
import com.melnoto.profiler.managers.ModuleManager;
import com.melnoto.profiler.managers.ScriptManager;
import com.melnoto.profiler.web.command.ScriptUploadCommand;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.DuplicateException;
import com.melnoto.utils.MultiPartFileUtils;
import com.melnoto.utils.PathUtils;
import com.melnoto.utils.UploadException;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.FileCopyUtils;
import org.springframework.validation.BindException;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class ScriptUploadController extends SimpleFormController implements
		ServerConstants {

private static final Log LOG = LogFactory.getLog("profiler");
	
	private ScriptManager scriptManager;
	private ModuleManager moduleManager;
	
	public ScriptManager getScriptManager() {
		return scriptManager;
	}

	public void setScriptManager(ScriptManager scriptManager) {
		this.scriptManager = scriptManager;
	}
	
	public ModuleManager getModuleManager() {
		return moduleManager;
	}

	public void setModuleManager(ModuleManager moduleManager) {
		this.moduleManager = moduleManager;
	}

	@Override
	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {
		
		if(LOG.isInfoEnabled()){
			LOG.info("Inside ScriptUploadController::formBackingObject");
		}
		
		ScriptUploadCommand scriptCmd = new ScriptUploadCommand();
		
		SysScripts scriptelement = new SysScripts();
		
		if(request.getParameter("duplicate") != null){
			scriptCmd.setDuplicate(request.getParameter("duplicate"));
		}
		
		if(request.getParameter("errorMessage") != null){
			scriptCmd.setErrorMessage(request.getParameter("errorMessage"));
		}
		
		// The literal string null is treated as absent because the DuplicateException redirect
		// below builds scriptId by concatenating getScriptId(), which gives the text null for a
		// record without an id.
		if(request.getParameter("scriptId") != null && !request.getParameter("scriptId").equalsIgnoreCase("null")){
			// Load the existing script into the form object.
			int scriptId = Integer.parseInt(request.getParameter("scriptId"));			
			scriptelement = scriptManager.getScriptElement(scriptId);			
		
		}else{
			
			// Set the initial values of script 
			scriptelement.setDescription("");
			// Blank strings and user id 0 give a new script empty form fields.
			scriptelement.setFileName("");
			scriptelement.setScriptName("");
			scriptelement.setUserId(0);			
		}		
		
		// Set the current script element to the fileupload to be populated
		scriptCmd.setScriptelement(scriptelement);
		
		return scriptCmd;
	}
	
	@Override
	protected ModelAndView onSubmit(HttpServletRequest request,
			HttpServletResponse response, Object command, BindException errors)
			throws SQLException, UploadException, FileUploadException,
			IOException {
		
		if(LOG.isInfoEnabled()){
			LOG.info("Inside ScriptUploadController::onSubmit");
		}
		
		// Without a multipart request there are no file parts to read, so the client gets status
		// 400 and no view is rendered.
		if (!(request instanceof MultipartHttpServletRequest)) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST,
					"Expected multipart request");
			LOG.error("Not a multipart request");			
			return null;
		}
		
		ScriptUploadCommand scriptCmd = (ScriptUploadCommand) command;
		
		SysScripts scriptelement = scriptCmd.getScriptelement();

		// The file name bound from the form decides acceptance and is compared lower-cased, e.g.
		// RUN.SH passes while run.txt redirects back; String.valueOf turns a null script name or
		// description into the text null before it is URL-encoded.
		String scriptFileName = scriptelement.getFileName();
		// Only .bat and .sh scripts are accepted.
		if(!scriptFileName.toLowerCase().endsWith(".bat") && 
			!scriptFileName.toLowerCase().endsWith(".sh")){
			LOG.error("Selected Script is Invalid, Select a new file of .bat or .sh file extensions");			
			
			return new ModelAndView(new RedirectView("ScriptUpload.do?errorMessage=Selected Script is Invalid," +
					" Select a new file of .bat or .sh file extensions&scriptName=" + URLEncoder.encode(String.valueOf(scriptelement.getScriptName()), "UTF-8") + 
					"&description=" + URLEncoder.encode(String.valueOf(scriptelement.getDescription()), "UTF-8"))) ;
		}
		
		// A name containing a slash or backslash skips all processing and falls through to the
		// success redirect.
		if (scriptFileName != null && !scriptFileName.contains("\\") && !scriptFileName.contains("/")) {
			
			try{
				// If a call contains an Id then it is an edit of an existing script
				if(scriptelement.getScriptId() != null){
					// An edit updates only the stored record; no uploaded file is read on this
					// path.
					scriptManager.editScriptElement(scriptelement);
				}else{					
									
					// Specify the upload directory
					String uploadDir = PathUtils.getRealPath() + "upload";
					
					// This is for multi part request
					Iterator iter = ((MultipartHttpServletRequest)request).getFileNames(); 
				       
					// Each file part of the multipart request is handled in turn with the same
					// scriptelement, which takes the stored file name of each part as it goes.
					while (iter.hasNext()) { 
						String szUploadFile = null; 
						String uploadedFileName = null;
						String fileName = (String)iter.next(); 
						MultipartFile file =
								((MultipartHttpServletRequest)request).getFile(fileName); 						
						
						uploadedFileName = moduleManager.getUploadedFileName(file.getOriginalFilename());												
						
						// Check the existence of file directory if not exists create it	
						File dirPath = new File(uploadDir);
						if(!dirPath.exists()){
							dirPath.mkdirs();
						}
						
						// Write the uploaded file under its original name
						String originalName = file.getOriginalFilename();
						// The original name of the part is checked again for a .bat or .sh ending,
						// since it can differ from the name bound from the form.
						if(originalName == null || (!originalName.toLowerCase().endsWith(".bat") && 
							!originalName.toLowerCase().endsWith(".sh"))){
							LOG.error("Uploaded script is invalid: " + originalName);
							return new ModelAndView(new RedirectView("ScriptUpload.do?errorMessage=Selected Script is Invalid," +
									" Select a new file of .bat or .sh file extensions")) ;
						}
						File uploadedFile = new File(uploadDir + File.separator + file.getOriginalFilename());
						// An original name whose canonical path leaves the upload directory, e.g.
						// ../x.sh, is rejected before anything is written.
						if(!isWithinDirectory(dirPath, uploadedFile)){
							LOG.error("Uploaded file name is invalid: " + file.getOriginalFilename());
							return new ModelAndView(new RedirectView("ScriptUpload.do?errorMessage=Uploaded file name is invalid")) ;
						}
						
						// Writes the bytes under the client's original name; the record below uses
						// the name from getUploadedFileName, which gets its own check.
						FileCopyUtils.copy(file.getBytes(), uploadedFile);
						
						// Get the name the file is stored under
						uploadedFileName = moduleManager.getUploadedFileName(file.getOriginalFilename());												
						
						// Set the current file name to the element
						scriptelement.setFileName(uploadedFileName);
						
						// Set the user id cosntant
						scriptelement.setUserId(1);
						
						// szUploadFile is the path processUploadedFile receives; it is built from
						// the stored name, so it is checked for containment separately.
						szUploadFile = uploadDir + File.separator + uploadedFileName;
						if(!isWithinDirectory(dirPath, new File(szUploadFile))){
							LOG.error("Uploaded file name is invalid: " + uploadedFileName);
							return new ModelAndView(new RedirectView("ScriptUpload.do?errorMessage=Uploaded file name is invalid")) ;
						}
						if(LOG.isDebugEnabled()){
							LOG.debug("ScriptUploadController::upload Script szUploadFile=" + szUploadFile + " fileName: " + fileName
										+ " uploadedfileName: " + uploadedFileName);
						}
						// Add the new script element.
						if(scriptManager.addScriptElement(scriptelement)){
																
							// If the file upload process fails delete the script created
							if(!MultiPartFileUtils.processUploadedFile(file, szUploadFile)){
								if(LOG.isDebugEnabled()){
									LOG.debug("returned from processUploadedFile and failed");
								}
								
								// Removal uses the id held by scriptelement after
								// addScriptElement; if removal fails the user is sent back with
								// the exception message as duplicate.
								try{
									// Delete that inserted script element
									scriptManager.deleteScriptElement(scriptelement.getScriptId());
								}catch(Exception e){									
									return new ModelAndView(new RedirectView("ScriptUpload.do?duplicate=" + e.getMessage())) ;
								}
							}
							
						}					
					}					
				}								
			}catch(DuplicateException e){
				
				// Return the user to the previous page with an error message
				return new ModelAndView(new RedirectView("ScriptUpload.do?scriptId=" + scriptelement.getScriptId() + "&duplicate=" + e.getMessage())) ;			
			}			
		}
				
		// Also reached after a failed processUploadedFile whose record was removed without error,
		// so that case shows the list with no message.
		return new ModelAndView(new RedirectView("ScriptList.do?actionName=showMainPage"));		
	}

	/**
	 * Appends a separator to the canonical base so a sibling sharing the prefix does not match:
	 * with base /srv/upload/, /srv/upload2/a.sh is rejected and /srv/upload/a.sh accepted;
	 * getCanonicalPath resolves .. segments and can throw IOException.
	 */
	private static boolean isWithinDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if(!base.endsWith(File.separator)){
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
}
