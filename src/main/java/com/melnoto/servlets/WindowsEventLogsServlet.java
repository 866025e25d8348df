/*
 * Drives the Windows event log rule form by reading request parameters, building the cascading
 * log, source and event id choice lists, and forwarding either to the form JSP or to the rules
 * list. The "state" parameter picks one branch: list rules, start a new rule, save (create or
 * edit), or load a stored rule for editing. Anything else, including a save missing a selection,
 * re-renders the form. Data reaches the JSP through request attributes, and a Rule held in the
 * session under "rule" carries a new rule from the create step to the save step. A
 * DuplicateException during save re-renders the form with the submitted checkbox choices copied
 * onto the form object.
 */
package com.melnoto.servlets;

import com.melnoto.domain.rule.Rule;
import com.melnoto.domain.rule.wineventlogs.WindowsEventLogMetaData;
import com.melnoto.domain.rule.wineventlogs.WindowsEventLogRule;
import com.melnoto.security.User;
import com.melnoto.utils.DuplicateException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WindowsEventLogsServlet extends AbstractProfilerServlet implements ServerConstants {

	/**
	 * Logs under the "profiler" category; each debug call is guarded so the message string is only
	 * built when debug is enabled.
	 */
	private static final Log LOG = LogFactory.getLog("profiler");

	@Override
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {
		HttpSession session = request.getSession();
		String ruleState = request.getParameter("state");
		if (LOG.isDebugEnabled()) LOG.debug("ruleState in servlet = " + ruleState);
		String ruleInternalstate = request.getParameter("rule_internal_state");
		String saveAsNewStr = request.getParameter("saveAsNew");
		// "save as new" is handled as a save of a newly created rule
		if (saveAsNewStr != null && saveAsNewStr.equals("true"))
			ruleState = "save_rule";
		String welEventTypeString = request.getParameter("welEventTypeString");
		String ruleIdStr = request.getParameter("ruleId");
		String ruleName = request.getParameter("ruleName");
		String eventLog = request.getParameter("winEventLog");
		String eventSource = request.getParameter("winEventSource");
		String eventId = request.getParameter("winEventId");

		User currentUser = (User) session.getAttribute("sessionCurrentUser");
		if (LOG.isDebugEnabled()) LOG.debug("ruleState =" + ruleState + " rulename =  " + ruleName + " ruleInternalState = " + ruleInternalstate);
		// The prompt entry goes in at index 0 so it is listed before the real log names.
		ArrayList eventLogList = (ArrayList) WindowsEventLogMetaData.getAllLogs();
		ArrayList eventSourceList = new ArrayList();
		ArrayList eventIdList = new ArrayList();
		WindowsEventLogRule winEvent = new WindowsEventLogRule();
		eventLogList.add(0, "Choose a Log");
		// Each list is only loaded when the level above it was chosen. Inserting "All" then
		// "Choose a Source" at index 0 gives the order [Choose a Source, All, source1, source2,
		// ...], and the event id list is built the same way.
		if (eventLog != null) {
			eventSourceList = (ArrayList) WindowsEventLogMetaData.getSourcesForLog(eventLog);
			eventSourceList.add(0, "All");
			eventSourceList.add(0, "Choose a Source");
			if (eventSource != null) {
				// The "All" source asks for event ids across every source of the chosen log rather
				// than for one source.
				if (eventSource.equals("All"))
					eventIdList = (ArrayList) WindowsEventLogMetaData.getEventIdsForAllSource(eventLog);
				else
					eventIdList = (ArrayList) WindowsEventLogMetaData.getEventIdsForLogSources(eventLog, eventSource);
				eventIdList.add(0, "All");
				eventIdList.add(0, "Choose an Event Id");
				if (eventId != null) {
					// The first configuration entry becomes the form object; if none is returned,
					// winEvent stays the blank rule created above.
					ArrayList eventList = (ArrayList) WindowsEventLogMetaData.getEventIdConfig(eventLog, eventSource, eventId);
					if (eventList != null && eventList.size() > 0)
						winEvent = (WindowsEventLogRule) eventList.get(0);
				}
			}
		}

		// These attributes are set before branching so every forward to the JSP sees them; the
		// save and edit branches overwrite some of them later.
		request.setAttribute("winEventLog", eventLog);
		request.setAttribute("winEventSource", eventSource);
		request.setAttribute("winEventId", eventId);
		request.setAttribute("winEventLogList", eventLogList);
		request.setAttribute("winEventSourceList", eventSourceList);
		request.setAttribute("winEventIdList", eventIdList);
		request.setAttribute("winEventObject", winEvent);
		// winEvent is already stored as winEventObject, so setting the name on it afterwards is
		// still seen by the JSP.
		winEvent.setRuleName(ruleName);
		request.setAttribute("ruleName", ruleName);
		request.setAttribute("ruleId", ruleIdStr);
		request.setAttribute("state", ruleState);
		request.setAttribute("rule_internal_state",ruleInternalstate);

		// Listing rules is delegated to RulesServlet with its own state value, passing along the
		// current request.
		if (ruleState != null && ruleState.equals("listRules")) {
			String url = "/RulesServlet?state=rules_list";
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.forward(request, response);
			return;
		}
		else if (ruleState != null && ruleState.equals("create_rule")) {
			// Expects a Rule already in the session under "rule"; if it is absent, the calls below
			// throw NullPointerException. It is tagged with type 2 and the event log class id,
			// then stored back for the later save.
			Rule rule = (Rule)session.getAttribute("rule");
			//Set the ruletype and classid
			rule.setType(2);
			rule.setClassId(WindowsEventLogMetaData.WELCLASSID);
			session.setAttribute("rule", rule);
			request.setAttribute("state", ruleState);
			String url = "/jsp/WindowsEventLogs.jsp";
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.forward(request, response);
			return;
		}
		else if (eventLog != null && eventSource != null && eventId != null && ruleState != null && ruleState.equals("save_rule"))
		{
			// Saving needs a log, source and event id; with any of them missing, a save_rule
			// request falls through to the plain form forward at the end.
			Rule rule = (Rule)session.getAttribute("rule");
			ruleInternalstate = request.getParameter("rule_internal_state");
			if(saveAsNewStr != null && saveAsNewStr.equals("true"))
				ruleInternalstate = "create_rule";
			// Create path: builds a WindowsEventLogRule from the submitted fields and inserts it
			// along with its Rule.
			if (ruleInternalstate != null && ruleInternalstate.equals("create_rule")) {
				String newRuleName = request.getParameter("ruleName");
				String recError = request.getParameter("winEventRecordError");
				String recWarning = request.getParameter("winEventRecordWarning");
				String recInfo = request.getParameter("winEventRecordInfo");
				String recSuccessAudit = request.getParameter("winEventRecordSuccessAudit");
				String recFailureAudit = request.getParameter("winEventRecordFailureAudit");
				String notError = request.getParameter("winEventNotifyError");
				String notWarning = request.getParameter("winEventNotifyWarning");
				String notInfo = request.getParameter("winEventNotifyInfo");
				String notSuccessAudit = request.getParameter("winEventNotifySuccessAudit");
				String notFailureAudit = request.getParameter("winEventNotifyFailureAudit");
				// Each flag becomes 1 when its checkbox parameter is present and 0 otherwise,
				// since browsers omit unchecked checkboxes from a submitted form.
				WindowsEventLogRule wel = new WindowsEventLogRule();
				wel.setRuleName(newRuleName);
				wel.setEventLog(eventLog);
				wel.setEventSource(eventSource);
				wel.setEventId(eventId);
				if (recError != null)
					wel.setRecordEventError(1);
				else
					wel.setRecordEventError(0);
				if (recWarning != null)
					wel.setRecordEventWarning(1);
				else
					wel.setRecordEventWarning(0);
				if (recInfo != null)
					wel.setRecordEventInfo(1);
				else
					wel.setRecordEventInfo(0);
				if (recSuccessAudit != null)
					wel.setRecordEventSuccessAudit(1);
				else
					wel.setRecordEventSuccessAudit(0);
				if (recFailureAudit != null)
					wel.setRecordEventFailureAudit(1);
				else
					wel.setRecordEventFailureAudit(0);
				if (notError != null)
					wel.setNotifyEventError(1);
				else
					wel.setNotifyEventError(0);
				if (notWarning != null)
					wel.setNotifyEventWarning(1);
				else
					wel.setNotifyEventWarning(0);
				if (notInfo != null)
					wel.setNotifyEventInfo(1);
				else
					wel.setNotifyEventInfo(0);
				if (notSuccessAudit != null)
					wel.setNotifyEventSuccessAudit(1);
				else
					wel.setNotifyEventSuccessAudit(0);
				if (notFailureAudit != null)
					wel.setNotifyEventFailureAudit(1);
				else
					wel.setNotifyEventFailureAudit(0);
				try {
					// Save as new ignores the session rule and builds a new Rule with the same
					// type and class id as the create step.
					if(saveAsNewStr != null && saveAsNewStr.equals("true"))
					{
						rule = new Rule();
						rule.setType(2);
						rule.setClassId(WindowsEventLogMetaData.WELCLASSID);
					}
					rule.setName(newRuleName);
					// addNewRule returns the new id, which is set on both the Rule and the event
					// log rule before insertWELRule so the two records share it; reordering these
					// calls would insert a rule without its id.
					int ruleId = WindowsEventLogMetaData.addNewRule(rule);
					rule.setRuleId(ruleId);
					wel.setRuleId(ruleId);
					WindowsEventLogMetaData.insertWELRule(rule, wel);
					ruleIdStr = ruleId + "";
					request.setAttribute("ruleId", ruleIdStr);
					// Only clears the local reference; the session attribute "rule" still holds
					// the Rule.
					rule = null;
				}
				catch (DuplicateException e) {
					// The duplicate message is passed to the JSP, and the form is shown again as a
					// create form, or as an edit form when saving as new.
					request.setAttribute("DuplicateException", e.getMessage());
					request.setAttribute("state", "create_rule");
					if(saveAsNewStr != null && saveAsNewStr.equals("true"))
					{
						request.setAttribute("state", "edit_rule");
						// The event type is only applied when it is non-null, not the literal text
						// "null" and not empty.
						if (welEventTypeString != null && !welEventTypeString.equalsIgnoreCase("null") && !welEventTypeString.equalsIgnoreCase(""))
							winEvent.setEventType(welEventTypeString);
					}
					// The submitted flags are copied onto winEvent, the object already exposed as
					// winEventObject, so the re-rendered form keeps the user's choices.
					winEvent.setRecordEventError(wel.getRecordEventError());
					winEvent.setRecordEventWarning(wel.getRecordEventWarning());
					winEvent.setRecordEventInfo(wel.getRecordEventInfo());
					winEvent.setRecordEventSuccessAudit(wel.getRecordEventSuccessAudit());
					winEvent.setRecordEventFailureAudit(wel.getRecordEventFailureAudit());
					winEvent.setNotifyEventError(wel.getNotifyEventError());
					winEvent.setNotifyEventWarning(wel.getNotifyEventWarning());
					winEvent.setNotifyEventInfo(wel.getNotifyEventInfo());
					winEvent.setNotifyEventSuccessAudit(wel.getNotifyEventSuccessAudit());
					winEvent.setNotifyEventFailureAudit(wel.getNotifyEventFailureAudit());
					String url = "/jsp/WindowsEventLogs.jsp";
					ServletContext context = getServletContext();
					RequestDispatcher rd = context.getRequestDispatcher(url);
					rd.forward(request, response);
					return;
				}
			}
			else if (ruleInternalstate != null && ruleInternalstate.equals("edit_rule")) {
				// parseInt throws NumberFormatException when ruleId is missing or not numeric, so
				// an edit save requires a numeric ruleId.
				int ruleId = Integer.parseInt(request.getParameter("ruleId"));
				ruleIdStr = ruleId + "";
				String recError = request.getParameter("winEventRecordError");
				String recWarning = request.getParameter("winEventRecordWarning");
				String recInfo = request.getParameter("winEventRecordInfo");
				String recSuccessAudit = request.getParameter("winEventRecordSuccessAudit");
				String recFailureAudit = request.getParameter("winEventRecordFailureAudit");
				String notError = request.getParameter("winEventNotifyError");
				String notWarning = request.getParameter("winEventNotifyWarning");
				String notInfo = request.getParameter("winEventNotifyInfo");
				String notSuccessAudit = request.getParameter("winEventNotifySuccessAudit");
				String notFailureAudit = request.getParameter("winEventNotifyFailureAudit");
				WindowsEventLogRule wel = new WindowsEventLogRule();
				wel.setRuleId(ruleId);
				wel.setEventLog(eventLog);
				wel.setRuleName(ruleName);
				wel.setEventSource(eventSource);
				wel.setEventId(eventId);
				if (recError != null)
					wel.setRecordEventError(1);
				else
					wel.setRecordEventError(0);
				if (recWarning != null)
					wel.setRecordEventWarning(1);
				else
					wel.setRecordEventWarning(0);
				if (recInfo != null)
					wel.setRecordEventInfo(1);
				else
					wel.setRecordEventInfo(0);
				if (recSuccessAudit != null)
					wel.setRecordEventSuccessAudit(1);
				else
					wel.setRecordEventSuccessAudit(0);
				if (recFailureAudit != null)
					wel.setRecordEventFailureAudit(1);
				else
					wel.setRecordEventFailureAudit(0);
				if (notError != null)
					wel.setNotifyEventError(1);
				else
					wel.setNotifyEventError(0);
				if (notWarning != null)
					wel.setNotifyEventWarning(1);
				else
					wel.setNotifyEventWarning(0);
				if (notInfo != null)
					wel.setNotifyEventInfo(1);
				else
					wel.setNotifyEventInfo(0);
				if (notSuccessAudit != null)
					wel.setNotifyEventSuccessAudit(1);
				else
					wel.setNotifyEventSuccessAudit(0);
				if (notFailureAudit != null)
					wel.setNotifyEventFailureAudit(1);
				else
					wel.setNotifyEventFailureAudit(0);
				try {
					// A successful edit skips the catch and falls through to the rules list
					// forward below.
					WindowsEventLogMetaData.editRule(wel);
				}
				catch (DuplicateException e) {
					request.setAttribute("DuplicateException", e.getMessage());
					if (welEventTypeString != null && !welEventTypeString.equalsIgnoreCase("null") && !welEventTypeString.equalsIgnoreCase(""))
						winEvent.setEventType(welEventTypeString);
					winEvent.setRecordEventError(wel.getRecordEventError());
					winEvent.setRecordEventWarning(wel.getRecordEventWarning());
					winEvent.setRecordEventInfo(wel.getRecordEventInfo());
					winEvent.setRecordEventSuccessAudit(wel.getRecordEventSuccessAudit());
					winEvent.setRecordEventFailureAudit(wel.getRecordEventFailureAudit());
					winEvent.setNotifyEventError(wel.getNotifyEventError());
					winEvent.setNotifyEventWarning(wel.getNotifyEventWarning());
					winEvent.setNotifyEventInfo(wel.getNotifyEventInfo());
					winEvent.setNotifyEventSuccessAudit(wel.getNotifyEventSuccessAudit());
					winEvent.setNotifyEventFailureAudit(wel.getNotifyEventFailureAudit());
					// Unlike the create failure, state is always edit_rule here, so the form
					// reopens in edit mode.
					request.setAttribute("state", "edit_rule");
					String url = "/jsp/WindowsEventLogs.jsp";
					ServletContext context = getServletContext();
					RequestDispatcher rd = context.getRequestDispatcher(url);
					rd.forward(request, response);
					return;
				}
			}
			if (LOG.isDebugEnabled()) LOG.debug("ruleIdStr = " + ruleIdStr);
			// Reached after a successful create or edit, or when the internal state matched
			// neither path; the user returns to the rules list.
			String url = "/RulesServlet?state=rules_list";
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.forward(request, response);
			return;
		}
		else if (ruleState != null && ruleState.equals("edit_rule")) {
			if (ruleIdStr == null)
				ruleIdStr = request.getParameter("ruleId");
			// Loads the stored rule and rebuilds the choice lists from its saved log, source and
			// event id instead of the request parameters; parseInt fails the same way as above if
			// no ruleId was sent.
			WindowsEventLogRule rule = WindowsEventLogMetaData.getWELRule(Integer.parseInt(ruleIdStr));
			eventLog = rule.getEventLog();
			eventSource = rule.getEventSource();
			eventId = rule.getEventId();
			if (eventLog != null) {
				eventSourceList = (ArrayList) WindowsEventLogMetaData.getSourcesForLog(eventLog);
				eventSourceList.add(0, "All");
				eventSourceList.add(0, "Choose a Source");
				if (eventSource != null) {
					if (eventSource.equals("All"))
						eventIdList = (ArrayList) WindowsEventLogMetaData.getEventIdsForAllSource(eventLog);
					else
						eventIdList = (ArrayList) WindowsEventLogMetaData.getEventIdsForLogSources(eventLog, eventSource);
					eventIdList.add(0, "All");
					eventIdList.add(0, "Choose an Event Id");
					if (eventId != null) {
						ArrayList eventList = (ArrayList) WindowsEventLogMetaData.getEventIdConfig(eventLog, eventSource, eventId);
						if (eventList != null && eventList.size() > 0)
							winEvent = (WindowsEventLogRule) eventList.get(0);
					}
				}
			}
			// These overwrite the attributes set before branching; winEventObject becomes the
			// stored rule itself, not the configuration template held in winEvent.
			request.setAttribute("winEventLogList", eventLogList);
			request.setAttribute("winEventSourceList", eventSourceList);
			request.setAttribute("winEventIdList", eventIdList);
			request.setAttribute("winEventLog", rule.getEventLog());
			request.setAttribute("winEventSource", rule.getEventSource());
			request.setAttribute("winEventId", rule.getEventId());
			request.setAttribute("winEventObject", rule);
			request.setAttribute("ruleId", ruleIdStr);
			request.setAttribute("ruleName", rule.getRuleName());
			request.setAttribute("state", ruleState);
			request.setAttribute("rule_internal_state",ruleInternalstate);
			String url = "/jsp/WindowsEventLogs.jsp";
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.forward(request, response);
			return;
		}
		// Default for any other state, including null: shows the form with the attributes set
		// before branching.
		String url = "/jsp/WindowsEventLogs.jsp";
		ServletContext context = getServletContext();
		RequestDispatcher rd = context.getRequestDispatcher(url);
		rd.forward(request, response);
	}

}
