/*
 * Handles script management actions chosen by the state parameter. These cover opening,
 * downloading, uploading, renaming, rewriting the text of and deleting script files kept in an
 * upload folder, plus creating and editing scheduled rules that run a script. Most branches only
 * set request attributes and choose a JSP in url. After the branch, the full script list is stored
 * as allscripts and the request is forwarded to url. A download that succeeds writes the file
 * directly and returns instead. Some states carry their data inside the state value itself,
 * separated by |. processUploadedFile and getUploadedFileName serve the upload branch.
 */
package com.melnoto.servlets;

import com.melnoto.domain.ScriptMetaData;
import com.melnoto.domain.dto.Script;
import com.melnoto.domain.rule.Rule;
import com.melnoto.domain.rule.RulesMetaData;
import com.melnoto.utils.DuplicateException;
import com.melnoto.utils.PathUtils;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * loading script
 */
public class ScriptServlet extends AbstractProfilerServlet implements ServerConstants {
    private static final Log LOG = LogFactory.getLog("profiler");

/**
 * loading script
 */
    public ScriptServlet() {
        super();
    }

/**
 * loading  script(s)
 * @param request HttpRequest
 * @param response ServletResponse
 * @throws ServletException
 */
    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, Exception {
        // This is the default target, used when state is null, unrecognised, or a branch leaves it
        // unchanged.
        String url = "/jsp/ScriptList.jsp";
        String state = request.getParameter("state");
        String saveAsNew = request.getParameter("saveAsNew");
        // saveAsNew=true overrides whatever state was sent. Saving an existing rule as new is
        // therefore handled as creating a scheduled rule.
        if ((saveAsNew != null) && (saveAsNew.equals("true"))) {
            state = "schedulerule";
        }

        if (state != null) {
            if (state.equalsIgnoreCase("edit")) {

                String scriptid = request.getParameter("scriptid");
                // A missing scriptid leaves 0, which is still passed to getScriptElement.
                int int_scriptid = 0;
                if (scriptid != null) {
                    int_scriptid = Integer.parseInt(scriptid);
                }
                Script l_Script = ScriptMetaData.getScriptElement(int_scriptid);
                request.setAttribute("scriptelement", l_Script);
                url = "/jsp/Script.jsp";

            } else if (state.equalsIgnoreCase("download")) {
                try {
                    String scriptid = request.getParameter("scriptid");
                    int int_scriptid = 0;
                    if (scriptid != null) {
                        int_scriptid = Integer.parseInt(scriptid);
                    }

                    Script l_Script = ScriptMetaData.getScriptElement(int_scriptid);
                    // The headers go out before the body, and the attachment name comes from the
                    // stored script record.
                    response.setContentType("application/octet-stream");
                    response.setHeader("Content-Disposition", "attachment;filename=\"" + l_Script.getFileName()
                            + "\"");

                    // The file is looked up under the upload folder of the servlet context's real
                    // path.
                    File ef = new File(getServletContext().getRealPath(
                            "upload" + File.separator + l_Script.getFileName()));

                    response.setContentLength((int) ef.length());

                    BufferedInputStream fileInput = new BufferedInputStream(new FileInputStream(ef));
                    try {
                    byte[] buffer = new byte[8192];

                    OutputStream out_s = response.getOutputStream();
                    int b;

                    // read returns how many bytes it filled, and only that many are written. The
                    // last, partly filled buffer is therefore copied exactly.
                    while ((b = fileInput.read(buffer)) != -1) {
                        out_s.write(buffer, 0, b);
                    }
                    out_s.flush();
                    out_s.close();
                    } finally {
                        // Closing in finally releases the file handle even if writing to the
                        // client fails.
                        fileInput.close();
                    }
                    // Returning here skips the forward at the end of the method, because the
                    // response body has already been written.
                    return;

                } catch (Exception e) {
                    LOG.error("ScriptServlet SCRIPT_DOWNLOAD " + e.getMessage(), e);
                    // Once part of the file has reached the client, the response cannot be reset
                    // or forwarded, so the method stops. Otherwise reset clears headers and
                    // buffer, and execution falls through to the forward to the script list.
                    if (response.isCommitted()) {
                        return;
                    }
                    response.reset();
                }
            } else if (state.equalsIgnoreCase("create"))
                url = "/jsp/ScriptUpload.jsp";

            else if (state.equalsIgnoreCase("update")) {
                String scriptid = request.getParameter("scriptid");
                int int_scriptid = 0;
                if (scriptid != null) {
                    int_scriptid = Integer.parseInt(scriptid);
                }
                Script l_Script = ScriptMetaData.getScriptElement(int_scriptid);
                request.setAttribute("scriptelement", l_Script);
                url = "/jsp/ScriptUpload.jsp";

            } else if (state.startsWith("updatescript")) {
                // state has the form updatescript|id|name, with an optional |description, and the
                // first token is discarded. For example, updatescript|7|Backup|Nightly copy gives
                // id 7, name Backup and description Nightly copy. StringTokenizer skips empty
                // fields, so updatescript|7||Nightly makes Nightly the name.
                StringTokenizer st = new StringTokenizer(state, "|");
                st.nextToken();

                String scriptid = st.nextToken();
                int int_scriptid = 0;
                if (scriptid != null) {
                    int_scriptid = Integer.parseInt(scriptid);
                }

                String scriptName = st.nextToken();
                String description = "";
                if (st.hasMoreTokens()) {
                    description = st.nextToken();
                }
                Script script = new Script();
                script.setScriptId(int_scriptid);
                script.setScriptName(scriptName);
                script.setDescription(description);

                try {
                    // On success url stays on the script list. A DuplicateException instead
                    // reopens the upload page with the unchanged stored script and the message.
                    ScriptMetaData.editScriptElement(int_scriptid, script);
                } catch (DuplicateException e) {
                    request.setAttribute("duplicate", e.getMessage());
                    request.setAttribute("scriptelement", ScriptMetaData.getScriptElement(int_scriptid));
                    url = "/jsp/ScriptUpload.jsp";
                }
            } else if (state.equals("savefile")) {
                // Any failure in this branch is caught and reported through the error attribute,
                // with url left on the script list.
                try {
                    String scriptid = request.getParameter("scriptid");
                    int int_scriptid = 0;
                    if (scriptid != null) {
                        int_scriptid = Integer.parseInt(scriptid);
                    }
                    Script l_Script = ScriptMetaData.getScriptElement(int_scriptid);
                    File ef = new File(getServletContext().getRealPath(
                            "upload" + File.separator + l_Script.getFileName()));
                    // Only scripts whose stored file name ends in .bat or .sh, ignoring case, may
                    // be rewritten here.
                    if (!l_Script.getFileName().toLowerCase().endsWith(".bat")
                            && !l_Script.getFileName().toLowerCase().endsWith(".sh")) {
                        request
                                .setAttribute("error",
                                        "Error in saving a file: Selected Script is Invalid, Select a new file of .bat or .sh file extensions.");
                        url = "/jsp/ScriptUpload.jsp";
                        LOG
                                .error("Error in saving a file: Selected Script is Invalid, Select a new file of .bat or .sh file extensions");
                    } else if (!ef.exists() || ef.canWrite()) {
                        // A missing text parameter makes the StringReader constructor throw
                        // NullPointerException, which ends up in the catch below.
                        StringReader text = new StringReader(request.getParameter("text"));
                        BufferedWriter outs = new BufferedWriter(new FileWriter(ef));
                        try {

                        // Normalize CR, LF and CRLF line endings to LF
                        int i1;
                        boolean cr1 = false;
                        String lineend = "\n";
                        // Trace for a, CR, LF, b, CR, c: a is written, CR sets the flag, and LF
                        // writes \n and clears it. Then b is written, CR sets the flag again, and
                        // c first writes \n and then c, giving a\nb\nc. A CR that is the very last
                        // character is dropped, because nothing follows it to flush the flag.
                        while ((i1 = text.read()) >= 0) {
                            if (i1 == 13) {
                                cr1 = true;
                            } else if (i1 == 10) {
                                outs.write(lineend);
                                cr1 = false;
                            } else {
                                if (cr1) {
                                    outs.write(lineend);
                                    cr1 = false;
                                }
                                outs.write(i1);
                                cr1 = false;
                            }
                        }
                        outs.flush();
                        } finally {
                            outs.close();
                        }
                    } else {
                        request.setAttribute("error", "Cannot write to " + ef.getName() + ", file is write protected.");
                    }
                } catch (Exception e) {
                    request.setAttribute("error", "error in saving a file: " + e.getMessage());
                    LOG.info("error in saving a file: " + e.getMessage());
                }
            }

            else if (state.startsWith("upload")) {
                LOG.info("Script File Uploaded");
                // state has the form upload|name, with an optional |description. The name and
                // description come from the state, while the file itself comes from the multipart
                // body.
                StringTokenizer l_test = new StringTokenizer(state, "|");
                l_test.nextToken();
                String scriptName = l_test.nextToken();
                String description = "";
                if (l_test.hasMoreTokens()) {
                    description = l_test.nextToken();
                }

                // The upload folder is also set as the repository for any temporary files that
                // parseRequest creates while reading the multipart body.
                DiskFileUpload upload = new DiskFileUpload();
                String uploadDir = PathUtils.getRealPath() + "upload";
                upload.setRepositoryPath(uploadDir);
                List items = upload.parseRequest(request);

                Iterator iter = items.iterator();
                while (iter.hasNext()) {
                    boolean bError = false;
                    String szUploadFile = null;
                    String errorMsg = null;
                    String uploadedFileName = null;
                    FileItem item = (FileItem) iter.next();
                    // Plain form fields are ignored, and only file parts are considered.
                    if (!item.isFormField()) {
                        uploadedFileName = getUploadedFileName(item.getName());
                        if (uploadedFileName != null) {
                            // After stripping the client path, a name that still holds a separator
                            // is skipped without any message. For example, /run.sh comes back
                            // unchanged from getUploadedFileName and is skipped here.
                            if (!uploadedFileName.contains("\\") && !uploadedFileName.contains("/")) {
                                if (uploadedFileName.toLowerCase().endsWith(".bat")
                                        || uploadedFileName.toLowerCase().endsWith(".sh")) {

                                    // The script record is added before the file is written and is
                                    // deleted again if writing fails. A failed write therefore
                                    // leaves no record behind. If addScriptElement returns false,
                                    // no file is written and no error is set.
                                    Script l_Script = new Script(0, scriptName, description, uploadedFileName, 1);
                                    try {
                                        if (ScriptMetaData.addScriptElement(l_Script)) {
                                            szUploadFile = uploadDir + File.separator + uploadedFileName;
                                            if (!processUploadedFile(item, szUploadFile)) {
                                                ScriptMetaData.deleteScriptElement(l_Script.getScriptId(), l_Script
                                                        .getScriptName());
                                                errorMsg = "Unable to upload the package!";
                                                request.setAttribute("error", errorMsg);
                                                url = "/jsp/ScriptUpload.jsp";
                                                bError = true;
                                            }
                                        }
                                    } catch (DuplicateException e) {
                                        // A duplicate script reopens the upload page with the
                                        // message, and the file is not written.
                                        request.setAttribute("duplicate", e.getMessage());
                                        url = "/jsp/ScriptUpload.jsp";
                                    }

                                } else {
                                    request
                                            .setAttribute("error",
                                                    "Selected Script is Invalid, Select a new file of .bat or .sh file extensions.");
                                    url = "/jsp/ScriptUpload.jsp";
                                }
                            }
                        }
                    }
                }
            } else if (state.equalsIgnoreCase("delete")) {
                String scriptid = request.getParameter("scriptid");
                int int_scriptid = 0;
                if (scriptid != null) {
                    int_scriptid = Integer.parseInt(scriptid);
                }
                try {
                    // The script is removed only when no rule uses it. The record is deleted only
                    // after deleting the file reports success. Otherwise nothing changes and no
                    // message is set.
                    if (!ScriptMetaData.isScriptAttachedtoRule(int_scriptid)) {
                        if (ScriptMetaData.deleteScriptFile(int_scriptid)) {
                            ScriptMetaData.deleteScriptElement(int_scriptid, "");
                        }
                    }
                } catch (SQLException e) {
                    request.setAttribute("duplicate", e.getMessage());
                }

            }
            // Add a script as a scheduled rule
            else if (state.equalsIgnoreCase("schedulerule")) {
                String Schedule = request.getParameter("ScriptSchedule");
                String ruleName = request.getParameter("BpaScheduleName");
                String scriptFileName = request.getParameter("BpaScheduleBuType");
                String scriptParameter = request.getParameter("parameter");
                // On success the request is forwarded to the rules list rather than to a JSP.
                url = "/RulesServlet?state=rules_list";
                try {
                    // The command is the script file name and the parameter joined by one space.
                    // For example, backup.sh and -v give "backup.sh -v". A missing parameter is
                    // concatenated as the text null.
                    RulesMetaData.addScheduledRule(ruleName, Schedule, (scriptFileName + " " + scriptParameter));
                } catch (DuplicateException e) {
                    request.setAttribute("ruleName", ruleName);
                    request.setAttribute("scriptFileName", scriptFileName);
                    request.setAttribute("scriptParameter", scriptParameter);
                    request.setAttribute("Schedule", Schedule);
                    // For save-as-new, the original rule is reloaded so the form can show it
                    // again. ruleId must parse as an integer here.
                    if ((saveAsNew != null) && (saveAsNew.equals("true"))) {
                        int ruleid = Integer.parseInt(request.getParameter("ruleId"));
                        Rule rule = RulesMetaData.getRule(ruleid);
                        request.setAttribute("rule", rule);
                    }
                    request.setAttribute("duplicate", e.getMessage());
                    url = "/jsp/ScriptSchedule.jsp";
                }
            } else if (state.equalsIgnoreCase("schedulerulecreate")) {
                url = "/jsp/ScriptSchedule.jsp";
            } else if (state.equalsIgnoreCase("editschedulerule")) {
                String Schedule = request.getParameter("ScriptSchedule");
                String ruleName = request.getParameter("BpaScheduleName");
                String scriptFileName = request.getParameter("BpaScheduleBuType");
                String scriptParameter = request.getParameter("parameter");
                String strRuleId = request.getParameter("ruleId");
                String strConsequenceId = request.getParameter("consequenceid");
                url = "/RulesServlet?state=rules_list";

                // Both ids stay -1 if the first parse fails. If only consequenceid fails, ruleid
                // keeps its parsed value. The update below runs in either case.
                int ruleid = -1;
                int consequenceid = -1;

                try {
                    ruleid = Integer.parseInt(strRuleId);
                    consequenceid = Integer.parseInt(strConsequenceId);
                } catch (NumberFormatException e) {
                    LOG.error("The RuleID is null " + e.getMessage());
                }

                try {
                    RulesMetaData.updateScheduledRule(ruleid, consequenceid, ruleName, Schedule, (scriptFileName + " "
                            + scriptParameter));
                } catch (DuplicateException e) {
                    // On a duplicate name, the stored rule and the submitted values are put back
                    // so the schedule form can be redisplayed with the error.
                    Rule rule = RulesMetaData.getRule(ruleid);
                    request.setAttribute("rule", rule);
                    request.setAttribute("duplicate", e.getMessage());
                    request.setAttribute("ruleName", ruleName);
                    request.setAttribute("scriptFileName", scriptFileName);
                    request.setAttribute("scriptParameter", scriptParameter);
                    request.setAttribute("Schedule", Schedule);
                    url = "/jsp/ScriptSchedule.jsp";
                }
            }
            //END Script as Scheduled Rule    
        }
        // The script list is loaded on every path that reaches the forward, including the forward
        // to the rules list.
        List allScripts = ScriptMetaData.getScriptList();
        request.setAttribute("allscripts", allScripts);
        ServletContext context = getServletContext();
        RequestDispatcher rd = context.getRequestDispatcher(url);
        rd.forward(request, response);
    }

    /**
     * Writes the uploaded item to the given path and returns false when any exception occurs while
     * writing. The item's streams are closed in finally, and failures while closing are only
     * logged and do not change the result.
     */
    private boolean processUploadedFile(FileItem fItem, String szUploadFile) {
        try {
            File uploadedFile = new File(szUploadFile);
            fItem.write(uploadedFile);
        } catch (Exception ie) {
            LOG.error(ie.getMessage(), ie);
            return false;
        } finally {
            try {
                fItem.getOutputStream().close();
                fItem.getInputStream().close();
            } catch (IOException ie) {
                LOG.error(ie.getMessage(), ie);
            }

        }
        return true;
    }

    /**
     * Keeps only the part after the last / or \, so C:\scripts\run.bat becomes run.bat and null
     * stays null. A separator at index 0 returns the name unchanged. A trailing separator, as in
     * dir/, gives an empty string.
     */
    private String getUploadedFileName(String name) {
        if (name == null) {
            return null;
        }
        int ch = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        if (ch > 0 && ch < name.length()) {
            String retVal = name.substring(ch + 1, name.length());
            return retVal;
        }
        return name;
    }
}
