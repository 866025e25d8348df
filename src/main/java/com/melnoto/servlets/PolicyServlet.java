/*
 * Drives the policy editing screens. The "state" parameter selects one branch, which reads or
 * writes policies through PolicyMetaData, their agent setup parameters through AgentSetupMetaData
 * and rule lists through RulesMetaData, then forwards to or includes a JSP. Several save branches
 * dispatch back into this servlet with a follow-up state such as newPolicy or editPolicy, so one
 * request can pass through handleRequest twice. The policy named by policyId is loaded before
 * branching, and every branch after savePolicy relies on it. pushPolicy, deletePolicy and an
 * absent or unknown state end at the policy list.
 */
package com.melnoto.servlets;

import com.melnoto.domain.AgentPushItem;
import com.melnoto.domain.AgentSetupMetaData;
import com.melnoto.domain.AgentSetupParameter;
import com.melnoto.domain.AgentSetupSection;
import com.melnoto.domain.Device;
import com.melnoto.domain.Policy;
import com.melnoto.domain.PolicyClass;
import com.melnoto.domain.PolicyMetaData;
import com.melnoto.domain.rule.RulesMetaData;
import com.melnoto.security.User;
import com.melnoto.utils.CryptUtils;
import com.melnoto.utils.ReplaceString;
import com.melnoto.utils.RtuTypesConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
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
 * Servlet for editing policies. <br>
 * URL: /PolicyServlet
 */
public class PolicyServlet extends AbstractProfilerServlet implements ServerConstants {
	private static final Log LOG = LogFactory.getLog("profiler");
	private static final long serialVersionUID = 1L;

	@Override
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) 
		throws ServletException, IOException, SQLException {
		String url;
		// The section branches use this session user's admin flag to decide which sections and
		// parameters are shown.
		HttpSession session = request.getSession(true);
		User currentUser = (User)session.getAttribute("sessionCurrentUser");

		String state = request.getParameter("state");
		Policy policy = null;
		String policyIdStr = request.getParameter("policyId");

		// An empty or literal "null" id leaves policy null; only newPolicy, exportPolicy and
		// savePolicy work without it.
		if (policyIdStr != null && !policyIdStr.equals("") && !policyIdStr.equals("null")) {
			policy = PolicyMetaData.getPolicy(Integer.parseInt(policyIdStr));
		}

		String errorMsg = "";

		if (state != null && state.equals("newPolicy")) {
			int classId = 0;
			String classIdStr = request.getParameter("policyClassId");

			if (classIdStr != null && !classIdStr.equals("null") && !classIdStr.equals("")) {
				classId = Integer.parseInt(classIdStr);
			}

			// Every class is listed, while policies are limited to the chosen class; classId stays
			// 0 when none is given.
			List classes = PolicyMetaData.getPolicyClasses(RtuTypesConstants.getRtuMapById());
			List policies = PolicyMetaData.getPolicies(classId, RtuTypesConstants.getRtuMapById());
			request.setAttribute("classes", classes);
			request.setAttribute("policies", policies);

			// This is a request attribute, not a parameter. Only the savePolicy branch sets it,
			// when the name is taken, before it forwards back here, so its presence means a
			// duplicate name.
			String policyName = (String)request.getAttribute("policyName");

			if (policyName != null && !policyName.equals("null") && !policyName.equals("")) {
				errorMsg = "Policy Name '" + policyName
						+ "' is already in use!  Please choose a different name.";
				request.setAttribute("errorMsg", errorMsg);
			}

			url = "/jsp/PolicyNewPolicy.jsp";

			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.forward(request, response);
			return;
		} else if (state != null && state.equals("exportPolicy")) {
			String sqlString = null;

			// The export is built in memory from exportData(1) and written in one go as a
			// plain-text download named default_policies.sql.
			sqlString = PolicyMetaData.exportData(1);

			ByteArrayOutputStream outPutStream = new ByteArrayOutputStream();
			outPutStream.write(sqlString.getBytes());
			List policies = PolicyMetaData.getPolicies(-1, RtuTypesConstants.getRtuMapById());
			request.setAttribute("policies", policies);

			// sets response content type
			response.setContentType("text/plain");

			String contentDisposition = "attachment;filename=default_policies.sql";

			response.setHeader("Content-disposition", contentDisposition);

			// sends the exported data to the browser as a download
			response.getOutputStream().write(outPutStream.toByteArray());

			outPutStream.flush();
			outPutStream.close();

			return;
		} else if (state != null && state.equals("savePolicy")) {
			String classIdStr = request.getParameter("policyClassId");
			int classId = Integer.parseInt(classIdStr);

			String basePolicyIdStr = request.getParameter("policyId");
			int basePolicyId = Integer.parseInt(basePolicyIdStr);

			String policyName = request.getParameter("policyName");

			// A taken name sends the user back to the new-policy form, which reads the policyName
			// attribute to show the error; nothing is written in that case.
			if (PolicyMetaData.checkPolicyNameForDuplicate(policyName)) {
				request.setAttribute("policyName", policyName);
				url = "/PolicyServlet?state=newPolicy";
				ServletContext context = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				rd.forward(request, response);
				return;
			}

			// The new policy is built with -1 as its id. The id returned by addPolicy is the one
			// written into every copied parameter and rule.
			int newPolicyId = PolicyMetaData.addPolicy(new Policy(-1, policyName, new PolicyClass(classId, "")));

			// copy the base policy's parameters
			List aspList = AgentSetupMetaData.getAgentParametersListForPolicy(basePolicyId, "All");
			// Every parameter of the base policy, across all sections ("All"), is pointed at the
			// new policy id before the bulk insert.
			Iterator iter = aspList.iterator();

			while (iter.hasNext()) {
				AgentSetupParameter asp = (AgentSetupParameter)iter.next();
				asp.setPolicyId(newPolicyId);
			}

			AgentSetupMetaData.insertAgentSetupParameterValues(aspList);

			// copy the base policy's rules
			List basePolicyRules = PolicyMetaData.getRulesForPolicy(basePolicyId);
			PolicyMetaData.saveRulesForPolicy(newPolicyId, basePolicyRules);

			// The forward adds state=editPolicy and the new policyId to the query, so the
			// re-entered request loads the new policy and shows its sections.
			url = "/PolicyServlet?state=editPolicy&policyId=" + newPolicyId;
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.forward(request, response);
			return;

		} else if (state != null && state.equals("editPolicy")) {
			// Sections are filtered by the user's admin flag and by the policy's class.
			List AgentSectionList = AgentSetupMetaData.getPolicyAgentSetupSections(//
				currentUser.getIsAdmin(),//
				policy.getPolicyClass().getClassId());

			url = "/jsp/PolicyListSections.jsp";

			if (LOG.isDebugEnabled()) {
				LOG.debug("Forwarding URL to: " + url);
			}

			request.setAttribute("agentSetupSectionList", AgentSectionList);
			request.setAttribute("policy", policy);
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.forward(request, response);
			return;
		} else if (state != null && state.equals("editSection")) {
			String section = request.getParameter("agentSetupSection");
			AgentSetupSection agentSetupSection = AgentSetupMetaData//
				.getAgentSetupSection(section, currentUser.getIsAdmin());

			List AgentSetupList = AgentSetupMetaData.getAgentParametersListForPolicy(policy.getPolicyId(), section);

			List diplayRowCount = AgentSetupMetaData.getAgentSetupDisplayRows(section);

			request.setAttribute("agentSetupList", AgentSetupList);
			request.setAttribute("agentSetupSection", agentSetupSection);
			request.setAttribute("agentSetupDisplayRowCount", diplayRowCount);
			request.setAttribute("policy", policy);

			url = "/jsp/PolicyEditSection.jsp";

			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			// include is used instead of forward, so the JSP output is added to this response and
			// control comes back to the return below.
			rd.include(request, response);
			return;
		} else if (state != null && state.equals("saveSection")) {
			List allParams = new ArrayList();
			Enumeration allParamNames = request.getParameterNames();
			String overrideAgentValuesStr = request.getParameter("overrideAgentValues");

			boolean overrideAgentValues = false;

			// Only the checkbox value "on" sets the flag, which is handed to
			// updateAgentSetupParameters together with the collected parameters.
			if (overrideAgentValuesStr != null && overrideAgentValuesStr.equals("on")) {
				overrideAgentValues = true;
			}

			while (allParamNames.hasMoreElements()) {
				String paramName = (String)allParamNames.nextElement();

				// Only parameters whose names start with "param_" are saved. The number after the
				// prefix is the parameter index, so "param_302" updates index 302.
				if (paramName != null && paramName.indexOf("param_") != -1) {
					int paramId = convertParamStringToId(paramName);

					if (paramName.startsWith("param_")) {
						String paramValue = request.getParameter(paramName);
						paramValue = ReplaceString.replaceSpclSQLChars(paramValue);
						// The stored parameter is fetched first so that its encryption flag and
						// current policy value are known.
						AgentSetupParameter ssp = AgentSetupMetaData.getAgentSetupParameterForPolicy(//
							policy.getPolicyId(),//
							paramId);

						// encrypt changed values of encrypted parameters
						if (ssp.isAsEncrypted() && (ssp.getPolicyValue() == null //
							|| !ssp.getPolicyValue().equalsIgnoreCase(paramValue))) {
							// A submitted value equal to the stored policy value, ignoring case,
							// is saved as it is, so text that is already encrypted is not
							// encrypted a second time.
							paramValue = CryptUtils.encrypt(paramValue);
						}

						// The same value is written as the parameter value, the policy value and
						// the device value.
						ssp.setAsIndex(paramId);
						ssp.setAsValue(paramValue);
						ssp.setPolicyValue(paramValue);
						ssp.setDeviceValue(paramValue);
						ssp.setPolicyId(policy.getPolicyId());
						allParams.add(ssp);

						// parameters 302 and 303 are also stored as 404 and 405
						if (paramId == 302) {
							ssp = new AgentSetupParameter();
							ssp.setAsIndex(404);
							ssp.setAsValue(paramValue);
							ssp.setPolicyValue(paramValue);
							ssp.setDeviceValue(paramValue);
							ssp.setPolicyId(policy.getPolicyId());
							allParams.add(ssp);
						}
						if (paramId == 303) {
							ssp = new AgentSetupParameter();
							ssp.setAsIndex(405);
							ssp.setAsValue(paramValue);
							ssp.setPolicyValue(paramValue);
							ssp.setDeviceValue(paramValue);
							ssp.setPolicyId(policy.getPolicyId());
							allParams.add(ssp);
						}
					}
				}
			}

			AgentSetupMetaData.updateAgentSetupParameters(allParams, overrideAgentValues);

			url = "/PolicyServlet?state=editPolicy&policyId=" + policy.getPolicyId();
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.include(request, response);
			return;
		} else if (state != null && state.equals("chooseRules")) {
			// The rules offered are the class's rules minus those the policy already has;
			// removeAll relies on the rules' equals.
			List rules = RulesMetaData.getAllRulesforClass(policy.getPolicyClass().getClassId());
			List policyRules = PolicyMetaData.getRulesForPolicy(policy.getPolicyId());
			rules.removeAll(policyRules);
			request.setAttribute("availableRules", rules);
			request.setAttribute("selectedRules", policyRules);
			request.setAttribute("policy", policy);

			url = "/jsp/PolicyChooseRules.jsp";

			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.forward(request, response);
			return;
		}
		if (state != null && state.equals("saveRules")) {
			String[] selectedRuleIds = request.getParameterValues("selectedRules");

			// When nothing is selected the parameter is null, and an empty rule list is saved.
			if (selectedRuleIds == null) {
				selectedRuleIds = new String[0];
			}

			int[] ruleIds = new int[selectedRuleIds.length];

			for (int i = 0; i < selectedRuleIds.length; i++) {
				ruleIds[i] = Integer.parseInt(selectedRuleIds[i]);
			}

			PolicyMetaData.saveRulesForPolicy(policy.getPolicyId(), ruleIds);

			// policyId is not repeated in the forward URL; the original request's policyId
			// parameter still reaches the editPolicy branch.
			url = "/PolicyServlet?state=editPolicy";

			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.forward(request, response);
			return;
		} else if (state != null && state.equals("chooseHosts")) {
			// The call with -1000 supplies the candidate hosts for the class. The policy's own
			// hosts are removed from that list so the two lists don't overlap.
			List allPolicyHosts = PolicyMetaData.getHostsForPolicy(-1000, policy.getPolicyClass().getClassId());
			List policyHosts = PolicyMetaData.getHostsForPolicy(//
				policy.getPolicyId(),//
				policy.getPolicyClass().getClassId());
			allPolicyHosts.removeAll(policyHosts);
			request.setAttribute("availableHosts", allPolicyHosts);
			request.setAttribute("selectedHosts", policyHosts);
			request.setAttribute("policy", policy);

			url = "/jsp/PolicyChooseHosts.jsp";

			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.forward(request, response);
			return;
		} else if (state != null && state.equals("saveHosts")) {
			String[] selectedDeviceIds = request.getParameterValues("selectedHosts");

			List devicesToAddToDefault = new ArrayList();

			// Each id in the available list is matched against the policy's current hosts whose
			// trap port value equals this policy's id. Those devices are collected and assigned to
			// the class's default policy before the selected hosts are saved here.
			String[] availableDeviceIds = request.getParameterValues("availableHosts");

			if (availableDeviceIds != null) {
				List allPolicyHosts = PolicyMetaData.getHostsForPolicy(//
					policy.getPolicyId(),//
					policy.getPolicyClass().getClassId());

				for (int i = 0; i < availableDeviceIds.length; i++) {
					for (Iterator iter = allPolicyHosts.iterator(); iter.hasNext();) {
						Device d = (Device)iter.next();

						if (availableDeviceIds[i].equals("" + d.getDeviceId()) //
							&& d.getTrapPort() == policy.getPolicyId()) {
							devicesToAddToDefault.add(d);
						}
					}
				}
			}

			if (devicesToAddToDefault.size() > 0) {
				int[] deviceIds = new int[devicesToAddToDefault.size()];

				int idx = 0;

				for (Iterator devIter = devicesToAddToDefault.iterator(); devIter.hasNext();) {
					Device dev = (Device)devIter.next();
					deviceIds[idx++] = dev.getDeviceId();
				}

				int defaultPolicyId = PolicyMetaData.getDefaultPolicy(policy.getPolicyClass().getClassId()).getPolicyId();

				PolicyMetaData.saveHostsForPolicy(defaultPolicyId, deviceIds, false);
			}

			if (selectedDeviceIds == null) {
				selectedDeviceIds = new String[0];
			}

			int[] deviceIds = new int[selectedDeviceIds.length];

			for (int i = 0; i < selectedDeviceIds.length; i++) {
				deviceIds[i] = Integer.parseInt(selectedDeviceIds[i]);
			}

			PolicyMetaData.saveHostsForPolicy(policy.getPolicyId(), deviceIds, true);

			url = "/PolicyServlet?state=editPolicy";

			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.forward(request, response);
			return;
		} else if (state != null && state.equals("pushPolicy")) {
			// One push item is queued for each host of the policy, stamped with the current time
			// and carrying the policy's name and id. The request then falls through to the policy
			// list.
			List devices = PolicyMetaData.getHostsForPolicy(policy.getPolicyId(), policy.getPolicyClass().getClassId());

			for (Iterator i = devices.iterator(); i.hasNext();) {
				Device device = (Device)i.next();
				AgentPushItem api = new AgentPushItem(//
					device.getDeviceId(),//
					System.currentTimeMillis(),//
					policy.getPolicyName(),//
					0L, 0, 103,//
					policy.getPolicyId(),//
					policy.getPolicyName());
				AgentSetupMetaData.insertPushItem(api);
			}
		} else if (state != null && state.equals("deletePolicy")) {
			// The policy is deleted before its agent setup parameter values; the in-memory policy
			// object still supplies the id for the second call.
			PolicyMetaData.deletePolicy(policy);
			AgentSetupMetaData.deleteAgentSetupParameterValuesForPolicy(policy.getPolicyId());
		}

		// This is the final view for pushPolicy, deletePolicy and an absent or unknown state.
		// errorMsg is always empty here, because only the newPolicy branch sets it and that branch
		// returns.
		List policies = PolicyMetaData.getPolicies(-1, RtuTypesConstants.getRtuMapById());
		request.setAttribute("policies", policies);
		request.setAttribute("errorMsg", errorMsg);

		url = "/jsp/PolicyList.jsp";

		ServletContext context = getServletContext();
		RequestDispatcher rd = context.getRequestDispatcher(url);
		rd.forward(request, response);
	}

	/**
	 * Drops the first six characters, the length of "param_", and parses the rest, so "param_302"
	 * gives 302. A null, empty or "null" name gives 0, and so does a remainder that isn't a
	 * number, which is logged.
	 */
	private int convertParamStringToId(String paramStr) {
		int paramId = 0;

		if (paramStr != null && !paramStr.equals("null") && !paramStr.equals("")) {
			try {
				paramStr = paramStr.substring(6);
				paramId = Integer.parseInt(paramStr);
			} catch (Exception e) {
				LOG.error(e.getMessage(), e);
			}

			return paramId;
		}
		return paramId;
	}
}
