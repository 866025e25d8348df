/*
 * Handles the form for creating, editing and saving file rules by routing each request on
 * rule_state, then either forwarding to another servlet or loading file types, owners and
 * repositories into request attributes and forwarding to FileRules.jsp. Saving turns the form's
 * operator/value pairs into min/max ranges for size in bytes and for access, modification and
 * creation age in days. It builds a FileRuleInfo and a FileAction from them and stores both
 * through FileRulesMetaData. A save that is not finished falls through into the edit_rule branch,
 * which reloads the rule from storage, so the save branches must set ruleIdStr before that branch
 * runs. The two private helpers rebuild the 'available' lists without the user's current picks
 * when a duplicate name sends the form back.
 */
package com.melnoto.servlets;

import com.melnoto.domain.FARepMetaData;
import com.melnoto.domain.FARepository;
import com.melnoto.domain.FTGroupMetaData;
import com.melnoto.domain.rule.Rule;
import com.melnoto.domain.rule.file.FileAction;
import com.melnoto.domain.rule.file.FileRuleInfo;
import com.melnoto.domain.rule.file.FileRulesMetaData;
import com.melnoto.utils.DuplicateException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps no per-request state in fields; each request works through locals, request attributes and
 * the session attribute 'rule'.
 */
public class FileRulesServlet extends AbstractProfilerServlet implements ServerConstants {

	/**
	 * Logger under the 'profiler' category; debug calls are guarded so the string concatenation is
	 * skipped when debug is off.
	 */
	private static final Log LOG = LogFactory.getLog("profiler");
	

	/**
	 *	Forwards to FileRules.jsp to create or edit file rules.
	 * <p>
	 * The following actions ("rule_state" parameter values from request object) can be performed from the jsp created by this servlet:<br>
	 * <ll><li> listRules - delegates to RulesServlet (state=rules_list) to list all file rules
	 * <li> save_rule - save(create or edit) a rule, then forwards to the rules or policies list, or to edit_rule
	 * <li> create_rule - forwards to FileRules.jsp to create a new file rule
	 * <li> edit_rule - forwards to FileRules.jsp to edit an existing file rule
	 * </ll>
	 */
	@Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException, SQLException {
        HttpSession session = request.getSession();
        String ruleState = (String) request.getParameter("rule_state");
        String ruleIdStr = (String) request.getParameter("ruleId");
        // Stays -1 unless a create succeeds; insertRule's result replaces it and is copied into
        // ruleIdStr so the edit_rule branch below can reload the new rule.
        int newRuleId = -1;
        // Defaults to 0 when no actionChoice is posted, and is passed to createFileAction in both
        // save branches.
        int nActionType = 0;
		if(LOG.isDebugEnabled())
		{
			LOG.debug("ruleState " + ruleState);
		}
    	// Never reassigned, so every forward to FileRules.jsp carries showActions=false.
    	String showActions = "false";
    	//check if this is a save as action, if so change state to save_rule
    	String saveAsNewStr = (String) request.getParameter("saveAsNew");
    	// Save-as-new is checked before dispatch so it overrides whatever rule_state was posted;
    	// it is checked again inside save_rule to force a create.
    	if (saveAsNewStr != null && saveAsNewStr.equals("true")) {
			ruleState = "save_rule";
		}
    	// Adding a file type happens before any dispatch, so its result message is on the request
    	// for whichever page is rendered; the literal text "null" counts as no value.
    	String newFileType = (String) request.getParameter("addFileType");
    	if (newFileType != null && !newFileType.equals("null") && !newFileType.equals("")) {
			String newFileTypeMessage = FTGroupMetaData.addNewFileType(newFileType, false);
			request.setAttribute("newFileTypeMessage", newFileTypeMessage);
		}

        // Delegates listing to RulesServlet and returns at once, so none of the branches below
        // run.
        if (ruleState != null && ruleState.equals("listRules")){
        	String url ="/RulesServlet?state=rules_list";
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
            return;
        }
		else if (ruleState != null && ruleState.equals("create_rule")) {
			// Requires an earlier step to have stored a Rule under 'rule' in the session; this
			// branch sets its type to 1 and writes it back before the form is shown.
			Rule rule = (Rule) session.getAttribute("rule");
			rule.setType(1);
			session.setAttribute("rule", rule);
			String regExp = (String) request.getParameter("regExp");
			// A missing, empty or literal "null" filter becomes the empty pattern, passed to
			// getFileTypes with case-insensitive matching.
			if (regExp == null || regExp.equals("null") || regExp.equals("")) regExp = "";
			List availfileTypes = FileRulesMetaData.getFileTypes(regExp, false);
			request.setAttribute("availFileTypes", availfileTypes);
			List availfileOwners = FileRulesMetaData.getFileOwners();
			request.setAttribute("availFileOwners", availfileOwners);
			request.setAttribute("rule_state", ruleState);

			List allFAReps = FARepMetaData.getRepositoryList();
			request.setAttribute("allFAReps", allFAReps);

			String url = "/jsp/FileRules.jsp" + "?showActions="+showActions;
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.forward(request, response);
			return;
		} else if (ruleState != null && ruleState.equals("save_rule")) {
	        // A normal save reuses the session Rule, while save-as-new replaces it with a fresh
	        // Rule of type 1, so the stored rule being edited is not overwritten.
	        Rule rule = (Rule) session.getAttribute("rule");
	        String ruleInternalstate = (String) request.getParameter("rule_internal_state");	
			if (saveAsNewStr != null && saveAsNewStr.equals("true")) {
				ruleInternalstate = "create_rule";
				rule = new Rule();
				rule.setType(1);
			}
	        String isAllDone = (String) request.getParameter("alldone");
	        // Boolean.valueOf gives false for a missing parameter or any text other than "true"
	        // (case ignored), which sends a finished save to the rules list instead of the policy
	        // list.
	        Boolean policyPage = Boolean.valueOf(request.getParameter("policyPage"));
	        
			if (ruleInternalstate != null && ruleInternalstate.equals("create_rule")) {
				String newRuleName = (String) request.getParameter("ruleName");
				// fileCount must be present and numeric; Integer.parseInt throws
				// NumberFormatException otherwise, before anything is stored.
				int fileCount = Integer.parseInt((String) request.getParameter("fileCount"));
				String limitType = (String) request.getParameter("limitType");
				long sizeValueFirst = -1, sizeValueSecond = -1, minSize = -1, maxSize = -1;
				String operatorSize = (String) request.getParameter("operatorSize");
				String memSizeUnit = "MB";
				// An absent operator is not treated as None because null fails the equals test, so
				// the value field must then parse. With None, both bounds stay -1 and the unit
				// stays MB.
				if (!"None".equals(operatorSize)) {
					sizeValueFirst = Long.parseLong((String) request.getParameter("sizeValueFirst"));
					memSizeUnit = (String) request.getParameter("memSizeUnit");
					// Converts to bytes in long arithmetic, e.g. 5 MB becomes 5 * 1024 * 1024 =
					// 5242880 and 2 GB becomes 2147483648 without int overflow; an unlisted unit
					// leaves the number unchanged.
					if ("KB".equals(memSizeUnit))
						sizeValueFirst = sizeValueFirst * 1024;
					else if ("MB".equals(memSizeUnit))
						sizeValueFirst = sizeValueFirst * 1024 * 1024;
					else if ("GB".equals(memSizeUnit))
						sizeValueFirst = sizeValueFirst * 1024 * 1024 * 1024;
					// Maps the operator to a closed range: between uses both values, <= gives [0,
					// value], >= gives [value, Long.MAX_VALUE] and = gives [value, value]; any
					// other operator leaves both bounds at -1.
					if ("between".equals(operatorSize)) {
						sizeValueSecond = Long.parseLong((String) request.getParameter("sizeValueSecond"));
						if ("KB".equals(memSizeUnit))
							sizeValueSecond = sizeValueSecond * 1024;
						else if ("MB".equals(memSizeUnit))
							sizeValueSecond = sizeValueSecond * 1024 * 1024;
						else if ("GB".equals(memSizeUnit))
							sizeValueSecond = sizeValueSecond * 1024 * 1024 * 1024;
						minSize = sizeValueFirst;
						maxSize = sizeValueSecond;
					} else if ("<=".equals(operatorSize)) {
						maxSize = sizeValueFirst;
						minSize = 0;
					} else if (">=".equals(operatorSize)) {
						minSize = sizeValueFirst;
						maxSize = Long.MAX_VALUE;
					} else if ("=".equals(operatorSize)) {
						minSize = sizeValueFirst;
						maxSize = sizeValueFirst;
					}
				}

				long accessValueFirst = -1, minAccess = -1, maxAccess = -1;
				String operatorAccess = (String) request.getParameter("operatorAccessed");
				// Access bounds are day counts and get no unit conversion; >= caps the upper bound
				// at 365*100 = 36500 days, and only between, <= and >= set bounds, so any other
				// operator keeps -1.
				if (!"None".equals(operatorAccess)) {
					accessValueFirst = Long.parseLong((String) request.getParameter("accessedValueFirst"));
					if ("between".equals(operatorAccess)) {
						minAccess = accessValueFirst;
						//number of days
						maxAccess = Long.parseLong((String) request.getParameter("accessedValueSecond"));
					} else if ("<=".equals(operatorAccess)) {
						maxAccess = accessValueFirst;
						minAccess = 0;
					} else if (">=".equals(operatorAccess)) {
						minAccess = accessValueFirst;
						//number of days
						maxAccess = 365*100;
					}
				}

				long modifiedValueFirst = -1, minModifiedAge = -1, maxModifiedAge = -1;
				String operatorModified = (String) request.getParameter("operatorModified");
				// Same day-range mapping as access age, e.g. <= 30 gives [0, 30] and >= 30 gives
				// [30, 36500].
				if (!"None".equals(operatorModified)) {
					//number of days
					modifiedValueFirst = Long.parseLong((String) request.getParameter("modifiedValueFirst"));
										
					if ("between".equals(operatorModified)) {
						minModifiedAge = modifiedValueFirst;
						//number of days
						maxModifiedAge = Long.parseLong((String) request.getParameter("modifiedValueSecond"));
					} else if ("<=".equals(operatorModified)) {	
						maxModifiedAge = modifiedValueFirst;
						minModifiedAge = 0;
					} else if (">=".equals(operatorModified)) {
						minModifiedAge = modifiedValueFirst;
						//number of days
						maxModifiedAge = 365*100;
					}
				}

				long createdValueFirst = -1, minCreatedAge = -1, maxCreatedAge = -1;
				String operatorCreated = (String) request.getParameter("operatorCreated");
				// Creation age follows the same mapping as access and modification age.
				if (!"None".equals(operatorCreated)) {
					//number of days
					createdValueFirst = Long.parseLong((String) request.getParameter("createdValueFirst"));
										
					if ("between".equals(operatorCreated)) {
						minCreatedAge = createdValueFirst;
						//number of days
						maxCreatedAge = Long.parseLong((String) request.getParameter("createdValueSecond"));
					} else if ("<=".equals(operatorCreated)) {
						maxCreatedAge = createdValueFirst;
						minCreatedAge = 0;
					} else if (">=".equals(operatorCreated)) {
						minCreatedAge = createdValueFirst;
						//number of days
						maxCreatedAge = 365*100;
					}
				}
			
				String filePathRegex = (String) request.getParameter("filePathRegex");
			
				// getParameterValues returns null when nothing was selected, so these lists stay
				// null rather than empty; Arrays.asList wraps the array as a fixed-size list.
				String[] selFileTypes = (String[]) request.getParameterValues("selFileTypes");
				List fileTypes = null;
				if (selFileTypes != null) {
					fileTypes = Arrays.asList(selFileTypes);
				}

				String[] selFileOwners = (String[]) request.getParameterValues("selFileOwners");
				List fileOwners = null;
				if (selFileOwners != null) {
					fileOwners = Arrays.asList(selFileOwners);
				}
				
	            String actionType = (String) request.getParameter("actionChoice");
				nActionType = 0;
				if (actionType != null)
					nActionType = Integer.parseInt(actionType);
				
				// Only move and copy read a repository choice; every other action keeps -1, which
				// is still looked up and, when an action is created, set as its repository id.
				String selectedFARep = "-1"; 
				String destIp = null, destShare = null, destExport = null, destPath = null;
				// 2 = move, 5 = copy
				if ((actionType != null) && (actionType.equals(Integer.toString(2)))){
					selectedFARep = (String)request.getParameter("selectedFARepMove");
				}
				else if ((actionType != null) && (actionType.equals(Integer.toString(5)))){
					selectedFARep = (String)request.getParameter("selectedFARepCopy");
				}

				// The chosen repository parameter must be numeric, and the destination fields stay
				// null when the lookup returns no repository.
				int nSelectedFARep =  Integer.parseInt(selectedFARep);
				FARepository faRepository = FARepMetaData.getFARepository(nSelectedFARep);
				if(faRepository != null)
				{
					destIp = faRepository.getIpAddress();
					destShare = faRepository.getShareName();
					destExport = faRepository.getExportName();
					destPath = faRepository.getPath();
				}
				FileAction fAction = FileRulesMetaData.createFileAction(nActionType, destIp, destShare, destExport, destPath);
				// createFileAction may return null, in which case no repository id is recorded and
				// the duplicate-name path below skips the action attributes.
				if(fAction != null)
					fAction.setFaRepId(nSelectedFARep);

				try {
					rule.setName(newRuleName);
					rule.setClassId(FileRulesMetaData.FILERULECLASSID);
					// Storing takes two steps: addNewRule stores the base rule and yields its id,
					// which is set on the Rule before insertRule stores the file criteria and
					// action and returns the id used for the reload.
					int ruleId = FileRulesMetaData.addNewRule(rule);
					rule.setRuleId(ruleId);
					newRuleId = FileRulesMetaData.insertRule(rule, new FileRuleInfo(ruleId, newRuleName, fileCount, limitType, minSize, minAccess,
							minModifiedAge, maxSize, maxAccess, 
							maxModifiedAge, memSizeUnit, operatorSize, operatorAccess, operatorModified, filePathRegex, fileTypes, fileOwners, 
							minCreatedAge, maxCreatedAge, operatorCreated), fAction);
					ruleIdStr = newRuleId + "";
					// Clears only the local reference; the session attribute 'rule' still holds
					// the Rule object.
					rule = null;
				} catch (DuplicateException e) {
					//return to create 
					request.setAttribute("DuplicateException", e.getMessage());
					request.setAttribute("rule_state", "create_rule");
					if (saveAsNewStr != null && saveAsNewStr.equalsIgnoreCase("true"))
						request.setAttribute("rule_state", "edit_rule");
					// Parses the posted ruleId, so a create that hits a duplicate needs that
					// parameter to be numeric; owners and types are set again only when non-null.
					FileRuleInfo frInfo = new FileRuleInfo(Integer.parseInt(ruleIdStr), newRuleName, fileCount,
							 limitType, minSize, minAccess,
							minModifiedAge, maxSize, maxAccess, 
							maxModifiedAge, memSizeUnit, operatorSize, operatorAccess, operatorModified, filePathRegex, fileTypes, fileOwners,
							minCreatedAge, maxCreatedAge, operatorCreated);
					if (fileOwners != null) frInfo.setFileOwners(fileOwners);
					if (fileTypes != null) frInfo.setFileTypes(fileTypes);
					request.setAttribute("fileRule", frInfo);
																				
					String regExp = (String) request.getParameter("regExp");
					if (regExp == null || regExp.equals("null") || regExp.equals("")) regExp = "";
					// The available lists leave out what the user already picked, so the JSP does
					// not show one item in both the available and the selected list.
					List availfileTypes = updateAvailableFileTypesLs(fileTypes,regExp); 
					request.setAttribute("availFileTypes", availfileTypes);
					List availfileOwners = updateAvailableFileOwnersLs(fileOwners);
					request.setAttribute("availFileOwners", availfileOwners);
					List allFAReps = FARepMetaData.getRepositoryList();
					request.setAttribute("allFAReps", allFAReps);
					if(fAction != null)
					{
						request.setAttribute("actionChoice", Integer.toString(fAction.getActionType()));
						request.setAttribute("farepId", Integer.toString(fAction.getFaRepId()));
					}
					

					String url = "/jsp/FileRules.jsp" + "?showActions="+showActions;
					ServletContext context = getServletContext();
					RequestDispatcher rd = context.getRequestDispatcher(url);
					rd.forward(request, response);
					return;
				}
			} else if (ruleInternalstate != null && ruleInternalstate.equals("edit_rule")) {				
				String newRuleName = (String) request.getParameter("ruleName");
				// Unlike create, edit takes the id from the request and sets ruleIdStr at once, so
				// the fall-through reload loads the same rule.
				int ruleId = Integer.parseInt((String) request.getParameter("ruleId"));
				ruleIdStr = ruleId+"";
				int fileCount = Integer.parseInt((String) request.getParameter("fileCount"));
				String limitType = (String) request.getParameter("limitType");
				// Range parsing repeats the create branch step for step, so any change to
				// operators or units must be made in both places.
				long sizeValueFirst = -1, sizeValueSecond = -1, minSize = -1, maxSize = -1;
				String operatorSize = (String) request.getParameter("operatorSize");
				String memSizeUnit = "MB";
				if (!"None".equals(operatorSize)) {
					sizeValueFirst = Long.parseLong((String) request.getParameter("sizeValueFirst"));
					memSizeUnit = (String) request.getParameter("memSizeUnit");
					if ("KB".equals(memSizeUnit))
						sizeValueFirst = sizeValueFirst * 1024;
					else if ("MB".equals(memSizeUnit))
						sizeValueFirst = sizeValueFirst * 1024 * 1024;
					else if ("GB".equals(memSizeUnit))
						sizeValueFirst = sizeValueFirst * 1024 * 1024 * 1024;
					if ("between".equals(operatorSize)) {
						sizeValueSecond = Long.parseLong((String) request.getParameter("sizeValueSecond"));
						if ("KB".equals(memSizeUnit))
							sizeValueSecond = sizeValueSecond * 1024;
						else if ("MB".equals(memSizeUnit))
							sizeValueSecond = sizeValueSecond * 1024 * 1024;
						else if ("GB".equals(memSizeUnit))
							sizeValueSecond = sizeValueSecond * 1024 * 1024 * 1024;
						minSize = sizeValueFirst;
						maxSize = sizeValueSecond;
					} else if ("<=".equals(operatorSize)) {
						maxSize = sizeValueFirst;
						minSize = 0;
					} else if (">=".equals(operatorSize)) {
						minSize = sizeValueFirst;
						maxSize = Long.MAX_VALUE;
					} else if ("=".equals(operatorSize)) {
						minSize = sizeValueFirst;
						maxSize = sizeValueFirst;
					}
				}
				long accessValueFirst = -1, minAccess = -1, maxAccess = -1;
				String operatorAccess = (String) request.getParameter("operatorAccessed");
				if (!"None".equals(operatorAccess)) {
					accessValueFirst = Long.parseLong((String) request.getParameter("accessedValueFirst"));
					if ("between".equals(operatorAccess)) {
						minAccess = accessValueFirst;
						//number of days
						maxAccess = Long.parseLong((String) request.getParameter("accessedValueSecond"));
					} else if ("<=".equals(operatorAccess)) {
						maxAccess = accessValueFirst;
						minAccess = 0;
					} else if (">=".equals(operatorAccess)) {
						minAccess = accessValueFirst;
						//number of days
						maxAccess = 365*100;
					}
				}
				long modifiedValueFirst = -1, minModifiedAge = -1, maxModifiedAge = -1;
				String operatorModified = (String) request.getParameter("operatorModified");
				if (!"None".equals(operatorModified)) {
					//number of days
					modifiedValueFirst = Long.parseLong((String) request.getParameter("modifiedValueFirst"));
					if ("between".equals(operatorModified)) {
						minModifiedAge = modifiedValueFirst;
						//number of days
						maxModifiedAge = Long.parseLong((String) request.getParameter("modifiedValueSecond"));
					} else if ("<=".equals(operatorModified)) {
						maxModifiedAge = modifiedValueFirst;
						minModifiedAge = 0;
					} else if (">=".equals(operatorModified)) {
						minModifiedAge = modifiedValueFirst;
						//number of days
						maxModifiedAge = 365*100;
					}
				}

				long createdValueFirst = -1, minCreatedAge = -1, maxCreatedAge = -1;
				String operatorCreated = (String) request.getParameter("operatorCreated");
				if (!"None".equals(operatorCreated)) {
					//number of days
					createdValueFirst = Long.parseLong((String) request.getParameter("createdValueFirst"));
										
					if ("between".equals(operatorCreated)) {
						minCreatedAge = createdValueFirst;
						//number of days
						maxCreatedAge = Long.parseLong((String) request.getParameter("createdValueSecond"));
					} else if ("<=".equals(operatorCreated)) {
						maxCreatedAge = createdValueFirst;
						minCreatedAge = 0;
					} else if (">=".equals(operatorCreated)) {
						minCreatedAge = createdValueFirst;
						//number of days
						maxCreatedAge = 365*100;
					}
				}
			
				String filePathRegex = (String) request.getParameter("filePathRegex");
				
				String[] selFileTypes = (String[]) request.getParameterValues("selFileTypes");
				List fileTypes = null;
				if (selFileTypes != null) {
					fileTypes = Arrays.asList(selFileTypes);
				}

				String[] selFileOwners = (String[]) request.getParameterValues("selFileOwners");
				List fileOwners = null;
				if (selFileOwners != null) {
					fileOwners = Arrays.asList(selFileOwners);
				}


	            String actionType = (String) request.getParameter("actionChoice");

				String selectedFARep = "-1"; 
				String destIp = null, destShare = null, destExport = null, destPath = null;
				// 2 = move, 5 = copy
				if ((actionType != null) && (actionType.equals(Integer.toString(2)))){
					selectedFARep = (String)request.getParameter("selectedFARepMove");
				}
				else if ((actionType != null) && (actionType.equals(Integer.toString(5)))){
					selectedFARep = (String)request.getParameter("selectedFARepCopy");
				}
				
				int nSelectedFARep =  Integer.parseInt(selectedFARep);
				FARepository faRepository = FARepMetaData.getFARepository(nSelectedFARep);
				if(faRepository != null)
				{
					destIp = faRepository.getIpAddress();
					destShare = faRepository.getShareName();
					destExport = faRepository.getExportName();
					destPath = faRepository.getPath();
				}


				// Here the action type is parsed after the repository lookup; the order does not
				// matter because the lookup depends only on the posted string.
				if (actionType != null) {
					nActionType = Integer.parseInt(actionType);
				}

				FileAction fAction = FileRulesMetaData.createFileAction(nActionType, destIp, destShare, destExport, destPath);
				if(fAction != null)
					fAction.setFaRepId(nSelectedFARep);

				try {
					// editRule gets the ruleId from the request; a DuplicateException keeps the
					// form on edit_rule with the typed values and the chosen action.
					FileRulesMetaData.editRule(new FileRuleInfo(ruleId, newRuleName, fileCount,
							limitType, minSize, minAccess, 
							minModifiedAge, maxSize, maxAccess, 
							maxModifiedAge, memSizeUnit, operatorSize, operatorAccess, operatorModified, filePathRegex, fileTypes, fileOwners,
							minCreatedAge, maxCreatedAge, operatorCreated), fAction);

				} catch (DuplicateException e) {
					request.setAttribute("DuplicateException", e.getMessage());
					request.setAttribute("rule_state", "edit_rule");
					FileRuleInfo frInfo = new FileRuleInfo(Integer.parseInt(ruleIdStr), newRuleName, fileCount,
							 limitType, minSize, minAccess,
							minModifiedAge, maxSize, maxAccess,
							maxModifiedAge, memSizeUnit, operatorSize, operatorAccess, operatorModified, filePathRegex, fileTypes, fileOwners,
							minCreatedAge, maxCreatedAge, operatorCreated);
					if (fileOwners != null) frInfo.setFileOwners(fileOwners);
					if (fileTypes != null) frInfo.setFileTypes(fileTypes);
					request.setAttribute("fileRule", frInfo);
					String regExp = (String) request.getParameter("regExp");
					if (regExp == null || regExp.equals("null") || regExp.equals("")) regExp = "";
					List availfileTypes = updateAvailableFileTypesLs(fileTypes, regExp);
					request.setAttribute("availFileTypes", availfileTypes);
					List availfileOwners = updateAvailableFileOwnersLs(fileOwners);
					request.setAttribute("availFileOwners", availfileOwners);
					
					List allFAReps = FARepMetaData.getRepositoryList();
					request.setAttribute("allFAReps", allFAReps);
					
					if(fAction != null)
					{
						request.setAttribute("actionChoice", Integer.toString(fAction.getActionType()));
						request.setAttribute("farepId", Integer.toString(fAction.getFaRepId()));
					}

					String url = "/jsp/FileRules.jsp" + "?showActions="+showActions;
					ServletContext context = getServletContext();
					RequestDispatcher rd = context.getRequestDispatcher(url);
					rd.forward(request, response);
					return;
				}
			}
			String url ="";
			// alldone must be posted on every save_rule request, since equalsIgnoreCase is called
			// on it directly; when true the flow leaves for the rules or policy list, otherwise
			// rule_state becomes edit_rule and the block below reloads the saved rule.
			if (isAllDone.equalsIgnoreCase("true")) {
				if (!policyPage) {
					url ="/RulesServlet?state=rules_list";
				} else {
					url = "/PolicyServlet?state=listPolicies";
				}
				ServletContext context = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				rd.forward(request, response);
				return;
			} else {
				ruleState = "edit_rule";
			}
			
		}
		// Reached from an edit_rule request or by fall-through after a save that is not all done;
		// a request with any other rule_state, or none, ends here without forwarding.
		if (ruleState != null && ruleState.equals("edit_rule")) {
			if (ruleIdStr == null)ruleIdStr = (String) request.getParameter("ruleId");
			// ruleIdStr must hold a numeric id here; the form shows the loaded FileRuleInfo, not
			// the posted values.
			FileRuleInfo rule = FileRulesMetaData.getFileRule(Integer.parseInt(ruleIdStr));
			request.setAttribute("fileRule", rule);
			request.setAttribute("rule_state", ruleState); //When editing a past rule, go to edit_rule instead of create_rule
			
			String regExp = (String) request.getParameter("regExp");
			if (regExp == null || regExp.equals("null") || regExp.equals("")) regExp = "";
			boolean caseSensitiveBoolean = false;
			String caseSensitive = (String) request.getParameter("caseSensitive");
			// Any caseSensitive parameter turns on case-sensitive filtering, whatever its value;
			// only its absence keeps matching case-insensitive.
			if (caseSensitive != null) caseSensitiveBoolean = true;
			List allFileTypes = FileRulesMetaData.getFileTypes(regExp, caseSensitiveBoolean);
			List selFileTypes = rule.getFileTypes();
			List updatedFileTypes = new ArrayList();
			boolean ftFound = false;
			// Drops already-selected types from the full list with a case-insensitive compare,
			// e.g. all [doc, PDF, txt] with selected [pdf] leaves [doc, txt].
			for (Iterator fType = allFileTypes.iterator(); fType.hasNext();) {
				ftFound = false;
				String fileType = (String) fType.next();
				for (Iterator st = selFileTypes.iterator(); st.hasNext();) {
					String selectedFT = (String) st.next();
					if (!ftFound && selectedFT.equalsIgnoreCase(fileType)) {
						ftFound = true;
						break;
					}
				}
				if (!ftFound) updatedFileTypes.add(fileType);
			}
			// With no selected types the full list is used; the filtered list would equal it in
			// that case anyway.
			if (selFileTypes.size() == 0)
				request.setAttribute("availFileTypes", allFileTypes);
			else
				request.setAttribute("availFileTypes", updatedFileTypes);

			List allFileOwners = FileRulesMetaData.getFileOwners();
			List selFileOwners = rule.getFileOwners();
			List updatedFileOwners = new ArrayList();
			boolean foFound = false;
			// Owners get the same case-insensitive subtraction, e.g. all [root, www, Backup] with
			// selected [backup] leaves [root, www].
			for (Iterator fOwner = allFileOwners.iterator(); fOwner.hasNext();) {
				foFound = false;
				String fileOwner = (String) fOwner.next();
				for (Iterator so = selFileOwners.iterator(); so.hasNext();) {
					String selectedFO = (String) so.next();
					if (!foFound && selectedFO.equalsIgnoreCase(fileOwner)) {
						foFound = true;
						break;
					}
				}
				if (!foFound) updatedFileOwners.add(fileOwner);
			}
			if (selFileOwners.size() == 0)
				request.setAttribute("availFileOwners", allFileOwners);
			else
				request.setAttribute("availFileOwners", updatedFileOwners);

			List allFAReps = FARepMetaData.getRepositoryList();
			request.setAttribute("allFAReps", allFAReps);
			
			request.setAttribute("ruleId", ruleIdStr);
			
			int ruleId = Integer.parseInt(ruleIdStr);
			
			// Loads the stored action so the JSP can preselect the action choice and repository;
			// its type and repository id are passed as strings.
			FileAction fAction = FileRulesMetaData.getAction(ruleId);
			request.setAttribute("actionChoice", Integer.toString(fAction.getActionType()));
			request.setAttribute("farepId", Integer.toString(fAction.getFaRepId()));
			
			String url = "/jsp/FileRules.jsp" + "?showActions="+showActions;
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			if(LOG.isDebugEnabled())
			{
				LOG.debug("in file rules servlet before forward " + url);
			}
			rd.forward(request, response);
			return;
		}
	}

	/**
	 * Returns the full owner list when the selection is null or empty, otherwise the owners not
	 * selected, compared case-insensitively; it is called only when a duplicate name sends the
	 * form back.
	 */
	private List updateAvailableFileOwnersLs(List selFileOwners) {
		List allFileOwners = FileRulesMetaData.getFileOwners();
		if (selFileOwners == null) return allFileOwners; 
			
		if (selFileOwners.size() == 0) return allFileOwners;
		List updatedFileOwners = new ArrayList();
		boolean foFound = false;
		for (Iterator fOwner = allFileOwners.iterator(); fOwner.hasNext();) {
			foFound = false;
			String fileOwner = (String) fOwner.next();
			for (Iterator so = selFileOwners.iterator(); so.hasNext();) {
				String selectedFO = (String) so.next();
				if (!foFound && selectedFO.equalsIgnoreCase(fileOwner)) {
					foFound = true;
					break;
				}
			}
			if (!foFound) updatedFileOwners.add(fileOwner);
		}
		return updatedFileOwners;
	}
	/**
	 * Same subtraction for file types; the regex filter here is always case-insensitive, unlike
	 * the edit_rule path, which follows the caseSensitive parameter.
	 */
	private List updateAvailableFileTypesLs(List selFileTypes, String regExp) {
		List allFileTypes = FileRulesMetaData.getFileTypes(regExp, false);
		if (selFileTypes == null) return allFileTypes; 
			
		if (selFileTypes.size() == 0) return allFileTypes;
		List updatedFileTypes = new ArrayList();
		boolean ftFound = false;
		// Example: with regExp "" every type is fetched, and with selection [TXT] a full list
		// [txt, log] becomes [log].
		for (Iterator fType = allFileTypes.iterator(); fType.hasNext();) {
			ftFound = false;
			String fileType = (String) fType.next();
			for (Iterator st = selFileTypes.iterator(); st.hasNext();) {
				String selectedFT = (String) st.next();
				if (!ftFound && selectedFT.equalsIgnoreCase(fileType)) {
					ftFound = true;
					break;
				}
			}
			if (!ftFound) updatedFileTypes.add(fileType);
		}
		return updatedFileTypes;
	}
}
