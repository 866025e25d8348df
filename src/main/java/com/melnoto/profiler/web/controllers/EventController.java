/*
 * Saves an edited trap event definition and replies with JSON. The bound Trapsinfo command carries
 * the trap entry id plus the new severity and descriptions. processFormSubmission loads the stored
 * trap and builds a NotifierEvent from its identifying fields. It applies the submitted values,
 * saves the definition and updates event descriptions through static TrapDefinitionDBManager
 * calls, then writes a JSON object of errors and messages. showForm returns null, so a request
 * that is not a submission gets no view.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.profiler.domain.Trapsinfo;
import com.melnoto.profiler.managers.TrapsManager;
import com.melnoto.snmp.traps.NotifierEvent;
import com.melnoto.snmp.traps.TrapDefinitionDBManager;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractFormController;

public class EventController extends AbstractFormController
{
	private static final Log LOG=LogFactory.getLog("profiler");
	private TrapsManager trapsManager;
	
	public TrapsManager getTrapsManager() {
		return trapsManager;
	}

	public void setTrapsManager(TrapsManager trapsManager) {
		this.trapsManager = trapsManager;
	}

	protected Object formBackingObject(HttpServletRequest request)
			throws Exception
	{
		
		// A new, empty Trapsinfo is the object Spring binds the submitted fields onto.
		return new Trapsinfo();
	}

	protected ModelAndView processFormSubmission(HttpServletRequest request,
			HttpServletResponse response, Object command, BindException errors)
			throws Exception
	{
		LOG.info("Handle submit action");
		Trapsinfo cmd = (Trapsinfo)command;
		List errorList = new ArrayList();
		List messages = new ArrayList();
		String trapDefOverrideActionChoiceStr = request.getParameter("trapDefOverrideActionChoice");
		// Stays 0 when trapDefOverrideActionChoice is absent. An empty or non-numeric value throws
		// NumberFormatException before the try block, so it is not reported in the JSON errors.
		int trapDefOverrideActionChoiceInt = 0;
		if (trapDefOverrideActionChoiceStr != null) {
		    trapDefOverrideActionChoiceInt = Integer.parseInt(trapDefOverrideActionChoiceStr);
		    if (LOG.isInfoEnabled()) {
		        LOG.info("Override Default Trap Def: "+
		                trapDefOverrideActionChoiceInt);
		    }
		 
		}
		try {
			Trapsinfo trapsInfo = trapsManager.getTrapInfo(cmd.getTrapEntryId());
			// If no trap matches the id, nothing is saved and the reply carries empty errors and
			// messages lists.
			if (trapsInfo != null) {
				NotifierEvent trap = new NotifierEvent();
				trap.setGenericTrapType(trapsInfo.getGenTrapType());
				trap.setSpecificTrapType(trapsInfo.getSpTrapType());
				trap.setEnterpriseOID(trapsInfo.getEnterpriseOid());
				trap.setTrapEntryID(trapsInfo.getTrapEntryId());
				trap.setOverrideSnmptrapsDef(trapsInfo.isOverrideSnmptrapsDef());			
				// The returned event is used from here on. The submitted severity and descriptions
				// are set after this call, so they take precedence over anything it set for those
				// fields.
				trap = TrapDefinitionDBManager.setTrapAttributes(trap);
				trap.setSeverity(cmd.getSeverity());
				trap.setTrapDescription(cmd.getDescription());
				trap.setDetailedTrapDescription(cmd.getDetailedDesc());
				trap.setSuggestedCorrAction(cmd.getSuggCorrectiveAction());
				// The definition is saved before event descriptions are updated, and both calls
				// use the same override choice.
				TrapDefinitionDBManager.saveTrapDefinition(trap,trapDefOverrideActionChoiceInt);
				TrapDefinitionDBManager.updateEventsDescription(trap,trapDefOverrideActionChoiceInt);
				messages.add(getMessageSourceAccessor().getMessage("event.edit.success"));
			}
		}
		catch(Exception e) {
			LOG.error("Exception editing event", e);
			// A failure is logged and its localized message is returned in errors rather than
			// thrown, so the client still gets a JSON reply.
			errorList.add(e.getLocalizedMessage());
		}
		
		
		Map model = new HashMap();
		model.put("errors", errorList);
		model.put("messages", messages);
		JSONObject jsonObject = JSONObject.fromObject(model);
		if(LOG.isDebugEnabled())
	        {	        	
	            LOG.debug("JSON object: " + jsonObject.toString(3));
	        }
		PrintWriter writer = response.getWriter();
        response.setContentType("text/txt");    
        
        writer.print(jsonObject.toString());
        writer.flush();
                
        // Returning null after writing marks the response as handled, so no view is rendered.
        return null;
	}

	protected ModelAndView showForm(HttpServletRequest request,
			HttpServletResponse response, BindException errors) throws Exception
	{
		return null;
	}

}
