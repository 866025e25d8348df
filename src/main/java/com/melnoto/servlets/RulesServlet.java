/*
 * Routes rule-management requests by the "state" parameter: listing rules, starting a new rule,
 * sending an edit to the handler for the rule's category, redrawing the threshold-rule form, and
 * saving a threshold rule. Each recognised state ends in a request forward followed by return; a
 * missing or unrecognised state falls through without writing a response. The refreshThreshold and
 * save_rule branches read the same parameter names, so one form can post to either. A save that
 * raises DuplicateException forwards the same request back into refreshThreshold, which redraws
 * the form with the submitted values. The rules_new branch leaves a new Rule in the session under
 * "rule".
 */
package com.melnoto.servlets;

import com.melnoto.domain.ScriptMetaData;
import com.melnoto.domain.rule.Rule;
import com.melnoto.domain.rule.RuleTypeMetaData;
import com.melnoto.domain.rule.RulesMetaData;
import com.melnoto.domain.rule.threshold.ThresholdRuleInfo;
import com.melnoto.domain.rule.threshold.ThresholdRuleMetaData;
import com.melnoto.domain.rulesetup.RuleSetupCategory;
import com.melnoto.domain.rulesetup.RuleSetupField;
import com.melnoto.domain.rulesetup.RuleSetupMetaData;
import com.melnoto.domain.rulesetup.RuleSetupSection;
import com.melnoto.security.User;
import com.melnoto.utils.DuplicateException;
import com.melnoto.utils.ReplaceString;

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

public class RulesServlet extends AbstractProfilerServlet implements ServerConstants {

    /**
     * Logger shared under the "profiler" name; in this class it only writes the debug line for the
     * selected virtual machines.
     */
    private static final Log LOG = LogFactory.getLog("profiler");
    private static final long serialVersionUID = 1L;

    /**
     * Reads "state" once and tests it against each branch name with exact, case-sensitive equals.
     * The locals below are filled by whichever branch runs, and most belong to refreshThreshold
     * and save_rule.
     */
    public void handleRequest(HttpServletRequest request,
            HttpServletResponse response) throws ServletException,
            IOException, SQLException, Exception {

        String ruleId = null;
        String ruleIdStr = null;
        String ruleName = null;

        int ruleSectionInt = -1;
        String ruleSectionStr = null;

        int ruleCategoryInt = -1;
        String ruleCategoryStr = null;

        int ruleFieldInt = -1;
        String ruleFieldStr = null;

        String ruleValue = null;
        String ruleOperator = null;
        String thresholdDuration = null;
        String thresholdActionScript = null;
        String thresholdAction = null;
        List selectedInstanceOids = null;
        List instances = null;

        String[] SelectedVms = null;
        List VmList = null;
        List selectedVmList = null;
        ArrayList selectedVirtualMcs = null;

        List allscripts = null;

        String url = null;

        HttpSession session = request.getSession(true);

        //
        // New style incoming request from a JSP page
        //
        String state = request.getParameter("state");

        // The session user is needed only by rules_new, which passes its admin flag to filter the
        // offered rule types.
        User currentUser = (User) session.getAttribute("sessionCurrentUser");
        if (state != null && state.equals("rules_list")) {
            url = "/RulesList.do?actionName=listRules";
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
            return;
        }

        if (state != null && state.equals("rules_new")) {
            url = "/jsp/RulesSelectCategory.jsp";
            List lstCategories = RuleTypeMetaData.getRuleTypes(currentUser.getIsAdmin());
            request.setAttribute("attr_catList", lstCategories);

            // Replaces any Rule already stored in the session under "rule" with a new empty one
            // before the category page is shown.
            Rule rule = new Rule();
            session.setAttribute("rule", rule);

            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
            return;
        }
        if (state != null && state.equals("rules_edit")) {
            // attr_rulecat is compared as text against the numbers 1 to 6, and each match selects
            // a different target; the rule id is passed on unchanged in the target's query string.
            ruleIdStr = request.getParameter("attr_ruleId");
            String category = request.getParameter("attr_rulecat");
            if (category != null && category.equals(Integer.toString(1))) {
                url = "/FileRulesServlet?rule_state=edit_rule&regExp=^A&ruleId=" + ruleIdStr;
            } else if (category != null && category.equals(Integer.toString(4))) {
                url = "/DirectoryAnalysisRuleServlet?rule_state=edit_rule&regExp=^A&ruleId=" + ruleIdStr;

            } else if (category != null && category.equals(Integer.toString(2))) {
                url = "/WindowsEventLogsServlet?state=edit_rule&ruleId=" + ruleIdStr;

            } else if (category != null && category.equals(Integer.toString(3))) {
                // For category 3 the rule is looked up first. When no threshold rule exists for
                // the id, the id is left off the URL, and the URL is then passed through
                // ReplaceString.encodeURL. Here and for category 5, attr_ruleId must parse as an
                // int, or NumberFormatException leaves handleRequest.
                ThresholdRuleInfo rule = ThresholdRuleMetaData.getThresholdRuleInfo(Integer.parseInt(ruleIdStr));
                url = "/ThresholdRule.do?actionName=editTabMenu&ruleId=" + ruleIdStr;
                if (rule == null) {
                    url = "/ThresholdRule.do?actionName=editTabMenu";
                }
                url = ReplaceString.encodeURL(url);
            } else if (category != null && category.equals(Integer.toString(5))) {
                // Category 5 is rendered directly: the rule and the script list go into request
                // attributes for ScriptSchedule.jsp, with no forward to another handler.
                Rule rule = RulesMetaData.getRule(Integer.parseInt(ruleIdStr));
                request.setAttribute("rule", rule);
                List allScripts = ScriptMetaData.getScriptList();
                request.setAttribute("allscripts", allScripts);
                url = "/jsp/ScriptSchedule.jsp";
            } else if (category != null && category.equals(Integer.toString(6))) {
                url = "/AssetChangeRule.do?actionName=editRule&ruleId=" + ruleIdStr;
            }
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
            return;
        }

        // Redraws the threshold form. Posted values are normalised, and the section, category and
        // field are resolved to valid ids with fallbacks. The available and chosen instance and
        // virtual machine lists are then computed, and everything is forwarded to
        // RulesAddThreshold.jsp.
        if (state != null && state.equals("refreshThreshold")) {
            ruleId = request.getParameter("ruleId");
            ruleName = request.getParameter("ruleName");
            ruleSectionStr = request.getParameter("ruleSection");
            ruleCategoryStr = request.getParameter("rule_category");
            ruleFieldStr = request.getParameter("ruleField");
            ruleOperator = request.getParameter("ruleOperator");
            ruleValue = request.getParameter("ruleValue");
            thresholdAction = request.getParameter("actionChoice");
            thresholdActionScript = request.getParameter("thresholdActionScript");
            thresholdDuration = request.getParameter("duration");

            // A parameter that is missing, empty or the literal text "null" gets a default: ruleId
            // -1, which save_rule treats as a new rule, an empty ruleName, action "2", an empty
            // script and duration "0". ruleOperator and ruleValue get no default and reach the URL
            // as "null" when absent.
            if (ruleId == null || ruleId.equals("") || ruleId.equals("null")) {
                ruleId = "-1";
            }
            if (ruleName == null || ruleName.equals("") || ruleName.equals("null")) {
                ruleName = "";
            }
            if (thresholdAction == null || thresholdAction.equals("null") || thresholdAction.equals("")) {
                thresholdAction = "2";
            }
            if (thresholdActionScript == null || thresholdActionScript.equals("null") || thresholdActionScript.equals("")) {
                thresholdActionScript = "";
            }
            if (thresholdDuration == null || thresholdDuration.equals("null") || thresholdDuration.equals("")) {
                thresholdDuration = "0";
            }

            ruleSectionInt = 0;
            List sections = RuleSetupMetaData.getSections();

            // If ruleSection does not parse, section id 1 is chosen when the list contains it,
            // otherwise the first section. For sections with ids [3, 1] the result is 1; for [3,
            // 5] it is 3.
            try {
                ruleSectionInt = Integer.parseInt(ruleSectionStr);
            } catch (Exception e) {
                //set default to system
                ruleSectionInt = 0;
                Iterator iter = sections.iterator();
                while (iter.hasNext()) {
                    RuleSetupSection section = (RuleSetupSection) iter.next();
                    if (section.getId() == 1) {
                        ruleSectionInt = section.getId();
                    }
                }
                if (ruleSectionInt == 0) {
                    // if no system section, then use the first one we found
                    RuleSetupSection section = (RuleSetupSection) sections.get(0);
                    ruleSectionInt = section.getId();
                }
            }
            List categories = RuleSetupMetaData.getCategoriesForSectionId(ruleSectionInt);
            RuleSetupCategory category = null;

            ruleCategoryInt = 0;
            // The posted category is kept only if it appears among this section's categories;
            // otherwise the first category is used, so posting 12 against categories [10, 11]
            // gives 10. The catch covers a parse failure and also an empty list in the not-found
            // path. It then uses the first category if there is one; otherwise category stays
            // null. In that case ruleCategoryInt is 0 after a parse failure, or the posted number
            // when only the lookup failed.
            try {
                ruleCategoryInt = Integer.parseInt(ruleCategoryStr);
                Iterator iter = categories.iterator();
                boolean catFound = false;
                while (iter.hasNext()) {
                    RuleSetupCategory cat = (RuleSetupCategory) iter.next();
                    if (ruleCategoryInt == cat.getId()) {
                        category = cat;
                        catFound = true;
                    }
                }
                if (!catFound) {
                    category = (RuleSetupCategory) categories.get(0);
                    ruleCategoryInt = ((RuleSetupCategory) categories.get(0)).getId();
                }

            } catch (Exception e) {
                if (categories != null && categories.size() > 0) {
                    category = (RuleSetupCategory) categories.get(0);
                    ruleCategoryInt = ((RuleSetupCategory) categories.get(0)).getId();
                }
            }

            // virtual server category: offer the machines not yet chosen for this rule
            if (ruleCategoryInt == 7500) {
                VmList = ThresholdRuleMetaData.getVirtualMachinesList();
                if (VmList != null) {
                    // Already-selected machines are looked up only for a saved rule (ruleId other
                    // than -1) and removed from the full list by equals. A new rule sees the full
                    // list.
                    if (Integer.parseInt(ruleId) != -1) {
                        selectedVmList = ThresholdRuleMetaData.getSelectedVMsList(ruleId);
                    }
                    if (selectedVmList != null) {
                        VmList.removeAll(selectedVmList);
                    }
                }
                request.setAttribute("VmList", VmList);

            }

            // Fields depend on both resolved ids, so they are fetched only after the category
            // fallback above has run.
            List fields = RuleSetupMetaData.getFieldsForSectionCategory(ruleSectionInt, ruleCategoryInt);
            String strClear = request.getParameter("ruleClearInstances");
            // When ruleClearInstances is "1", the chosen instances are dropped and the selected
            // machines are put back into VmList, the list already set as the VmList attribute.
            // strClear becomes "0" so the forwarded URL does not carry the clear request again.
            if (strClear != null && strClear.equals("1")) {
                selectedInstanceOids = null;
                if (VmList != null && selectedVmList != null) {
                    VmList.addAll(selectedVmList);
                }
                selectedVmList = null;
                strClear = "0";
            } else {
                // Otherwise a ruleChosenInstances request attribute set earlier in the same
                // request wins over the posted values, and posted values are copied into a new
                // ArrayList. Without either, the chosen list stays null.
                selectedInstanceOids = (List) request.getAttribute("ruleChosenInstances");
                if (selectedInstanceOids == null) {
                    String[] arrayInstances = request.getParameterValues("ruleChosenInstances");
                    if (arrayInstances != null) {
                        selectedInstanceOids = new ArrayList(Arrays.asList(arrayInstances));
                    }
                }
            }

            // chosen instances are not offered again as available ones
            instances = RuleSetupMetaData.getInstancesForCategory(category);
            // removeAll uses equals, so an available instance is hidden only when it equals one of
            // the chosen entries.
            if (instances != null && selectedInstanceOids != null) {
                instances.removeAll(selectedInstanceOids);
            }

            ruleFieldInt = 0;
            // An unparsable ruleField falls back to the id of the first field of the resolved
            // section and category.
            try {
                ruleFieldInt = Integer.parseInt(ruleFieldStr);
            } catch (Exception e) {
                ruleFieldInt = ((RuleSetupField) fields.get(0)).getId();
            }

            // All lists go into request attributes for the JSP, while the scalar values travel in
            // the URL below.
            allscripts = ScriptMetaData.getScriptList();
            request.setAttribute("allscripts", allscripts);
            request.setAttribute("ruleSections", sections);
            request.setAttribute("ruleCategories", categories);
            request.setAttribute("ruleInstances", instances);
            request.setAttribute("ruleChosenInstances", selectedInstanceOids);
            request.setAttribute("ruleFields", fields);
            request.setAttribute("selectedVmList", selectedVmList);
            // The query string is built by plain concatenation of the raw values, e.g.
            // ruleId=-1&ruleName=&ruleSection=1&..., and the whole URL is then passed through
            // ReplaceString.encodeURL. strClear is null here when ruleClearInstances was not
            // posted.
            url = "/jsp/RulesAddThreshold.jsp?" + "ruleId" + "=" + ruleId + "&" + "ruleName" + "=" + ruleName + "&" + "ruleSection" + "=" + ruleSectionInt + "&" + "rule_category" + "=" + ruleCategoryInt + "&" + "ruleField" + "=" + ruleFieldInt + "&" + "ruleOperator" + "=" + ruleOperator + "&" + "ruleValue" + "=" + ruleValue + "&" + "actionChoice" + "=" + thresholdAction + "&" + "thresholdActionScript" + "=" + thresholdActionScript + "&" + "duration" + "=" + thresholdDuration + "&" + "ruleClearInstances" + "=" + strClear;
            url = ReplaceString.encodeURL(url);

            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
            return;
        }

        // Builds a ThresholdRuleInfo from the posted form, then saves it as a new rule or updates
        // the existing one. Unlike refreshThreshold, this branch defaults nothing. ruleId,
        // ruleSection, rule_category, ruleField, actionChoice and duration must all be present and
        // numeric, or parsing throws out of handleRequest.
        if (state != null && state.equals("save_rule")) {
            ruleId = request.getParameter("ruleId");
            ruleName = request.getParameter("ruleName");
            ruleSectionStr = request.getParameter("ruleSection");
            ruleCategoryStr = request.getParameter("rule_category");
            ruleFieldStr = request.getParameter("ruleField");
            ruleOperator = request.getParameter("ruleOperator");
            ruleValue = request.getParameter("ruleValue");
            thresholdAction = request.getParameter("actionChoice");
            thresholdActionScript = request.getParameter("thresholdActionScript");
            thresholdDuration = request.getParameter("duration");
            String[] selectedInstances = request.getParameterValues("ruleChosenInstances");

            // The posted array is copied into an ArrayList because the loop below removes entries,
            // which the fixed-size list from Arrays.asList does not allow.
            if (selectedInstances != null) {
                selectedInstanceOids = new ArrayList(Arrays.asList(selectedInstances));
            }
            //check to see if there are any null values, and if so, start to strip them away
            for (int i = 0; selectedInstanceOids != null && i < selectedInstanceOids.size(); i++) {
                String temp = (String) selectedInstanceOids.get(i);
                if (temp == null || temp.trim().length() == 0) {
                    selectedInstanceOids.remove(i);
                    i--;
                }
            }

            // Action "2" clears the script, and action "4" builds it from ACTION_SCRIPT and
            // ACTION_PARAM joined by one space. Any other action keeps the posted
            // thresholdActionScript.
            if (thresholdAction.equals("2")) {
                thresholdActionScript = "";
            }
            if (thresholdAction.equalsIgnoreCase("4")) {
                String l_Script = request.getParameter("ACTION_SCRIPT");
                String l_Param = request.getParameter("ACTION_PARAM");
                thresholdActionScript = l_Script + " " + l_Param;
            }

            ruleSectionInt = Integer.parseInt(ruleSectionStr);
            ruleCategoryInt = Integer.parseInt(ruleCategoryStr);

            // The category is looked up only to supply its class id to the rule.
            RuleSetupCategory category = RuleSetupMetaData.getCategory(ruleCategoryInt, ruleSectionInt);

            // A ruleId of "-1" is passed as -1 and leads to saveRule below. The chosen instance
            // list may be null when none were posted.
            ThresholdRuleInfo thresholdRule = new ThresholdRuleInfo(Integer.parseInt(ruleId),
                    ruleName,
                    Integer.parseInt(ruleFieldStr),
                    Integer.parseInt(ruleSectionStr),
                    Integer.parseInt(ruleCategoryStr),
                    ruleOperator,
                    ruleValue,
                    Long.parseLong(thresholdDuration),
                    Integer.parseInt(thresholdAction),
                    thresholdActionScript,
                    category.getClassId(),
                    selectedInstanceOids);
            // virtual server category: attach the chosen virtual machines
            if (Integer.parseInt(ruleCategoryStr) == 7500) {
                // Selected machines come from the "selectedVirtulaMcs" parameter and are copied
                // and stripped of blank entries the same way as the instances. When none were
                // posted the list stays null, and the rule receives null.
                SelectedVms = request.getParameterValues("selectedVirtulaMcs");
                if (LOG.isDebugEnabled()) {
                    LOG.debug("=selectedVms ===> " + SelectedVms);
                }
                selectedVirtualMcs = null;
                if (SelectedVms != null) {
                    selectedVirtualMcs = new ArrayList(Arrays.asList(SelectedVms));
                    for (int i = 0; selectedVirtualMcs != null && i < selectedVirtualMcs.size(); i++) {
                        String temp = (String) selectedVirtualMcs.get(i);
                        if (temp == null || temp.trim().length() == 0) {
                            selectedVirtualMcs.remove(i);
                            i--;
                        }
                    }

                }

                thresholdRule.setVirtualMcs(selectedVirtualMcs);
            }

            try {
                // The id string, not the parsed number, decides between insert and update, so only
                // the exact text "-1" creates a rule.
                if (ruleId.equals("-1")) {
                    ThresholdRuleMetaData.saveRule(thresholdRule);
                } else {
                    ThresholdRuleMetaData.updateRule(thresholdRule);
                }
            } catch (DuplicateException e) {
                request.setAttribute("DuplicateException", e.getMessage());
                url = "/RulesServlet?state=refreshThreshold";
                ServletContext context = getServletContext();
                RequestDispatcher rd = context.getRequestDispatcher(url);
                rd.forward(request, response);
                return;
            }
            // On success the request goes through rules_list, which forwards once more to the list
            // action.
            url = "/RulesServlet?state=rules_list";
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
            return;
        }
    }
}
