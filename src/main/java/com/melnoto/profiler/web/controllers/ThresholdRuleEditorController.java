/*
 * Serves the threshold-rule editor. editTabMenu builds the edit page model, using defaults for a
 * new rule or a stored rule loaded by id. saveRule reads the posted form, builds a
 * ThresholdRuleInfo, and either saves it as new or updates it before returning to the rules list.
 * The remaining handlers answer the page's follow-up requests by writing JSON text straight to the
 * response and returning null: categories for a section, fields, instances and VMs for a category,
 * operators for a field's type, and whether a rule name is a duplicate. nasSharesAssignmentManager
 * is used only when category 7500 with section 700 is requested.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.domain.rule.threshold.ThresholdRuleInfo;
import com.melnoto.domain.rule.threshold.ThresholdRuleMetaData;
import com.melnoto.domain.rulesetup.RuleSetupCategory;
import com.melnoto.domain.rulesetup.RuleSetupMetaData;
import com.melnoto.profiler.domain.Device;
import com.melnoto.profiler.domain.SysRulesThreshold;
import com.melnoto.profiler.domain.SysRulesetupCategory;
import com.melnoto.profiler.domain.SysRulesetupField;
import com.melnoto.profiler.managers.NasSharesAssignmentManager;
import com.melnoto.profiler.managers.RulesListManager;
import com.melnoto.profiler.web.support.SelectOption;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.DuplicateException;
import com.melnoto.utils.RtuTypesConstants;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONException;
import net.sf.json.util.JSONStringer;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class ThresholdRuleEditorController extends MultiActionController implements ServerConstants
{
	/**
	 * RulesListManager object
	 */
	private RulesListManager rulesListManager;
	/**
	 * NasSharesAssignmentManager object
	 */
	private NasSharesAssignmentManager nasSharesAssignmentManager;
	/**
	 * getter for NasSharesAssignmentManager
	 * @return nasSharesAssignmentManager
	 */
    public NasSharesAssignmentManager getNasSharesAssignmentManager() 
    {
        return nasSharesAssignmentManager;
    }
    /**
     * setter for NasSharesAssignmentManager
     * @param nasSharesAssignmentManager
     */
    public void setNasSharesAssignmentManager(
            NasSharesAssignmentManager nasSharesAssignmentManager) 
    {
        this.nasSharesAssignmentManager = nasSharesAssignmentManager;
    }
    /**
     * getter for RulesListManager
     * @return rulesListManager
     */
	public RulesListManager getRulesListManager() 
	{
        return rulesListManager;
    }
    /**
     * setter for RulesListManager
     * @param rulesListManager
     */
    public void setRulesListManager(RulesListManager rulesListManager) 
    {
        this.rulesListManager = rulesListManager;
    }
    /**
     * Handler for Create/Edit rule
     */
    public ModelAndView editTabMenu(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, SQLException
    {
        ModelAndView mav = new ModelAndView( "ThresholdEdit" );
        // Section choices are limited by the keys of RtuTypesConstants.getRtuMapById(), which are
        // passed to findRuleSectionValues near the end.
        List licensedRtuIds = new ArrayList( RtuTypesConstants.getRtuMapById().keySet() );
        // Category 100 and section 1 are the defaults for a new rule, and they stay in place when
        // the id matches no rule. They decide which category, field and instance lists are loaded
        // at the end.
        int categoryId = 100;
        int sectionId = 1;
        // This stays null unless an existing rule is loaded, so a new rule gets the full,
        // unfiltered instance list.
        List seleInstances = null;
        SysRulesThreshold thresholdRule = new SysRulesThreshold(); 
        
        thresholdRule.setRuleCategoryId(categoryId);
        thresholdRule.setRuleSectionId(sectionId);
        // New rules default to action type 2 with parameter "3". saveRule stores the same "3"
        // whenever action 2 is posted.
        thresholdRule.setActionType(new Integer(2));
        thresholdRule.setActionParam("3");
        
        // The presence of attr_ruleId selects edit mode. A non-numeric value makes
        // Integer.parseInt throw NumberFormatException out of the handler.
        String ruleIdStr = request.getParameter("attr_ruleId");
        if(ruleIdStr != null)
        {
	        List list = rulesListManager.getThresholdRuleInfo(Integer.parseInt(ruleIdStr));
	        
	        // When no rule matches the id, thresholdRule keeps the defaults above and no
	        // rule_state is added to the model.
	        if(list != null && list.size() > 0)
	        {
	            thresholdRule = (SysRulesThreshold)list.get(0);
	            mav.addObject("rule_state", "edit_rule");
	            // The stored rule's category and section replace the defaults, so the lists loaded
	            // below match the rule.
	            categoryId = thresholdRule.getRuleCategoryId();
	            sectionId = thresholdRule.getRuleSectionId();
	            if(thresholdRule != null)
	            {
	                seleInstances = ThresholdRuleMetaData.getSelectedInstancesList(ruleIdStr); 
	            }
	            // Only this pair carries a VM selection. The available list is every device host
	            // name minus those already chosen. For example, hosts [a, b, c] with b selected
	            // give vmList [a, c] and selectedVM [b].
	            if(categoryId == 7500 && sectionId == 700)
	            {
	                List vmList = nasSharesAssignmentManager.getDevicesForOs("VMware VM");
	                if(vmList != null)
	                {
	                    ArrayList vmTemp = new ArrayList();
	                    Iterator iter = vmList.iterator();
	                    while (iter.hasNext())
	                    {
	                        Device dev = (Device) iter.next();
	                        vmTemp.add(dev.getDeviceHostName());
	                    }
	                    List selectedVms  = ThresholdRuleMetaData.getSelectedVMsList(ruleIdStr);
	                    if(selectedVms != null)
	                    {
	                        // removeAll compares with equals, so only selected entries equal to a
	                        // host name string are taken out of the available list.
	                        vmTemp.removeAll(selectedVms);
	                        mav.addObject("selectedVM",selectedVms);
	                    }
	                    mav.addObject("vmList",vmTemp);
	                }
	            }
	        }
        }
        else
        {
        	// This empty rule is replaced further down, because addObject with the same
        	// "thresholdRule" key overwrites it with the default-populated rule.
        	mav.addObject("thresholdRule", new SysRulesThreshold());
        	mav.addObject("rule_state", "create_rule");
        }
        
        // These lookups run in both modes, keyed by the stored or default category and section.
        List categoriesList = rulesListManager.getCategoriesForSectionId(sectionId);
        List fieldsList = rulesListManager.getFieldsForSectionCategory(categoryId,sectionId);
        List instanceList = rulesListManager.getInstancesForCategory(categoryId);
        
        if(seleInstances != null && instanceList != null)
        {
	        // Already-selected instances are removed from the available list, so each one appears
	        // in only one of the two lists shown.
	        instanceList.removeAll(seleInstances);
	        mav.addObject("selectedInstanceList",seleInstances);
        }
        
        mav.addObject("thresholdRule",thresholdRule);
        mav.addObject("instanceList",instanceList);
        mav.addObject("isScriptEnabled",new Boolean(true));
        mav.addObject( "sectionList", rulesListManager.findRuleSectionValues( licensedRtuIds ) );
        mav.addObject("categoryList",categoriesList);
        mav.addObject("fieldList",fieldsList);
        // Both lookups are fetched as beans from the application context. getOperatorForField
        // reads the same thresholdFieldType bean as a Map.
        mav.addObject("thresholdRuleDuration",getApplicationContext().getBean("thresholdRuleDuration"));
        mav.addObject("thresholdFieldType",getApplicationContext().getBean("thresholdFieldType"));
        mav.addObject( "scriptList", rulesListManager.getAllScripts() );
	    
        return mav;
	}
    
    /**
     * Save a rule
     */
	public ModelAndView saveRule(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, SQLException
    {   
        List lstSelInstances = null; 
        String ruleIdStr = request.getParameter("ruleId");
        String ruleName = request.getParameter("ruleName");
        String sectionIdStr = request.getParameter("sectionSelect");
        String categoryIdStr = request.getParameter("categorySelect");
        String fieldIdStr = request.getParameter("fieldsForCategory");
        String operator = request.getParameter("operator");
        String value = request.getParameter("ruleValue");
        String actionChoice = request.getParameter("actionType");
        String actionParam[] = request.getParameterValues("actionParam");
        
        String durationStr = request.getParameter("duration");
        String selectedFields[] = request.getParameterValues("selectedFields");
        
        // saveAsNew=true forces the id to -1, which sends an edited rule to saveRule instead of
        // updateRule below, creating a copy.
        String saveAsNew =  request.getParameter("saveAsNew");
        if(saveAsNew != null && saveAsNew.equals("true"))
        {
        	ruleIdStr = "-1";
        }

        if(selectedFields != null)
        {
            // The values are copied into an ArrayList because the list from Arrays.asList is
            // fixed-size, and remove on it would throw UnsupportedOperationException.
            lstSelInstances = new ArrayList(Arrays.asList(selectedFields)); 
        }

	    // Null or blank entries are dropped in place, and i-- revisits the index because remove
	    // shifts later elements left. For example, ["a", " ", "b"] becomes ["a", "b"]. The null
	    // check in the condition covers a form with no selections.
	    for (int i=0; lstSelInstances != null && i<lstSelInstances.size(); i++) 
	    {
	        String temp = (String)lstSelInstances.get(i);
	        if(temp == null || temp.trim().length() == 0)
	        {
	            lstSelInstances.remove(i);
	            i--;
	        }
	    }
        
        // The stored action parameter defaults to the first actionParam value. Action 2 always
        // stores "3". Action 4 joins the second actionParam value and ACTION_PARAM with a space,
        // so "x" and "y" give "x y".
        String thresholdScript = actionParam[0];
        if(actionChoice.equals("2"))
        {
        	thresholdScript = "3";
        }
   
        if(actionChoice.equalsIgnoreCase("4"))
        {
            String l_Param		= request.getParameter("ACTION_PARAM");
        	thresholdScript = actionParam[1] +" "+ l_Param; 
        }

        // The class id stored in the rule comes from RuleSetupMetaData for the category and
        // section pair. Every numeric form value is parsed here, so a missing or non-numeric one
        // throws out of the handler.
        RuleSetupCategory category = RuleSetupMetaData.getCategory(Integer.parseInt(categoryIdStr),
                                                                    Integer.parseInt(sectionIdStr));
        ThresholdRuleInfo thresholdRule = new ThresholdRuleInfo(Integer.parseInt(ruleIdStr),ruleName, 
                                                              Integer.parseInt(fieldIdStr),
                                                              Integer.parseInt(sectionIdStr),
                                                              Integer.parseInt(categoryIdStr), 
                                                              operator, value, 
                                                              Long.parseLong(durationStr), Integer.parseInt(actionChoice), 
                                                              thresholdScript, category.getClassId(), lstSelInstances);
        
        // VM selections are read for category 7500 whatever the section, and blanks are removed as
        // for the instances. With nothing selected, the rule gets a null list.
        if(Integer.parseInt(categoryIdStr) == 7500)
        {
            String selectedVms[] = request.getParameterValues("selectedVM");
            ArrayList lstSelVms = null;
            if(selectedVms != null)
            {
	            lstSelVms = new ArrayList(Arrays.asList(selectedVms));
            
			    for (int i=0; lstSelVms != null && i<lstSelVms.size(); i++) 
			    {
			        String temp = (String)lstSelVms.get(i);
			        if(temp == null || temp.trim().length() == 0)
			        {
			            lstSelVms.remove(i);
			            i--;
			        }
			    }
            }
            thresholdRule.setVirtualMcs(lstSelVms);
        }
        try
        {
	    	// Id -1, including the saveAsNew case, creates a rule. Any other id updates the
	    	// existing rule with that id.
	    	if(ruleIdStr.equals("-1"))
	        {
	    		ThresholdRuleMetaData.saveRule(thresholdRule);        
	    	}
	    	else
	    	{
	    		ThresholdRuleMetaData.updateRule(thresholdRule);
	    	}
        }
        catch(DuplicateException e){
             // A duplicate is forwarded rather than redirected, so the DuplicateException request
             // attribute reaches the rules list. The success path redirects, which drops request
             // attributes and stops a browser refresh from posting the form again.
             request.setAttribute("DuplicateException",e.getMessage());
             return new ModelAndView("forward:/RulesList.do?actionName=listRules");
        }    
        return new ModelAndView("redirect:/RulesList.do?actionName=listRules");
      
    }
	
	/**
	 * Utility
	 */
	public ModelAndView getCategoryForSection(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException, SQLException, JSONException
    {
        String sectionIdStr = request.getParameter("sectionId");
        int sectionId = 1;
        // A missing or non-numeric sectionId falls back to section 1, the same default editTabMenu
        // uses.
        try
        {
            sectionId = Integer.parseInt(sectionIdStr);
        }
        catch(Exception e)
        {
            sectionId = 1;
        }
        List categoriesList = rulesListManager.getCategoriesForSectionId(sectionId);
        // This produces {"categoryForSection":[{"id":…,"category":…},…]}. An empty category list
        // gives an empty array.
        JSONStringer jsonString = new JSONStringer();
        jsonString.object().key("categoryForSection");
        jsonString.array();
        Iterator categoryIter = categoriesList.iterator();
        while (categoryIter.hasNext())
        {
            SysRulesetupCategory category = (SysRulesetupCategory) categoryIter.next();
            jsonString.object();
            jsonString.key("id").value(category.getId());
            jsonString.key("category").value(category.getName());
            jsonString.endObject();
        }
        jsonString.endArray();
        jsonString.endObject();
        
        // The JSON is written as plain text and the writer is closed in finally. Returning null
        // tells Spring the response is already complete, so no view is resolved.
        PrintWriter writer = response.getWriter();
        response.setContentType( "text/txt" );
        try
        {
            writer.print(jsonString.toString()); 
        }
        finally
        {
            writer.close();
        }
        return null;
    }
	
	/**
	 * Utility
	 */
     public ModelAndView getFieldsForCategory(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException, SQLException, JSONException
    {
        // Both parameters are required here. Unlike getCategoryForSection, bad input gets no
        // default and throws NumberFormatException.
        int categoryId = Integer.parseInt(request.getParameter("categoryId"));
        int sectionId = Integer.parseInt(request.getParameter("sectionId"));
        
        List vmList = null;
        
        // VM devices are looked up only for the same category 7500 and section 700 pair that
        // editTabMenu checks.
        if(categoryId == 7500 && sectionId == 700)
        {
            vmList = nasSharesAssignmentManager.getDevicesForOs("VMware VM");
        }
        List fieldsList = rulesListManager.getFieldsForSectionCategory(categoryId, sectionId);
        List instanceList = rulesListManager.getInstancesForCategory(categoryId);
        
        JSONStringer jsonString = new JSONStringer();
        // The shape is
        // {"header":[{"fieldsForCategory":[…]},{"instancesList":[…]},{"vmList":[…]}]}. The fields
        // object is always first, and the instance and VM objects follow only when their lists are
        // non-null, so an entry's position in the array varies.
        jsonString.object().key("header");
        jsonString.array();
        jsonString.object().key("fieldsForCategory");
        jsonString.array();
        Iterator fieldsIter = fieldsList.iterator();
        while (fieldsIter.hasNext())
        {
            SysRulesetupField field = (SysRulesetupField) fieldsIter.next();
            jsonString.object();
            jsonString.key("id").value(field.getId());
            jsonString.key("field").value(field.getName());
            jsonString.endObject();
        }
        jsonString.endArray();
        jsonString.endObject();
        
        if(instanceList != null)
        {
            Iterator instancesIter = instanceList.iterator();
            jsonString.object().key("instancesList");
            jsonString.array();            
            while (instancesIter.hasNext())
            {
                // Instances are written through toString as bare names, without ids.
                String instance = instancesIter.next().toString();
                jsonString.object();
                jsonString.key("name").value(instance);
                jsonString.endObject();
            }
            jsonString.endArray();
            jsonString.endObject();
        }
        if(vmList != null)
        {
            Iterator vmIter = vmList.iterator();
            jsonString.object().key("vmList");
	        jsonString.array();
	        
	        while (vmIter.hasNext())
	        {
	            Device vm = (Device) vmIter.next();
		        jsonString.object();
		        // The device id is converted to a string before being written, next to the host
		        // name.
		        jsonString.key("id").value(vm.getDeviceId().toString());
		        jsonString.key("name").value(vm.getDeviceHostName());
		        jsonString.endObject();
	        }	
		    jsonString.endArray();
		    jsonString.endObject();
        }
        jsonString.endArray();
        jsonString.endObject();
        
        PrintWriter writer = response.getWriter();
        response.setContentType( "text/txt" );
        try
        {
            writer.print(jsonString.toString()); 
        }
        finally
        {
            writer.close();
        }
        return null;
    }
	
    /**
     * Utility
     */
	 public ModelAndView getOperatorForField(HttpServletRequest request, HttpServletResponse response)
	 throws ServletException, IOException, SQLException, JSONException
	 {
	     int fieldId = Integer.parseInt(request.getParameter("fieldId"));
	     // When no field matches the id, nothing is written and the response body stays empty.
	     SysRulesetupField field = rulesListManager.getField(fieldId);
	     if(field != null)
	     {
	         JSONStringer jsonString = new JSONStringer();
	         jsonString.object().key("operator");
	         jsonString.array();
	         // The bean maps a field type, as a string key, to a list of SelectOption operators.
	         // The key is built with ""+, so type 3 looks up "3".
	         Map operaorMap = (Map) getApplicationContext().getBean("thresholdFieldType");
	         List list = (List)operaorMap.get(""+field.getType());        
	         Iterator instanceIter = list.iterator();
	         while (instanceIter.hasNext())
	         {
	            SelectOption value = (SelectOption) instanceIter.next();
	            jsonString.object();
	            jsonString.key("value").value(value.getValue());
	            jsonString.key("label").value(value.getLabel());
	            jsonString.endObject();
	         }
	            
	         jsonString.endArray();
	         jsonString.endObject();
	         
	         PrintWriter writer = response.getWriter();
	         response.setContentType( "text/txt" );
	         try
	         {
	            writer.print(jsonString.toString()); 
	         }
	         finally
	         {
	            writer.close();
	         }
	     }
	     return null;
	 }	
	 
	 /**
	  * Utility; writes a JSON object telling whether the rule name is a duplicate
	  */
	public ModelAndView checkDuplicateName(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException, SQLException, JSONException
	{
		String ruleName =  request.getParameter("ruleName");

        JSONStringer jsonString = new JSONStringer();
        jsonString.object();
        // Writes {"duplicate":…} with the result of checkDuplicate. The name is passed exactly as
        // sent, and is null if the parameter is absent.
        jsonString.key("duplicate").value(rulesListManager.checkDuplicate(ruleName));
        jsonString.endObject();

        PrintWriter writer = response.getWriter();
        response.setContentType( "text/txt" );
        try
        {
            writer.print(jsonString.toString()); 
        }
        finally
        {
            writer.close();
        }
        return null;
	}
}
