/*
 * Serves the rule pages as a multi-action controller: listRules reads an optional rule-type filter
 * and puts the rules for the RTU ids known to RtuTypesConstants, plus all rule types, into the
 * RulesList view. newRuleChooseType stores a fresh Rule in the session and shows the type choice.
 * deleteRule removes one rule and then renders the list again through listRules with the same
 * request.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.domain.rule.Rule;
import com.melnoto.profiler.managers.RulesListManager;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.RtuTypesConstants;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class RulesListController extends MultiActionController implements ServerConstants {
	
private static final Log LOG = LogFactory.getLog("profiler");
	
	private RulesListManager rulesListManager;
	
	

	public RulesListManager getRulesListManager() {
		return rulesListManager;
	}

	public void setRulesListManager(RulesListManager rulesListManager) {
		this.rulesListManager = rulesListManager;
	}

	public ModelAndView listRules(HttpServletRequest request, HttpServletResponse response) throws Exception {
		LOG.info("In RulesListController.listRules()");
		
		ModelAndView mav = new ModelAndView("RulesList");
		
		// getSession() with no argument creates a session when none exists, so one is in place
		// before the view renders.
		request.getSession();
		
		// RTU Types mapping
		List licensedRtuIds = new ArrayList(RtuTypesConstants.getRtuMapById().keySet());		

		int ruleTypeId = 0;
		// A missing or non-numeric ruleTypeId falls back to 0, e.g. ruleTypeId=abc gives 0 rather
		// than an error.
		if(request.getParameter("ruleTypeId") != null){
			try{
				ruleTypeId = Integer.parseInt(request.getParameter("ruleTypeId"));	
				
			}catch(Exception e){
				ruleTypeId = 0;
			}
		}
		
		// Add type id to view for select element	
		mav.addObject("selectedTypeId",new Integer(ruleTypeId));
		
		List list = rulesListManager.findRulesValues(licensedRtuIds,ruleTypeId);		
		mav.addObject("rules",list);
		
		List types = rulesListManager.findRuleTypesValues();
		mav.addObject("types",types);		
		
		return mav;
		
	}
	
	public ModelAndView newRuleChooseType(HttpServletRequest request, HttpServletResponse response) throws Exception {
		LOG.info("In RulesListController.newRuleChooseType()");
		
		ModelAndView mav = new ModelAndView("RulesSelectCategory");
		List types =  rulesListManager.findRuleTypesValues();
		
		
		// Set the new rule into the session
		Rule rule = new Rule();		
		// Replaces any rule already held under the session attribute rule, so each visit starts
		// from an empty Rule.
		request.getSession().setAttribute("rule",rule);
		
		mav.addObject("ruleTypes",types);
		
		return mav;
		
	}
	
	public ModelAndView deleteRule(HttpServletRequest request,HttpServletResponse response)throws Exception{
		
		String ruleIdStr = request.getParameter("attr_ruleId");
		String category = request.getParameter("attr_rulecat");
		// Both parameters must be numeric; a missing or malformed one throws NumberFormatException
		// out of the method before anything is deleted.
		rulesListManager.deleteRule(Integer.parseInt(ruleIdStr), Integer.parseInt(category));
		
		return listRules(request,response);
	}
	

}
