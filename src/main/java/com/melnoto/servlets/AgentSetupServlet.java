package com.melnoto.servlets;

import com.melnoto.dataaccess.DbNames;
import com.melnoto.domain.AgentSetupMetaData;
import com.melnoto.domain.AgentSetupParameter;
import com.melnoto.domain.AgentSetupSection;
import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.Policy;
import com.melnoto.domain.PolicyMetaData;
import com.melnoto.domain.reporter.ReporterMetaData;
import com.melnoto.security.User;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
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
 * Servlet class for managing all Agent Setup policies.
 * 
 */
public class AgentSetupServlet extends AbstractProfilerServlet implements ServerConstants, DbNames
{
    private static final Log LOG = LogFactory.getLog("profiler");

    /**
     * Handle the request for agent setup config based on request parameters in
     * the URL.
     * 
     * @throws SQLException
     */
    public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException, SQLException, Exception
    {
        // Get the policyID passed through the request
        String policyIdStr = request.getParameter("policyId");

        // Print the policyid
        if (LOG.isDebugEnabled()) LOG.debug("policyId in AgentSetupServlet = " + policyIdStr);

        // Get the policy based on the policyID
        Policy policy = null;
        if ((policyIdStr != null) && !(policyIdStr.equals("null")) && !(policyIdStr.equals("")))
            policy = PolicyMetaData.getPolicy(Integer.parseInt(policyIdStr));

        String sortBy = "Device Name";
        String filter = "";

        // get sort and filter by from request
        if ((request.getParameter("selectedGrpBy") != null) && (request.getParameter("filter") != null))
        {
            sortBy = request.getParameter("selectedGrpBy").trim();
            filter = request.getParameter("filter");
        }

        // put sort and filter by on request for JSP
        request.setAttribute("selectedGrpBy", sortBy);
        request.setAttribute("filter", filter);

        if (LOG.isDebugEnabled()) LOG.debug("policy = " + policy);
        request.setAttribute("policy", policy);

        // Get the state - sectionList, saveConfig, editConfig
        String state = request.getParameter("state");

        // Get the active agent config section
        String section = request.getParameter("agentSetupSection");

        if (state == null)
        {
            state = "sectionList";
        }

        // Get the current session user
        HttpSession session = request.getSession();

        User currentUser = (User) session.getAttribute("sessionCurrentUser");

        /*
         * If state is sectionlist, return the list of all sections with their
         * display names. from the database.
         */

        if (state.equals("sectionList"))
        {
            // Add the list of sections to the request scope
            List AgentSectionList = AgentSetupMetaData.getAllAgentSetupSections(currentUser.getIsAdmin());
            String url = "/jsp/PolicyListSections.jsp";
            if (LOG.isDebugEnabled()) LOG.debug("Forwarding URL to: " + url);
            request.setAttribute("agentSetupSectionList", AgentSectionList);

            // forward to current JSP
            ServletContext context = getServletContext();

            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
        }
        /* If state is SaveConfig, collect the values of the params */
        else if (state.equals("saveConfig"))
        {
            if (LOG.isDebugEnabled()) LOG.debug("In Save Config...");

            List allParams = new ArrayList();

            // Get all the parameters names in the request
            Enumeration allParamNames = request.getParameterNames();

            while (allParamNames.hasMoreElements())
            {
                // Get the name
                String paramName = (String) allParamNames.nextElement();
                int paramId = convertParamStringToId(paramName);
                /*
                 *  The names we do not want to save correspond to the section,
                 * state, policy, filter and group by
                 */
                if (paramName.equals("state") || paramName.equals("agentSetupSection")
                        || paramName.equals("policyId") || paramName.equals("filter")
                        || paramName.equals("selectedGrpBy"))
                {

                }
                else
                {

                    // If the name is file age category and if it has changed,
                    // update the reporter property table with the new values
                    if (paramName.equals("previousFileAgeCatVal"))
                    {
                        String previousFileAgeVal = request.getParameter("previousFileAgeCatVal");
                        String fileAgeCategory = request.getParameter("stFileAgeCategories");

                        if (!(previousFileAgeVal.equals(fileAgeCategory)))
                            ReporterMetaData.updateFileAgeCategoryData();
                    }
                    else
                    {
                        // Construct a parameter to be inserted into the table
                        List allRMAgents = DeviceMetaData.getRMAgents();
                        String[] reqPushArray =
                            { "param_409" };
                        List reqPushList = new ArrayList(Arrays.asList(reqPushArray));
                        if (reqPushList.contains(paramName))
                        {
                            AgentSetupParameter asp = AgentSetupMetaData
                                    .getAgentSetupParameterForPolicy(policy.getPolicyId(), paramId);
                            String oldParamValue = asp.getAsValue();
                            String newParamValue = request.getParameter(paramName);
                            if (!(oldParamValue.equalsIgnoreCase(newParamValue)))
                            {
                                Iterator agIter = allRMAgents.iterator();
                                while (agIter.hasNext())
                                {
                                    Device currentAgent = (Device) agIter.next();

                                    AgentSetupMetaData.insertPushItem(currentAgent.getDeviceID(), paramName, true);

                                }
                            }
                        }
                        String paramValue = request.getParameter(paramName);
                        AgentSetupParameter ssp = new AgentSetupParameter();
                        ssp.setAsIndex(paramId);
                        ssp.setAsValue(paramValue);

                        /* Add the parameter to the parameterlist of string */
                        allParams.add(ssp);

                        if (paramId == 302)
                        {
                            ssp = new AgentSetupParameter();
                            ssp.setAsIndex(404);
                            ssp.setAsValue(paramValue);

                            /* Add the parameter to the parameterlist of string */
                            allParams.add(ssp);
                        }

                        if (paramId == 303)
                        {
                            ssp = new AgentSetupParameter();
                            ssp.setAsIndex(405);
                            ssp.setAsValue(paramValue);

                            /* Add the parameter to the parameterlist of string */
                            allParams.add(ssp);
                        }
                    }
                }
            }

            // store the collected values as the policy's
            for (Iterator it = allParams.iterator(); it.hasNext();)
                ((AgentSetupParameter) it.next()).setPolicyId(policy.getPolicyId());
            AgentSetupMetaData.updateAgentSetupParameters(allParams, false);

            String url = "/AgentSetupServlet?state=sectionList";

            // Forward ServletJSP
            ServletContext context = getServletContext();

            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.include(request, response);
        }
        /*
         * If the state is edit config, then return the list of all agent
         * parameters of the section from the database
         */
        else if (state.equals("editConfig"))
        {
            AgentSetupSection agentSetupSection = AgentSetupMetaData.getAgentSetupSection(section, currentUser
                    .getIsAdmin());
            List AgentSetupList = AgentSetupMetaData.getAgentParametersList(section);
            List diplayRowCount = AgentSetupMetaData.getAgentSetupDisplayRows(section);
            
            request.setAttribute("agentSetupList", AgentSetupList);
            request.setAttribute("agentSetupSection", agentSetupSection);
            request.setAttribute("agentSetupDisplayRowCount", diplayRowCount);

            String url = "/jsp/PolicyEditSection.jsp";

            if (LOG.isDebugEnabled()) LOG.debug("Forwarding URL to: " + url);

            // Forward ServletJSP
            ServletContext context = getServletContext();

            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.include(request, response);

        }
    }

    private int convertParamStringToId(String paramStr)
    {
        int paramId = 0;
        if ((paramStr != null) && !(paramStr.equals("null")) && !(paramStr.equals("")))
        {
            try
            {
                paramStr = paramStr.substring(6); // Minus 6 char of the string
                                                    // "param_"
                paramId = Integer.parseInt(paramStr);
            }
            catch (Exception e)
            {
                LOG.error(e.getMessage(), e);
            }
            return paramId;
        }
        else
        {
            return paramId;
        }

    }

}
