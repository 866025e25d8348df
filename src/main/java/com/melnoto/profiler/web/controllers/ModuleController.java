/*
 * Handles the module upload page and the upload of one or more package files sent in a multipart
 * request, for admins only; other users are redirected to the module list. Each file is written
 * into the package upload directory, given a name by moduleManager, processed, and opened as an
 * UploadPackage. Unless it is empty or a duplicate, it is then published to the agent, parser and
 * DB script paths and registered as a module, and afterwards the package's uploaded files are
 * deleted. Per-file results are collected as HTML table rows: any error keeps the user on the
 * "Module" view with those rows, otherwise the browser is redirected to the module list.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.domain.module.InvalidPackageException;
import com.melnoto.domain.module.UploadPackage;
import com.melnoto.profiler.managers.ModuleManager;
import com.melnoto.security.User;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.DuplicateException;
import com.melnoto.utils.MultiPartFileUtils;
import com.melnoto.utils.PathUtils;
import com.melnoto.utils.UploadException;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;
import org.springframework.web.servlet.view.RedirectView;

/**
 * Controller for uploading modules
 */
public class ModuleController extends MultiActionController implements ServerConstants {

    private static final Log LOG = LogFactory.getLog("profiler");

    /**
     * Resolves the stored file name of an upload, detects duplicate packages and registers new
     * modules.
     */
    private ModuleManager moduleManager;

    public ModuleManager getModuleManager() {
        return moduleManager;
    }

    public void setModuleManager(ModuleManager moduleManager) {
        this.moduleManager = moduleManager;
    }

    /**
     * Requires "sessionCurrentUser" in the session. Admins get the "Module" upload form and others
     * are redirected to the module list.
     */
    public ModelAndView showMainPage(HttpServletRequest request, HttpServletResponse response) {

        if (LOG.isInfoEnabled()) {
            LOG.info("Inside ModuleNewController::formBackingObject");
        }

        ModelAndView mav = new ModelAndView("Module");
        HttpSession session = request.getSession(true);
        User currentUser = (User) session.getAttribute("sessionCurrentUser");
        int isAdmin = currentUser.getIsAdmin();

        if (isAdmin != 1) {
            LOG.error("Not enough rights to add a module");
            return new ModelAndView(new RedirectView("ModuleList.do?actionName=showMainPage"));
        }

        return mav;
    }

    public ModelAndView uploadModule(HttpServletRequest request, HttpServletResponse response) throws SQLException, UploadException,
            FileUploadException, IOException {

        if (LOG.isInfoEnabled()) {
            String message = "Inside ModuleController::uploadModule";
            LOG.info(message);
        }
        ModelAndView mav = new ModelAndView("Module");

        User currentUser = (User) request.getSession(true).getAttribute("sessionCurrentUser");
        if (currentUser.getIsAdmin() != 1) {
            LOG.error("Not enough rights to add a module");
            return new ModelAndView(new RedirectView("ModuleList.do?actionName=showMainPage"));
        }

        // A request that is not multipart gets a 400 error and null, so no view is rendered.
        if (!(request instanceof MultipartHttpServletRequest)) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Expected multipart request");
            LOG.error("Not a multipart request!!!!!!!");
            return null;
        }

        Iterator iter = ((MultipartHttpServletRequest) request).getFileNames();

        // Joined to file names by plain concatenation. Without a trailing separator, every joined
        // path falls outside dirPath and isInsideDir rejects every file.
        String uploadDir = PathUtils.getPackageUploadPath();
        UploadPackage pkg = null;
        // Holds both error rows and success rows; l_boolErrorOnce alone decides whether they are
        // shown.
        StringBuffer l_strBuffErrorMsg = new StringBuffer();
        boolean l_boolErrorOnce = false;


        while (iter.hasNext()) {
            String errorMsg = null;
            String szUploadFile = null;
            String uploadedFileName = null;

            boolean bError = false;
            // The iterator yields form field names, and getFile looks each file up by its field.
            String fileName = (String) iter.next();
            MultipartFile file = ((MultipartHttpServletRequest) request).getFile(fileName);

            File dirPath = new File(uploadDir);
            if (!dirPath.exists()) {
                dirPath.mkdirs();
            }

            File uploadedFile = new File(uploadDir + file.getOriginalFilename());
            // The canonical-path check turns down names such as "../x.zip" that resolve outside
            // the upload directory. The file is skipped and an error row is added.
            if (!isInsideDir(dirPath, uploadedFile)) {
                l_strBuffErrorMsg.append("<TR><TD><Font Color=red size=2>").append("Invalid package file name!").append("</Font></TD></TR>");
                l_boolErrorOnce = true;
                continue;
            }

            // The bytes land under the original file name before moduleManager supplies the
            // processing name.
            FileCopyUtils.copy(file.getBytes(), uploadedFile);

            uploadedFileName = moduleManager.getUploadedFileName(file.getOriginalFilename());
            szUploadFile = uploadDir + uploadedFileName;
            // The name returned by moduleManager goes through the same containment check before it
            // is used.
            if (!isInsideDir(dirPath, new File(szUploadFile))) {
                l_strBuffErrorMsg.append("<TR><TD><Font Color=red size=2>").append("Invalid package file name!").append("</Font></TD></TR>");
                l_boolErrorOnce = true;
                continue;
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("ModuleController::uploadModule szUploadFile=" + szUploadFile);
            }

            try {

                // A false result records an error and leaves pkg null, so there is no cleanup for
                // this file.
                if (!MultiPartFileUtils.processUploadedFile(file, szUploadFile)) {
                    errorMsg = "Unable to upload the package!";
                    bError = true;
                    pkg = null;
                } else {
                pkg = new UploadPackage(szUploadFile, uploadDir);

                // Publishing and registration happen only for a non-empty file that
                // checkForDuplicate reports false for. Otherwise the package still gets a success
                // row below.
                if (!file.isEmpty() && !moduleManager.checkForDuplicate(pkg)) {
                    pkg.publishPackageFiles(PathUtils.getAgentUploadPath(), PathUtils.getParserPath(), PathUtils.getDbScriptsPath());
                    moduleManager.addModuleFromPackage(pkg);
                }
                }
            } catch (DuplicateException de) {
                bError = true;
                errorMsg = de.getMessage();
            } catch (InvalidPackageException id) {
                bError = true;
                errorMsg = id.getMessage();
            }
            if (bError) {
                l_strBuffErrorMsg.append("<TR><TD><Font Color=red size=2>").append(errorMsg).append("</Font></TD></TR>");
                l_boolErrorOnce = true;
            } else {
                // The success row shows the package's display name.
                l_strBuffErrorMsg.append("<TR><TD><Font Color=blue size=2> <b>\"").append(pkg.getDisplayname()).append("\"</b>  Uploaded...").append("</Font></TD></TR>");
            }

            if (pkg != null) {
                // Removes the package's uploaded files after each file, whether it succeeded or
                // raised a caught exception.
                pkg.deleteUploadedFiles();
            }
        }

        // One failing file keeps every row, success rows included, on the Module page. With no
        // errors, including when no files were sent, the browser is redirected.
        if (l_boolErrorOnce) {
            request.setAttribute("pkguploaderror", l_strBuffErrorMsg.toString());
        } else {
            mav = new ModelAndView(new RedirectView("ModuleList.do?actionName=showMainPage"));
            return mav;
        }
        return mav;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The appended separator
     * stops a sibling such as "/up/pkgs2/a" from matching base "/up/pkgs". An IOException from
     * getCanonicalPath propagates out of uploadModule.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
