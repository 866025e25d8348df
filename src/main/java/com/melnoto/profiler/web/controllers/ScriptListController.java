/*
 * Multi-action controller for the script list page: showMainPage and deleteScript render the
 * ScriptList view with the list from ScriptMetaData, and downloadScript streams one uploaded
 * script file to the client. Deletion goes through ScriptManager and removes the database record
 * only after the file itself is deleted, and only for scripts not attached to a rule.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.domain.ScriptMetaData;
import com.melnoto.profiler.domain.SysScripts;
import com.melnoto.profiler.managers.ScriptManager;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.PathUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class ScriptListController extends MultiActionController implements ServerConstants{
	
	private static final Log LOG = LogFactory.getLog("profiler");
	
	private ScriptManager scriptManager;

	public ScriptManager getScriptManager() {
		return scriptManager;
	}

	public void setScriptManager(ScriptManager scriptManager) {
		this.scriptManager = scriptManager;
	}
	
	public ModelAndView showMainPage(HttpServletRequest request, HttpServletResponse response){
		
		if(LOG.isInfoEnabled()){
			LOG.info("Inside ScriptListController:showMainPage");
		}
		
		ModelAndView mav = new ModelAndView("ScriptList");
		
		// The list comes from the static ScriptMetaData holder, not from scriptManager.
		List allScripts = ScriptMetaData.getScriptList();
		
		mav.addObject("allscripts",allScripts);
		
		return mav;
		
	}
	
	public ModelAndView deleteScript(HttpServletRequest request, 
			HttpServletResponse response) throws Exception{
		if(LOG.isInfoEnabled()){
			LOG.info("Inside ScriptListController:deleteScript");
		}
		
		ModelAndView mav = new ModelAndView("ScriptList");		
		int scriptId = 0;
		if(request.getParameter("scriptid") != null){			
			scriptId = Integer.parseInt(request.getParameter("scriptid"));
		}
		
		try{
			// A script still attached to a rule is left in place without a message; the record is
			// removed only when deleteScriptFile reports success, so a failed file deletion keeps
			// the record.
			if(!scriptManager.isScriptAttachedtoRule(scriptId) ){
				if(scriptManager.deleteScriptFile(PathUtils.getRealPath(),scriptId)){
					scriptManager.deleteScriptElement(scriptId);
				}
			}
		}catch(SQLException e){
			// The SQL error text is set as a request attribute named duplicate, not on the model,
			// and the page is still rendered.
			request.setAttribute("duplicate",e.getMessage());
		}
		
		List allScripts = ScriptMetaData.getScriptList();
		
		mav.addObject("allscripts",allScripts);
		
		return mav;
		
	}
	
	public ModelAndView downloadScript(HttpServletRequest request,
			HttpServletResponse response) throws Exception{

		if (LOG.isInfoEnabled()) {
			LOG.info("Inside ScriptListController:downloadScript");
		}

		ModelAndView mav = new ModelAndView("ScriptList");

		try {

			// Get Script Id related to module element
			int scriptId = 0;
			if (request.getParameter("scriptid") != null) {
				scriptId = Integer.parseInt(request.getParameter("scriptid"));
			}

			// Looks up the record to get the stored file name; the file itself is read from upload
			// under the web root, and its size, the MIME type from the servlet context and an
			// attachment Content-Disposition are set before any bytes are written.
			SysScripts script = scriptManager.getScriptElement(scriptId);
			String fileName = script.getFileName();

			if (LOG.isDebugEnabled()) {
				LOG.debug("fileName is: " + fileName
						+ " path is: "
						+ getServletContext().getRealPath(
								"upload" + File.separator
										+ script.getFileName()));
			}
			
			// Get FileName absolute path
			File uFile = new File(getServletContext().getRealPath("upload" + File.separator + script.getFileName()));
			
			// Get files size
			int fSize = (int)uFile.length();
			
			// Get the mime type of file
	        String mimetype= getServletContext().getMimeType(fileName);
	        
	        // Set buffer size
	        response.setBufferSize(fSize);
	        
	        // Set MIME Type
	        response.setContentType(mimetype);
	        
	        // Set Header
	        response.setHeader("Content-Disposition","attachment; filename=\"" + fileName + "\"");
			
	        // Set content-length
	        response.setContentLength(fSize);
	        
	        // Open the file and output the streams 
	        BufferedInputStream in = new BufferedInputStream(new FileInputStream(uFile));
	        // FileCopyUtils.copy closes both the input stream and the response stream when it
	        // finishes.
	        FileCopyUtils.copy(in, response.getOutputStream());
	        
			response.getOutputStream().flush();
			response.getOutputStream().close();
			
		} catch (Exception e) {
			// On any error the ScriptList view is returned with the message under duplicate; this
			// model carries no allscripts list.
			mav.addObject("duplicate",e.getMessage());		
			return mav;
		}

		// Response has been written directly; no view to render.
		return null;
	}

}
