/*
 * Lets a user view and edit the text of an uploaded script as a Spring form. formBackingObject
 * looks up the script record by the scriptid parameter, reads its file from the upload directory
 * under the web root, and places the converted text, or the read error, on a ScriptCommand.
 * onSubmit takes the edited text back from that command, checks the target path and write
 * permission, and has ScriptManager write the file before redirecting to the script list.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.profiler.domain.SysScripts;
import com.melnoto.profiler.managers.ScriptManager;
import com.melnoto.profiler.web.command.ScriptCommand;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.UploadException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class ScriptController extends SimpleFormController implements
		ServerConstants {

private static final Log LOG = LogFactory.getLog("profiler");
	
	private ScriptManager scriptManager;
	
	public ScriptManager getScriptManager() {
		return scriptManager;
	}

	public void setScriptManager(ScriptManager scriptManager) {
		this.scriptManager = scriptManager;
	}
	

	@Override
	protected Object formBackingObject(HttpServletRequest request) throws Exception {
		
		if(LOG.isDebugEnabled()){
			LOG.debug("Inside ScriptController::formBackingObject");
		}
		
		ScriptCommand scptCmd =  new ScriptCommand();
		
		// Get Script Id related to module element
		int scriptId = 0;
		// Without a scriptid parameter the id stays 0 and is passed as such to getScriptElement; a
		// non-numeric value throws NumberFormatException out of the method.
		if(request.getParameter("scriptid") != null){			
			scriptId = Integer.parseInt(request.getParameter("scriptid"));
			if(LOG.isDebugEnabled()){
				LOG.debug("ScriptId is: " + scriptId);
			}
		}
		
		// Get Script element		
		SysScripts script = scriptManager.getScriptElement(scriptId);
		scptCmd.setScriptelement(script);
		
		// Set Script file
		BufferedReader reader = null;
		StringBuffer sb = new StringBuffer();
		String file = "";
		try{	
			File ef = new File(getServletContext().getRealPath("upload" + File.separator + script.getFileName()));
			reader = new BufferedReader(new FileReader(ef));
			boolean cr = false;
			int i = 0;
			// Reads one character at a time; read returns -1 at end of file, and each character
			// code is passed through conv2Html before being appended.
			while((i=reader.read()) >= 0){
				sb.append(scriptManager.conv2Html(i));
				if(i==13){
					cr = true; // If the current character is a carriage return
				}else if(cr && i==10){  
					continue;  // Skip if there is a line feed directly.
				}else{
					cr = false;
				}
			}
			
			file = sb.toString();
			scptCmd.setFile(file);
			
		}catch(Exception e){			
			// A read failure, including a null script record, is reported through the command's
			// msg field instead of failing the form; the finally block still closes the reader.
			scptCmd.setMsg(e.getMessage());
			return scptCmd;
		}finally{
			if(reader != null){
				reader.close();
			}
		}		
				
		return scptCmd;
	}
	
	@Override
	protected ModelAndView onSubmit(HttpServletRequest request,
			HttpServletResponse response, Object command, BindException errors)
			throws SQLException, UploadException, FileUploadException,
					IOException {
		
		if(LOG.isInfoEnabled()){
			LOG.info("Inside ScriptController::onSubmit");
		}
		
		ScriptCommand scptCmd = (ScriptCommand)command;
		
		String file = scptCmd.getFile();
		
		try{		
		
			File ef = new File(getServletContext().getRealPath("upload" + File.separator + scptCmd.getScriptelement().getFileName()));
			File uploadDir = new File(getServletContext().getRealPath("upload"));
			// Compares canonical paths so a file name with .. segments that resolves outside
			// upload is rejected; the trailing separator keeps a sibling directory such as upload2
			// from matching the prefix.
			if (!ef.getCanonicalPath().startsWith(uploadDir.getCanonicalPath() + File.separator)){
				errors.rejectValue("msg","msg","Invalid file name.");
				return new ModelAndView("Script",errors.getModel());
			}
			
	        // A file that does not exist yet skips the permission check and is handed to
	        // updateScriptFile as is.
	        if (ef.exists()){
	        	
	            if (!ef.canWrite()){
	            	
	            	 errors.rejectValue("msg","msg","Cannot write to "+ef.getName()+", file is write protected.");
		        	 return new ModelAndView("Script",errors.getModel());	          
	            }
	        }
			
			scriptManager.updateScriptFile(ef,file);			
			
		}catch(Exception e){			
			// Any failure while resolving or writing re-renders the Script view with the exception
			// message attached to the msg field.
			errors.rejectValue("msg","msg","error in saving a file: "+e.getMessage());
	        return new ModelAndView("Script",errors.getModel());
		}
		 
		return new ModelAndView(new RedirectView("ScriptList.do?actionName=showMainPage"));
	}
	
}
