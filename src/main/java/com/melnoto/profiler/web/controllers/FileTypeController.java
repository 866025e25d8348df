/*
 * Drives the form for creating or editing a file type group. formBackingObject loads the group
 * named by GroupId, or a new one marked with id -1, along with the available and currently
 * selected file types. Spring binds the submitted form onto that command, and onSubmit edits or
 * adds the group from the bound selection. A duplicate is reported back on the form, and success
 * redirects to the group list.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.profiler.domain.FileTypeGroups;
import com.melnoto.profiler.managers.FileTypeGroupsManager;
import com.melnoto.profiler.web.command.FileTypeCommand;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.DuplicateException;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class FileTypeController extends SimpleFormController implements ServerConstants {
    private static final Log LOG = LogFactory.getLog("profiler");
    private FileTypeGroupsManager fileTypeGroupsManager;

    public FileTypeGroupsManager getFileTypeGroupsManager() {
        return fileTypeGroupsManager;
    }

    public void setFileTypeGroupsManager(FileTypeGroupsManager fileTypeGroupsManager) {
        this.fileTypeGroupsManager = fileTypeGroupsManager;
    }

    protected Object formBackingObject(HttpServletRequest request) throws Exception {
        FileTypeCommand ftCmd = new FileTypeCommand();
        // -1 marks a new group, both here and in onSubmit's choice between add and edit.
        int groupId = -1;
        FileTypeGroups ftg = null;
        List selFileTypes = null;

        if(LOG.isInfoEnabled()) {
            LOG.info("Inside FileTypeController::formBackingObject");
        }

        if(request.getParameter("GroupId")!= null ) {
            LOG.debug("request.getParameter(GROUP_ID): " + request.getParameter("GroupId"));
            // A non-numeric GroupId throws out of the method.
            groupId = Integer.parseInt(request.getParameter("GroupId"));
            ftg = this.fileTypeGroupsManager.getFTGroupName(groupId);
        } else {
            ftg = new FileTypeGroups();
            ftg.setGroupId(new Integer(groupId));
        }

        ftCmd.setFileTypeGroups(ftg);
        List availfileTypes = fileTypeGroupsManager.getAvailFileTypes("^A", false);
        // For a new group, this asks for the types of group -1.
        selFileTypes = fileTypeGroupsManager.getFileTypesForGroup(groupId);
        ftCmd.setAvailFileTypes(availfileTypes);
        ftCmd.setSelFileTypes(selFileTypes);
        // Starts empty and is what onSubmit passes to the manager, so it holds only what form
        // binding fills in.
        ftCmd.setSelFileTypesList(new ArrayList());
        // Stores the same pattern that was used to fetch the available list.
        ftCmd.setRegExp("^A");

        return ftCmd;
    }

    protected ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors) throws DuplicateException {
        FileTypeCommand ftCmd = (FileTypeCommand)command;
        FileTypeGroups ftg = ftCmd.getFileTypeGroups();

        if(LOG.isInfoEnabled()) {
            LOG.info("Inside FileTypeController::onSubmit and groupId is: " + ftg.getGroupId());
        }
        try {
            if(ftg.getGroupId().intValue() != -1) {
                this.fileTypeGroupsManager.editGroup(ftg, ftCmd.getSelFileTypesList());
            } else {
                this.fileTypeGroupsManager.addGroup(ftg.getGroupName(), ftCmd.getSelFileTypesList());
            }
        } catch (DuplicateException e) {
            // A DuplicateException from either call is attached to the msg field, and the FileType
            // view is shown again with the bound errors; any other exception propagates.
            errors.rejectValue("msg", "msg", e.getMessage());
            return new ModelAndView("FileType", errors.getModel());
        }

        // Success ends in a browser redirect, so reloading the list page does not resubmit the
        // form.
        return new ModelAndView(new RedirectView("FileTypeGroupsList.do?actionName=showMainPage"));
    }
}
