package com.melnoto.profiler.web.controllers;

import com.melnoto.profiler.domain.FileTypeGroups;
import com.melnoto.profiler.managers.FileTypeGroupsManager;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.DuplicateException;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

/**
 * This class will handle controller related operations for
 * FileTypeGroups Management
 *
 */
public class FileTypeGroupsController extends MultiActionController implements ServerConstants {

    private static final Log LOG = LogFactory.getLog("profiler");

    private FileTypeGroupsManager fileTypeGroupsManager;

    public FileTypeGroupsManager getFileTypeGroupsManager() {
        return fileTypeGroupsManager;
    }

    public void setFileTypeGroupsManager(FileTypeGroupsManager fileTypeGroupsManager) {
        this.fileTypeGroupsManager = fileTypeGroupsManager;
    }    
    
    /**
     * show the main page
     * 
     * @param req ;
     * @param res ;
     * @return
     */
    public ModelAndView showMainPage(HttpServletRequest req, HttpServletResponse res)  {
        if(LOG.isInfoEnabled()) LOG.info("Inside FileTypeGroupsController:showMainPage");
        ModelAndView mav = new ModelAndView("FileTypeGroupsList");

        //already exisiting groups
        List ftGrps = fileTypeGroupsManager.getFTGroups();
        mav.addObject("allFTGroups", ftGrps);
        
        return mav;
    }

    /**
     * This method will handle the
     * add new filetype
     * functionality
     * @param req
     * @param res
     * @return
     */
    public ModelAndView addFileType(HttpServletRequest req, HttpServletResponse res)
                                                              throws Exception ,JSONException {
        if(req.getParameter("addFileType") != null && req.getParameter("groupName") != null
                && req.getParameter("GroupId") != null){
            String newFileType = req.getParameter("addFileType");
            String newFileTypeMessage = fileTypeGroupsManager.addNewFileType(newFileType,true);
            Map map = new HashMap();
            map.put("newFileTypeMessage", newFileTypeMessage);
            
            FileTypeGroups ftg = null;
            if(req.getParameter("GroupId").equalsIgnoreCase("-1")) {
                try{
                     ftg = fileTypeGroupsManager.
                                    addGroup(req.getParameter("groupName"),null);   
                    map.put("fileTypeGroup", ftg);
                }catch (DuplicateException ex) {
                    map.put("groupExists", ex.getLocalizedMessage());
                }
            }

            //Send the available file types only if the new file type is added
            if(newFileTypeMessage == null){
                // get the regEx Exp also, that has to be shown
                List availfileTypes = fileTypeGroupsManager.getAvailFileTypes("^" + newFileType, false);
                map.put("availfileTypes", availfileTypes);
                map.put("regExp", "^" + newFileType);
            }

            JSONObject jsonObject = JSONObject.fromObject(map);
            PrintWriter writer = res.getWriter();
            res.setContentType("text/txt");
            try {
                    writer.print(jsonObject.toString());
                    writer.flush();//flush the writer for response back
            } finally {
                    writer.close();
            }
            if(LOG.isDebugEnabled()) LOG.debug("Added the new file type");

        }
        return null;
    }

    /**
     * This method will handle the filter
     * of available file types
     * @param req
     * @param res
     * @return
     */
    public ModelAndView filterFileTypes(HttpServletRequest req, HttpServletResponse res){
        String regExp = req.getParameter("regExp");
        if(regExp == null || regExp.equals("")){
            regExp = "";
        }
        ModelAndView mav = new ModelAndView("availFileTypesSpan");

        // whether the filter is case sensitive
        boolean caseSensitiveBoolean = false;
        if(req.getParameter("caseSensitive") != null &&
                req.getParameter("caseSensitive").equalsIgnoreCase("true")) {
            caseSensitiveBoolean = true;
        }
        List availfileTypes = fileTypeGroupsManager.getAvailFileTypes(regExp
                                            , caseSensitiveBoolean);
        mav.addObject("availfileTypes", availfileTypes);
        
        return mav;
    }

    /**
     * This method handles the Delete
     * operation of deleting a Group
     * @param req
     * @param res
     * @return
     */
    public ModelAndView deleteFileTypeGrp(HttpServletRequest req, HttpServletResponse res)
                                                                   throws Exception{
        String deleteGroupId = req.getParameter("GroupId");
        if(LOG.isInfoEnabled()) LOG.info("Deleting file type group with GroupId: " + deleteGroupId);
        fileTypeGroupsManager.deleteGroup(deleteGroupId);

        return showMainPage(req, res);
    }

}
