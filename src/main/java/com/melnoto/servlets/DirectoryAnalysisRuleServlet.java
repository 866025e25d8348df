/*
 * Drives the create, save and edit screens for one kind of rule, always using rule type 4, with
 * the rule_state parameter choosing the step. create_rule prepares the session Rule and shows an
 * empty form. save_rule parses the submitted thresholds and file action, then either inserts a new
 * rule or updates an existing one, depending on rule_internal_state. After a successful save, the
 * request either returns to the rules list or falls through to edit_rule. edit_rule reloads the
 * stored rule, its schedule and its action into the form. A DuplicateException at save time shows
 * the form again with the submitted values. saveAsNew turns any request into a save that creates a
 * copy from a fresh Rule.
 */
package com.melnoto.servlets;

import com.melnoto.domain.FARepMetaData;
import com.melnoto.domain.FARepository;
import com.melnoto.domain.rule.Rule;
import com.melnoto.domain.rule.RulesMetaData;
import com.melnoto.domain.rule.directory.DirectoryAnalysisRuleInfo;
import com.melnoto.domain.rule.directory.DirectoryAnalysisRuleMetaData;
import com.melnoto.domain.rule.file.FileAction;
import com.melnoto.utils.DuplicateException;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DirectoryAnalysisRuleServlet
extends AbstractProfilerServlet
implements ServerConstants
{
    private static final Log LOG = LogFactory.getLog("profiler");

    

    public void handleRequest(HttpServletRequest request,
            HttpServletResponse response) throws ServletException,
            IOException, SQLException {
        HttpSession session = request.getSession();

        // The rule id comes in as text; it is kept as the string id because every later path,
        // whether forwarding or reloading, reads it from there.
        String state = request.getParameter("rule_state");
        String id = request.getParameter("ruleId");
        // -1 marks an id not yet known; the save paths overwrite both values before use.
        int ruleId = -1;
        int newRuleId = -1;
        // 0 is the action code used when the form sends no actionChoice.
        int typeOfAction = 0;
        if(LOG.isDebugEnabled())
	        LOG.debug("ruleState "+state);
        // showActions is never changed in this method, so every forward to the JSP passes false.
        String showActions = "false";
        
        String saveAsNew = request.getParameter("saveAsNew");

        // saveAsNew overrides whatever rule_state was sent, so the request always takes the save
        // path.
        if (saveAsNew != null && saveAsNew.equals("true")){// just make it
                                                                // to
                                                                // save_rule
                                                                // state
            state = "save_rule";
        }
        // Listing is delegated to RulesServlet and nothing else in this method runs.
        if (state != null && state.equals("listRules")) {
            String url =
                    "/RulesServlet?state=rules_list";

            ServletContext context = getServletContext();
            RequestDispatcher rd = context
                                    .getRequestDispatcher(url);
            rd.forward(request, response);
            return;
        } 
        else if (state != null && state.equals("create_rule")) {
            // The session must already hold a Rule under the key rule; it is set to type 4 and
            // stored back for the save step to use.
            Rule rule = (Rule) session.getAttribute("rule");
            rule.setType(4);
            session.setAttribute("rule", rule);

            request.setAttribute("rule_state", state);

            List allFAReps = FARepMetaData.getRepositoryList();
            request.setAttribute("allFAReps", allFAReps);
            
            // A new rule form starts with the pattern .* filled in.
            request.setAttribute("pattern", new String(".*"));
            
            String url = "/jsp/DirectoryAnalysisRule.jsp?showActions="+showActions;
            ServletContext context = getServletContext();
            RequestDispatcher rd = context
                    .getRequestDispatcher(url);
            rd.forward(request, response);
            return;

        } 
        else if (state != null && state.equals("save_rule")) {
            // On save, the session Rule is the object that gets named and inserted on the create
            // path; the edit path does not use it.
            Rule rule = (Rule) session.getAttribute("rule");
            String ruleInternalstate = request
                    .getParameter("rule_internal_state");
            String Schedule = request.getParameter("schedule");
            // alldone is read here and dereferenced after a successful save, so the form must
            // always send it.
            String isAllDone = request.getParameter("alldone");
            
            // -1 stands for a count left blank; it is kept when the submitted text contains the
            // letter N.
            long dirCount = -1;
            long fileCount = -1;
            long curDirFileCount = -1;
            
            // Save-as-new switches to the create path with a fresh Rule, so the session Rule and
            // the rule being edited are left untouched and a separate rule is inserted.
            if (saveAsNew!=null && saveAsNew.equals("true")){

                ruleInternalstate = "create_rule";// just make it
                // to
                // create_rule
                // state
                rule = new Rule();
                rule.setType(4);
            }

            if(LOG.isDebugEnabled())
            	LOG.debug("Entering into save section..");
            // Create path: every numeric field other than the three counts goes through
            // Long.parseLong, so a missing or non-numeric value throws NumberFormatException
            // before anything is stored.
            if ((ruleInternalstate != null)
                    && (ruleInternalstate.equals("create_rule"))) {
                String newRuleName = request.getParameter("ruleName");
                
                String limitType = request.getParameter("limitType");
                long limitSize = Long.parseLong(request.getParameter("limitSize"));
                
                
                // The fileCount parameter feeds dirCount, and MinFileCount feeds fileCount. Any
                // value containing an uppercase N, for example N/A, leaves -1; otherwise, 25
                // becomes 25.
                String temp = request.getParameter("fileCount");
                if (temp.indexOf('N')==-1){
                    dirCount = Long.parseLong(temp);
                }
                
                temp = request.getParameter("MinFileCount");
                if (temp.indexOf('N')==-1){
                    fileCount = Long.parseLong(temp);
                }
                
                long totalSize = Long.parseLong(request.getParameter("MinFileSize"));
                
                temp = request.getParameter("MinFileCountCurDir");
                if (temp.indexOf('N')==-1){
                    curDirFileCount = Long.parseLong(temp);
                }
                
                long curDirFileSize = Long.parseLong(request.getParameter("MinFileSizeCurDir"));
                long ageAccessTime = Long.parseLong(request.getParameter("MinDaysAgeCreated"));
                long ageModifiedTime = Long.parseLong(request.getParameter("MinDaysAgeModified"));
                long curDirAgeAccessTime = Long.parseLong(request.getParameter("MinDaysAgeCreatedCurDir"));
                long curDirAgeModifiedTime = Long.parseLong(request.getParameter("MinDaysAgeModifiedCurDir"));
                long percentageNested = Long.parseLong(request.getParameter("MinPercentage"));
                long percentageCurrent = Long.parseLong(request.getParameter("MinPercentageCurDir"));
                
                String pattern = request.getParameter("pattern");

                // Both values are reset before the insert so the create path does not depend on
                // values left over from earlier steps.
                ruleId = 0;
                typeOfAction = 0;
                /* Retrieving the FA repositories */            
                String messageType = request.getParameter("actionChoice");
                // With no actionChoice, typeOfAction stays 0 and the repository id stays -1.
                if(messageType!=null)
                    typeOfAction = Integer.parseInt(messageType);
                String selectedFARep = "-1";
                String destIp = null;
                String destShare = null;
                String destExport = null;
                String destPath = null;



                // Only action codes 2, 5, 6 and 7 take a repository, each from its own form field.
                // If that field is absent, selectedFARep becomes null and the id falls back to -1.
                // For any other code it stays "-1".
                if (messageType != null && messageType.equals(Integer.toString(2)))
                    // Move
                    selectedFARep = request.getParameter("selectedFARepMove");
                else if (messageType != null && messageType.equals(Integer.toString(5))) // Copy
                    selectedFARep =
                            request.getParameter("selectedFARepCopy");
                else if (messageType != null && messageType.equals(Integer.toString(6)))
                    selectedFARep =
                             request.getParameter("selectedDARepCompressMoveSel");
                else if (messageType != null && messageType.equals(Integer.toString(7)))
                    selectedFARep =
                           request.getParameter("selectedDARepCompressMoveRemoteSel");

                int nSelectedFARep = -1;// when no repository is selected, keep -1
                if (selectedFARep != null)
                    nSelectedFARep = Integer.parseInt(selectedFARep);
                // When a repository is returned, its address, share, export and path become the
                // action's destination; otherwise all four stay null.
                FARepository faRepository = FARepMetaData.getFARepository(nSelectedFARep);

                if (faRepository != null) {
                    destIp = faRepository.getIpAddress();
                    destShare = faRepository.getShareName();
                    destExport = faRepository.getExportName();
                    destPath = faRepository.getPath();
                }


                // The action may come back null; the repository id is attached only to a non-null
                // action, so a null action reaches insertRule as it is.
                FileAction fAction = DirectoryAnalysisRuleMetaData.createDirectoryAction(typeOfAction, destIp, destShare, destExport, destPath);
                if (fAction != null) {
                    fAction.setFaRepId(nSelectedFARep);
                }

                // The order matters: addNewRule returns the id, the id is set on the rule, and
                // insertRule receives both the rule and an info object that carries that same id.
                try {
                    rule.setName(newRuleName);
                    rule.setClassId(0);
                    rule.setType(4);
                    rule.setRecurrence(Schedule);
                    ruleId =
                            DirectoryAnalysisRuleMetaData.addNewRule(rule);
                    rule.setRuleId(ruleId);
                    newRuleId =
                            DirectoryAnalysisRuleMetaData.insertRule(rule,
                                    new DirectoryAnalysisRuleInfo(ruleId,newRuleName,limitType,limitSize,dirCount,fileCount,totalSize,curDirFileCount,
                                            curDirFileSize, ageAccessTime, ageModifiedTime,curDirAgeAccessTime, curDirAgeModifiedTime,percentageNested,percentageCurrent,pattern),Schedule,
                                            fAction);

                    // The id returned by insertRule replaces the request's id, so the edit_rule
                    // view reached after this save loads the rule that was just created.
                    id = newRuleId + "";
                    rule = null;

                } catch (DuplicateException e) {

                    LOG.error(e.getMessage());

                    // The form is shown again with the submitted values, the duplicate message and
                    // the schedule, and no rule is saved.
                    request.setAttribute("DuplicateException", e.getMessage());
                    request.setAttribute("rule_state", "create_rule");
                    request.setAttribute("schedule", Schedule);
                    // For save-as-new, the form goes back to edit mode on the rule the copy came
                    // from, because id still holds the original ruleId parameter; for a plain
                    // create, ruleId stays 0.
                    if(saveAsNew!=null && saveAsNew.equalsIgnoreCase("true"))
                    {
                        request.setAttribute("rule_state", "edit_rule");
                        ruleId = Integer.parseInt(id);
                    }
                    request.setAttribute("directory_rules", new DirectoryAnalysisRuleInfo(ruleId,newRuleName,limitType,limitSize,dirCount,fileCount,totalSize,curDirFileCount,
                            curDirFileSize, ageAccessTime, ageModifiedTime,curDirAgeAccessTime, curDirAgeModifiedTime,percentageNested,percentageCurrent,pattern));


                    List allFAReps = FARepMetaData.getRepositoryList();
                    request.setAttribute("allFAReps", allFAReps);
                    request.setAttribute("ruleId", id);

                    // The stored action's code and repository id refill the action controls;
                    // without an action, the form falls back to code 0 and repository -1.
                    if (fAction != null) {
                        request.setAttribute("actionChoice", Integer.toString(fAction.getActionType()));
                        request.setAttribute("farepId", Integer.toString(fAction.getFaRepId()));
                    }
                    else {
                        request.setAttribute("actionChoice", Integer.toString(0));
                        request.setAttribute("farepId", Integer.toString(-1));
                    }

                    String url = "/jsp/DirectoryAnalysisRule.jsp" + "?showActions=" + showActions;
                    ServletContext context = getServletContext();
                    RequestDispatcher rd = context.getRequestDispatcher(url);
                    rd.forward(request, response);
                    return;
                }
            } 
            else if ((ruleInternalstate != null)
                    && (ruleInternalstate.equals("edit_rule"))) {
                // Edit path: ruleId must be a numeric parameter, and id is set from it so the edit
                // view reloads the same rule.
                ruleId = Integer.parseInt(request
                        .getParameter("ruleId"));
                id=ruleId+"";
                

                String newRuleName = request.getParameter("ruleName");
                
                String limitType = request.getParameter("limitType");
                long limitSize = Long.parseLong(request.getParameter("limitSize"));
                
                // The same N rule applies here: any text containing N keeps -1, and anything else
                // must parse as a long.
                String temp = request.getParameter("fileCount");
                if (temp.indexOf('N')==-1){
                    dirCount = Long.parseLong(temp);
                }
                
                temp = request.getParameter("MinFileCount");
                if (temp.indexOf('N')==-1){
                    fileCount = Long.parseLong(temp);
                }
                
                long totalSize = Long.parseLong(request.getParameter("MinFileSize"));
                
                temp = request.getParameter("MinFileCountCurDir");
                if (temp.indexOf('N')==-1){
                    curDirFileCount = Long.parseLong(temp);
                }
                
                long curDirFileSize = Long.parseLong(request.getParameter("MinFileSizeCurDir"));
                long ageAccessTime = Long.parseLong(request.getParameter("MinDaysAgeCreated"));
                long ageModifiedTime = Long.parseLong(request.getParameter("MinDaysAgeModified"));
                long curDirAgeAccessTime = Long.parseLong(request.getParameter("MinDaysAgeCreatedCurDir"));
                long curDirAgeModifiedTime = Long.parseLong(request.getParameter("MinDaysAgeModifiedCurDir"));
                long percentageNested = Long.parseLong(request.getParameter("MinPercentage"));
                long percentageCurrent = Long.parseLong(request.getParameter("MinPercentageCurDir"));
                String pattern = request.getParameter("pattern");
                
                
                /* Retrieving the FA repositories */

                String messageType = request.getParameter("actionChoice");
                String selectedFARep = "-1";
                String destIp = null;
                String destShare = null;
                String destExport = null;
                String destPath = null;

                // Repository selection works as on the create path; here the action code is parsed
                // only after the repository lookup, and the result is the same.
                if (messageType != null && messageType.equals(Integer.toString(2)))
                    // Move
                    selectedFARep =
                            request.getParameter("selectedFARepMove");
                else if (messageType != null && messageType.equals(Integer.toString(5)))
                    // Copy
                    selectedFARep =
                            request.getParameter("selectedFARepCopy");
                else if (messageType != null && messageType.equals(Integer.toString(6)))
                    selectedFARep =
                             request.getParameter("selectedDARepCompressMoveSel");
                else if (messageType != null && messageType.equals(Integer.toString(7)))
                    selectedFARep =
                            request.getParameter("selectedDARepCompressMoveRemoteSel");

                int nSelectedFARep = -1;// for Move/Copy, when no repository is selected, set nSelectedRep=-1
                if (selectedFARep != null)
                    nSelectedFARep = Integer.parseInt(selectedFARep);

                FARepository faRepository = FARepMetaData
                        .getFARepository(nSelectedFARep);

                if (faRepository != null) {
                    destIp = faRepository.getIpAddress();
                    destShare = faRepository.getShareName();
                    destExport = faRepository.getExportName();
                    destPath = faRepository.getPath();
                }
                if(messageType!=null)
                    typeOfAction = Integer.parseInt(messageType);

                FileAction fAction = DirectoryAnalysisRuleMetaData.createDirectoryAction(typeOfAction, destIp, destShare, destExport, destPath);
                if (fAction != null) {
                    fAction.setFaRepId(nSelectedFARep);
                }

                try {
                    // editRule receives the updated thresholds, schedule and action for the
                    // existing ruleId. A DuplicateException leaves the stored rule as it was and
                    // shows the submitted values again.
                    DirectoryAnalysisRuleMetaData.editRule(new DirectoryAnalysisRuleInfo(ruleId,newRuleName,limitType,limitSize,dirCount,fileCount,totalSize,curDirFileCount,
                            curDirFileSize, ageAccessTime, ageModifiedTime,curDirAgeAccessTime, curDirAgeModifiedTime,percentageNested,percentageCurrent,pattern),Schedule,
                            fAction);

                    // The configuration rows are read back only to be logged at debug level;
                    // nothing else uses them.
                    List print  = RulesMetaData.getTekcfgRule(ruleId);
                    for(int j=0;j<print.size();j++)
                    {
                        if(LOG.isDebugEnabled())
                        	LOG.debug(print.get(j).toString());
                    }
                } catch (DuplicateException e) {
                    LOG.error(e.getMessage());

                    request.setAttribute("DuplicateException", e
                                            .getMessage());
                    // The failed edit is shown in edit mode with the submitted values and the
                    // original id.
                    request.setAttribute("rule_state", "edit_rule");
                    request.setAttribute("schedule", Schedule);
                    request.setAttribute("directory_rules", new DirectoryAnalysisRuleInfo(ruleId,newRuleName,limitType,limitSize,dirCount,fileCount,totalSize,curDirFileCount,
                                curDirFileSize, ageAccessTime, ageModifiedTime,curDirAgeAccessTime, curDirAgeModifiedTime,percentageNested,percentageCurrent,pattern));


                    List allFAReps = FARepMetaData.getRepositoryList();
                    request.setAttribute("allFAReps", allFAReps);
                    request.setAttribute("ruleId", id);

                    // The action controls are refilled from the submitted action, or with code 0
                    // and repository -1 when there is none.
                    if (fAction != null) {
                        request.setAttribute("actionChoice", Integer.toString(fAction.getActionType()));
                        request.setAttribute("farepId", Integer.toString(fAction.getFaRepId()));
                    }
                    else {
                        request.setAttribute("actionChoice", Integer.toString(0));
                        request.setAttribute("farepId", Integer.toString(-1));
                    }

                    String url = "/jsp/DirectoryAnalysisRule.jsp?showActions="+showActions;
                    ServletContext context = getServletContext();
                    RequestDispatcher rd = context
                            .getRequestDispatcher(url);
                    rd.forward(request, response);
                    return;
                }
                
            }

            String url ="";

            // A successful save with alldone set to true, in any case, returns to the rules list.
            // Otherwise state becomes edit_rule, and the saved rule is shown by the block below.
            if(isAllDone.equalsIgnoreCase("true")){
            
                url = "/RulesServlet?state=rules_list";
                ServletContext context = getServletContext();
                RequestDispatcher rd = context
                                        .getRequestDispatcher(url);
                rd.forward(request, response);
                return;
                
            }
            
                // after saving, show the rule in edit mode
                state = "edit_rule";
        }

        // Reached directly with rule_state edit_rule or after a save. It reloads everything from
        // storage, so the form shows the stored rule, not the submitted text.
        if (state != null && state.equals("edit_rule")) {
            
            // After a save, id already holds the saved rule's id; only a direct edit request reads
            // it from the ruleId parameter.
            if(id==null)
                id = request.getParameter("ruleId");
            DirectoryAnalysisRuleInfo rule = DirectoryAnalysisRuleMetaData.getDirectoryAnalysisRule(Integer.parseInt(id));
            request.setAttribute("directory_rules", rule);
            request.setAttribute("rule_state", state);
            
            // The schedule is loaded separately from the rule info, and both are looked up by the
            // same parsed id.
            request.setAttribute("schedule", DirectoryAnalysisRuleMetaData.getScheduleForRuleId(Integer.parseInt(id)));
            List allFAReps = FARepMetaData.getRepositoryList();
            request.setAttribute("allFAReps", allFAReps);
            request.setAttribute("ruleId", id);

            ruleId = Integer.parseInt(id);
            // The stored action is dereferenced at once, so every rule edited here must have an
            // action record for its id.
            FileAction fAction =
                    DirectoryAnalysisRuleMetaData.getAction(ruleId);
            request.setAttribute("actionChoice", Integer.toString(fAction.getActionType()));
            request.setAttribute("farepId", Integer.toString(fAction.getFaRepId()));
            
            
            String url = "/jsp/DirectoryAnalysisRule.jsp"+ "?showActions=" + showActions;
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
            return;
        }


    }
}
