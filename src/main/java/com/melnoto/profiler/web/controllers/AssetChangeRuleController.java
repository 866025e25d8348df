/*
 * Builds and saves asset change rules. createNewRule and editRule fill the AssetChangeRule view
 * with section, category, field and instance metadata, limited to the licensed RTU ids.
 * getConfigValues answers follow-up requests when the user changes section or category, writing
 * JSON blocks separated by "~". saveRule parses the posted form into an AssetRuleInfo, stores it
 * with saveRule or updateRule, and forwards either to the rules list or, on a DuplicateException,
 * back to the form. checkRuleNameExists writes the text true or false. Section 700 with category
 * 7600, 7700 or 7800 is the one case that carries a virtual machine list, and the same test
 * appears in getConfigValues, saveRule and editRule.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.domain.ScriptMetaData;
import com.melnoto.domain.rule.asset.AssetChangeRuleMetaData;
import com.melnoto.domain.rule.asset.AssetRuleInfo;
import com.melnoto.domain.rule.threshold.ThresholdRuleMetaData;
import com.melnoto.domain.rulesetup.RuleSetupCategory;
import com.melnoto.domain.rulesetup.RuleSetupField;
import com.melnoto.domain.rulesetup.RuleSetupMetaData;
import com.melnoto.domain.rulesetup.RuleSetupSection;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.DuplicateException;
import com.melnoto.utils.RtuTypesConstants;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.util.JSONStringer;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class AssetChangeRuleController extends MultiActionController
        implements ServerConstants {
    private ModelAndView mav = null;

    // ===========================================Create New Rule
    // ====================
    public ModelAndView createNewRule(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // getSession() creates a session if none exists yet; the returned session is not used
        // here.
        request.getSession();
        Map rtuMap = RtuTypesConstants.getRtuMapById();
        // The key set prints as something like "[3, 5]"; replacing the brackets with spaces gives
        // " 3, 5 ", the comma-separated id list that getSections receives.
        String licensedRtuIds = rtuMap.keySet().toString().replace('[', ' ')
                .replace(']', ' ');

        // Get the sections for the licensed RTUs
        List sections = AssetChangeRuleMetaData.getSections(licensedRtuIds);
        List categories = null;
        List VMs = null;
        List fields = null;
        List instances = null;
        // These defaults are used only when no sections come back; sections.get(0) assumes that a
        // non-null sections list holds at least one entry.
        int sectionId = 1;
        int categoryId = 100;

        if (sections != null) {
            // Take first section in list.
            sectionId = ((RuleSetupSection) sections.get(0)).getId();

            // Get the list of categories for that section
            categories = AssetChangeRuleMetaData
                    .getCategoriesForSectionId(sectionId);
        }
        // Get the list of fields for the chosen section id
        // catId 100 is default.
        if (categories != null && categories.size() > 0) {
            // The first category selects the fields and instances shown on a fresh form, matching
            // the fallback to the first category in getProperties and getInstances.
            RuleSetupCategory category = (RuleSetupCategory) categories.get(0);
            categoryId = category.getId();

            fields = AssetChangeRuleMetaData.getFieldsForSectionCategory(
                    sectionId, categoryId);

            // get the instances
            instances = RuleSetupMetaData.getInstancesForCategory(category);

            // get the vm list if section is 700.
            if (sectionId == 700) {
                // VMs are loaded only for section 700; for every other section ruleVMs stays null
                // in the model.
                VMs = AssetChangeRuleMetaData.getVirtualMachinesList();
            }
        }

        Map model = new HashMap();
        model.put("allscripts", ScriptMetaData.getScriptList());
        model.put("rule_state", "create_rule");
        model.put("ruleSections", sections);
        model.put("ruleCategories", categories);
        model.put("ruleFields", fields);
        model.put("ruleInstances", instances);
        model.put("ruleVMs", VMs);

        // Scripts are always enabled on this form.
        model.put("isScriptEnabled", new Boolean(true));

        // The whole map is nested under the model key "AssetRule", so the view reads its entries
        // through that name.
        ModelAndView mav = new ModelAndView("AssetChangeRule", "AssetRule", model);
        return mav;

    }

    public ModelAndView getConfigValues(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        JSONStringer jsonStringer = null;
        Writer writer = response.getWriter();

        // Missing parameters default to section "1" and category "100", the same defaults as
        // createNewRule.
        String sectionId = (request.getParameter("sectionId") == null) ? "1"
                : request.getParameter("sectionId");
        String categoryId = (request.getParameter("categoryId") == null) ? "100"
                : request.getParameter("categoryId");

        String buildCategory = request.getParameter("buildCategory");

        // sectionId goes through Integer.parseInt, so non-numeric text throws
        // NumberFormatException out of the handler.
        List categories = getCategories(sectionId);

        if (categories != null) {
            // The category list is written only when buildCategory is "true"; its trailing "~"
            // separates it from the conditions block that follows.
            if (buildCategory != null
                    && buildCategory.equalsIgnoreCase("true")) {
                jsonStringer = new JSONStringer();

                Iterator categoreisIter = categories.iterator();
                jsonStringer.object().key("categoryList");
                jsonStringer.array();
                while (categoreisIter.hasNext()) {
                    RuleSetupCategory rulesetupcategory = (RuleSetupCategory) categoreisIter
                            .next();
                    jsonStringer.object();
                    jsonStringer.key("id").value(rulesetupcategory.getId());
                    jsonStringer.key("name").value(rulesetupcategory.getName());
                    jsonStringer.endObject();

                }
                jsonStringer.endArray();
                jsonStringer.endObject();
                writer.write(jsonStringer.toString() + "~");
            }
        }
        // The conditions block carries no leading "~" while the VM and instance blocks prepend
        // one, so a full response reads
        // {"categoryList":[...]}~{"conditionsList":[...]}~{"vmList":[...]}~{"instancesList":[...]},
        // and without buildCategory it starts directly with the conditions block.
        List properties = getProperties(sectionId, categoryId,categories);
        if (properties != null) {
            jsonStringer = new JSONStringer();
            Iterator fieldsIter = properties.iterator();
            jsonStringer.object().key("conditionsList");
            jsonStringer.array();
            while (fieldsIter.hasNext()) {
                RuleSetupField rulesetupfield = (RuleSetupField) fieldsIter
                        .next();
                jsonStringer.object();
                jsonStringer.key("id").value(rulesetupfield.getId());
                jsonStringer.key("name").value(rulesetupfield.getName());
                jsonStringer.key("type").value(rulesetupfield.getType());
                jsonStringer.key("selectedvalue").value(rulesetupfield.getSelectValue());
                jsonStringer.endObject();
            }
            jsonStringer.endArray();
            jsonStringer.endObject();
            writer.write(jsonStringer.toString());
        }
        List vmList = null;
        // VMs are sent for section 700 with categories 7600, 7700 and 7800.
        if (Integer.parseInt(sectionId) == 700
                && (Integer.parseInt(categoryId) == 7600
                || Integer.parseInt(categoryId) == 7700
                || Integer.parseInt(categoryId) == 7800)) {
            vmList = AssetChangeRuleMetaData.getVirtualMachinesList();
        }

        if (vmList != null) {
            jsonStringer = new JSONStringer();
            Iterator vmIter = vmList.iterator();
            jsonStringer.object().key("vmList");
            jsonStringer.array();
            while (vmIter.hasNext()) {
                String vm = vmIter.next().toString();
                jsonStringer.object();
                jsonStringer.key("name").value(vm);
                jsonStringer.endObject();
            }
            jsonStringer.endArray();
            jsonStringer.endObject();
            writer.write("~" + jsonStringer.toString());
        }

        List instances = getInstances(categories, categoryId);
        if (instances != null) {
            jsonStringer = new JSONStringer();
            Iterator instancesIter = instances.iterator();
            jsonStringer.object().key("instancesList");
            jsonStringer.array();
            while (instancesIter.hasNext()) {
                String instance = instancesIter.next().toString();
                jsonStringer.object();
                jsonStringer.key("name").value(instance);
                jsonStringer.endObject();
            }
            jsonStringer.endArray();
            jsonStringer.endObject();
            writer.write("~" + jsonStringer.toString());
        }
        // These headers are set only after the body has been written.
        response.setContentType("text/txt");
        response.setHeader("cache-Control", "no-cache");
        return null;
    }

    private List getCategories(String sectionId) throws Exception {
        List categories;
        categories = AssetChangeRuleMetaData
                .getCategoriesForSectionId(Integer.parseInt(sectionId));
        return categories;

    }

    /**
     * Resolves the category id: the parsed value if it matches one of the categories, otherwise
     * the first category's id. For example, "7700" against categories 7600 and 7800 yields 7600.
     * If parsing fails, the first category is used when one exists, otherwise 0. If categories is
     * null or empty, the exception is caught after parsing and the parsed value is kept.
     */
    private List getProperties(String sectionId, String categoryIdStr, List categories)
            throws Exception {
        int categoryId = 0;
        try {
            categoryId = Integer.parseInt(categoryIdStr);
            Iterator iter = categories.iterator();
            boolean catFound = false;
            while (iter.hasNext()) {
                RuleSetupCategory cat = (RuleSetupCategory) iter.next();
                // The loop does not break, so the whole list is scanned; the flag records only
                // whether any entry matched.
                if (categoryId == cat.getId()) {
                    catFound = true;
                }
            }
            if (!catFound) {
                categoryId = ((RuleSetupCategory) categories.get(0)).getId();
            }
        } catch (Exception e) {
            if (categories != null && categories.size() > 0) {
                categoryId = ((RuleSetupCategory) categories.get(0)).getId();
            }
        }
      List fields = AssetChangeRuleMetaData.getFieldsForSectionCategory(Integer.parseInt(sectionId),categoryId);
      return fields;
    }

    /**
     * Follows the same fallback rules as getProperties but returns instances for the category
     * object itself. When categories is null, category stays null and that null is passed to
     * getInstancesForCategory.
     */
    private List getInstances(List categories, String categoryIdStr)
            throws Exception {

        int categoryId = 0;

        RuleSetupCategory category = null;

        try {
            categoryId = Integer.parseInt(categoryIdStr);

            Iterator iter = categories.iterator();
            boolean catFound = false;
            while (iter.hasNext()) {
                RuleSetupCategory cat = (RuleSetupCategory) iter.next();
                if (categoryId == cat.getId()) {
                    // Without a break, the last category with a matching id is the one used.
                    category = cat;
                    catFound = true;
                }
            }
            if (!catFound) {
                category = (RuleSetupCategory) categories.get(0);
                categoryId = ((RuleSetupCategory) categories.get(0)).getId();
            }
        } catch (Exception e) {
            if (categories != null && categories.size() > 0) {
                category = (RuleSetupCategory) categories.get(0);
                categoryId = ((RuleSetupCategory) categories.get(0)).getId();
            }
        }
                List instances = RuleSetupMetaData
                .getInstancesForCategory(category);
                return instances;
     }

    
    // ============================Save Asset Change Rule
    // ==========================
    public ModelAndView saveRule(HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        String ruleIdStr = request.getParameter("ruleId");
        String rulestate = request.getParameter("rule_state");
        String ruleName = request.getParameter("ruleName");
        String sectionIdStr = request.getParameter("ruleSection");
        String fieldIdStr = request.getParameter("ruleField");
        String categoryStr = request.getParameter("rule_category");
        String categoryIdStr = "";
        String categoryName = "";
        String property = request.getParameter("property");

        // rule_category is expected as "id|name", split at the first "|": "7600|Storage" gives id
        // "7600" and name "Storage". Without a "|" after the first character, categoryIdStr stays
        // "" and the parseInt calls below throw.
        if (categoryStr!=null)
        if (categoryStr.indexOf("|") > 0) {
            categoryIdStr = categoryStr
                    .substring(0, categoryStr.indexOf("|"));
            categoryName = categoryStr.substring(categoryStr.indexOf("|") + 1,
                    categoryStr.length());
        }

        String fieldId = "";
        String fieldType = "";

          if (fieldIdStr != null) {
            // ruleField is expected to contain at least two "|" characters: the id comes before
            // the first one and the type sits between the first and the last. For example,
            // "12|3|x" gives id "12" and type "3".
            fieldId = fieldIdStr.substring(0, fieldIdStr.indexOf("|"));
            fieldType = fieldIdStr.substring(fieldIdStr.indexOf("|") + 1,
                    fieldIdStr.lastIndexOf("|"));
          }

        String actionChoiceStr = request.getParameter("actionChoice");
        String assetScriptStr = request.getParameter("thresholdActionScript");

        String chosenInstances = request.getParameter("ruleChosenInstances");
        String chosenVMs = request.getParameter("ruleChosenVMs");
        // sliting instances and putting them into the list.
        ArrayList instancesList = null;
        // Comma-separated selections become lists; a missing parameter leaves the list null.
        if (chosenInstances != null)
            instancesList = new ArrayList(Arrays.asList(chosenInstances
                .split(",")));
        // sliting vm and putting them into the list.
        ArrayList vmList = null;
        if (chosenVMs != null)
            vmList = new ArrayList(Arrays.asList(chosenVMs.split(",")));

        // actionChoice must be present, because equals is called on it directly. Choices 2 and 6
        // carry no script, and choice 4 builds the parameter from the script name and its
        // arguments joined by a space.
        if (actionChoiceStr.equals("2") || actionChoiceStr.equals("6")) {
            assetScriptStr = "";
     }
        //Add the script and its params
        if (actionChoiceStr.equalsIgnoreCase("4")) {
            String l_Script = request.getParameter("ACTION_SCRIPT");
            String l_Param = request.getParameter("ACTION_PARAM");
            assetScriptStr = l_Script + " " + l_Param;
        }

        // The category is looked up only for its class id, which is copied onto the rule below.
        RuleSetupCategory category = RuleSetupMetaData.getCategory(Integer
                .parseInt(categoryIdStr), Integer.parseInt(sectionIdStr));

        AssetRuleInfo assetRuleInfo = new AssetRuleInfo();
        assetRuleInfo.setRuleName(ruleName);
        assetRuleInfo.setRuleSectionId(Integer.parseInt(sectionIdStr));
        assetRuleInfo.setRuleCategoryId(Integer.parseInt(categoryIdStr));
        assetRuleInfo.setRuleCategoryName(categoryName);
        assetRuleInfo.setRuleFieldId(Integer.parseInt(fieldId));
        assetRuleInfo.setFieldType(Integer.parseInt(fieldType));
        assetRuleInfo.setActionType(Integer.parseInt(actionChoiceStr));
        assetRuleInfo.setActionParam(assetScriptStr);
        assetRuleInfo.setInstances(instancesList);

        // if common storage group is selected then set the vm list.
        if (Integer.parseInt(sectionIdStr) == 700
                && (Integer.parseInt(categoryIdStr) == 7600
                || Integer.parseInt(categoryIdStr) == 7700
                || Integer.parseInt(categoryIdStr) == 7800)) {
            // The parsed VM list is stored only for the VM-bearing categories; for every other
            // category it is discarded.
            assetRuleInfo.setVirtualMcs(vmList);
        }

        assetRuleInfo.setClassId(category.getClassId());
        // property must be present. Creation or Addition maps to the creation token and Deletion
        // or Removal to the deletion token; anything else maps to valuechange for the VM
        // categories and to anychange otherwise.
        if (property.equalsIgnoreCase("Creation")
                || property.equalsIgnoreCase("Addition"))
            assetRuleInfo.setNotify("#tt#creation#tt#");
        else if (property.equalsIgnoreCase("Deletion")
                || property.equalsIgnoreCase("Removal"))
            assetRuleInfo.setNotify("#tt#deletion#tt#");
        else {
            if (Integer.parseInt(sectionIdStr) == 700
                    && (Integer.parseInt(categoryIdStr) == 7600
                    || Integer.parseInt(categoryIdStr) == 7700
                    || Integer.parseInt(categoryIdStr) == 7800)) {
                assetRuleInfo.setNotify("#tt#valuechange#tt#");
            } else {
                assetRuleInfo.setNotify("#tt#anychange#tt#");
            }
        }
        // save the rule in the database
        try {
        // A rule_state other than create_rule or edit_rule saves nothing but still forwards to the
        // rules list. ruleId is parsed only in the edit case.
        if (rulestate.equalsIgnoreCase("create_rule"))
            AssetChangeRuleMetaData.saveRule(assetRuleInfo);
        else if (rulestate.equalsIgnoreCase("edit_rule")) 
        {
            assetRuleInfo.setRuleId(Integer.parseInt(ruleIdStr));
            AssetChangeRuleMetaData.updateRule(assetRuleInfo);
        }
    }
        catch(DuplicateException e)
    {
            // On a duplicate, the message goes back to the createNewRule page as the
            // "DuplicateException" attribute. Edits go back to the editRule page instead.
            request.setAttribute("DuplicateException", e.getMessage());
            // On a duplicate the request is forwarded server-side, so the original form parameters
            // and the new attribute stay available to the target page.
            String url = rulestate.equalsIgnoreCase("edit_rule")
                    ? "/AssetChangeRule.do?actionName=editRule"
                    : "/AssetChangeRule.do?actionName=createNewRule";
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
            return null;
    }
        // A successful save forwards to the rules list within the same request rather than
        // redirecting.
        String url = "/RulesServlet?state=rules_list";
        ServletContext context = getServletContext();
        RequestDispatcher rd = context.getRequestDispatcher(url);
        rd.forward(request, response);
        return null;
    }

    public ModelAndView editRule(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        request.getSession();
        // Builds the same licensed RTU id string as createNewRule.
        Map rtuMap = RtuTypesConstants.getRtuMapById();
        String licensedRtuIds = rtuMap.keySet().toString().replace('[', ' ')
                .replace(']', ' ');
        String ruleIdStr = request.getParameter("ruleId");

        AssetRuleInfo assetRuleInfo = AssetChangeRuleMetaData
                .getAssetRuleInfo(Integer.parseInt(ruleIdStr));

        String ruleName = assetRuleInfo.getRuleName();
        String sectionIdStr = assetRuleInfo.getRuleSectionId() + "";
        String categoryIdStr = assetRuleInfo.getRuleCategoryId() + "";
        String fieldIdStr = assetRuleInfo.getRuleFieldId() + "";
        String actionChoice = assetRuleInfo.getActionType() + "";
        String thresholdScript = assetRuleInfo.getActionParam();

        // Get the selected instances from DB.
        List selInstances = ThresholdRuleMetaData
                .getSelectedInstancesList(ruleIdStr);

        // get the sections for the licensed RTUs
        List sections = AssetChangeRuleMetaData.getSections(licensedRtuIds);

        List categories = AssetChangeRuleMetaData
                .getCategoriesForSectionId(Integer.parseInt(sectionIdStr));

        List fields = AssetChangeRuleMetaData.getFieldsForSectionCategory(Integer
                .parseInt(sectionIdStr),Integer.parseInt(categoryIdStr));

        List instances = null;

        // Get the list of instances for the chosen category and section id.
        RuleSetupCategory category = null;
        // The rule's category is found by id among the section's categories; if none matches, null
        // is passed to getInstancesForCategory.
        if (categories != null && categories.size() > 0) {
            Iterator categoriesIter = categories.iterator();

            while (categoriesIter.hasNext()) {
                RuleSetupCategory categoryTemp = (RuleSetupCategory) categoriesIter
                        .next();

                if (categoryTemp.getId() == Integer.parseInt(categoryIdStr))
                    category = categoryTemp;
            }
            instances = RuleSetupMetaData.getInstancesForCategory(category);
        }
        // remove the already selected instances from the available list.
        if (instances != null && selInstances != null)
            instances.removeAll(selInstances);

        Map model = new HashMap();
        model.put("ruleId", ruleIdStr);
        model.put("rule_state", "edit_rule");
        model.put("ruleName", ruleName);
        model.put("ruleSection", sectionIdStr);
        model.put("rule_category", categoryIdStr);
        model.put("ruleField", fieldIdStr);
        model.put("actionChoice", actionChoice);
        model.put("thresholdActionScript", thresholdScript);
        model.put("ruleSections", sections);
        model.put("ruleCategories", categories);
        model.put("ruleFields", fields);
        model.put("ruleInstances", instances);
        model.put("ruleChosenInstances", selInstances);

        // if common storage group is selected then set the vm list.
        if (Integer.parseInt(sectionIdStr) == 700
                && (Integer.parseInt(categoryIdStr) == 7600
                || Integer.parseInt(categoryIdStr) == 7700
                || Integer.parseInt(categoryIdStr) == 7800)) {

            List vmList = null;
            vmList = AssetChangeRuleMetaData.getVirtualMachinesList();
            // set the vms list
            if (vmList != null) {

                List selectedVms = ThresholdRuleMetaData
                        .getSelectedVMsList(ruleIdStr);

                if (selectedVms != null) {
                    // As with instances, chosen VMs are taken out of the available list;
                    // ruleChosenVMs is set only when a selection exists.
                    vmList.removeAll(selectedVms);

                    model.put("ruleChosenVMs", selectedVms);
                }
                model.put("ruleVMs", vmList);
            }
        }

        model.put("allscripts", ScriptMetaData.getScriptList());

        model.put("isScriptEnabled", new Boolean(true));

        ModelAndView mav = new ModelAndView("AssetChangeRule", "AssetRule", model);
        return mav;

    }

    public ModelAndView checkRuleNameExists(HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        String ruleName=request.getParameter("ruleName");
        // The answer is written as the plain text true or false.
        boolean ruleNameExists = AssetChangeRuleMetaData.checkRuleNameExists(ruleName);
        if(ruleNameExists)
            response.getWriter().write("true");
        else        
            response.getWriter().write("false");
        
        response.setContentType("text/txt");
        return null;
    }

}
