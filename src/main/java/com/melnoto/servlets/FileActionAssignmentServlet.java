/*
 * Lets a user choose which named items a policy's file actions apply to, per volume type. The
 * fileActionAssign state loads the policy and two lists from PolicyMetaData, the names still
 * available and those already assigned, and forwards to the selection page. The save states
 * rebuild the full assignment list from the submitted values, hand it to saveFileActionAssignments
 * for that policy and volume type, and then forward back through PolicyServlet.
 */
package com.melnoto.servlets;

import com.melnoto.domain.FileActionAssignment;
import com.melnoto.domain.Policy;
import com.melnoto.domain.PolicyMetaData;
import com.melnoto.security.User;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class FileActionAssignmentServlet extends AbstractProfilerServlet implements ServerConstants{
    private static final String fileName = "FileActionAssignmentServlet.java";

    public FileActionAssignmentServlet(){
        super();
    }

    public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {
         String state;
        Policy policy;

        HttpSession session = request.getSession(true);

        User currentUser =  (User)session.getAttribute("sessionCurrentUser");

        state = request.getParameter("state");

        if(state!=null && state.equals("fileActionAssign")){
            int policyId = Integer.parseInt(request.getParameter("policyId"));
            // get the policy
            policy = PolicyMetaData.getPolicy(policyId);
            request.setAttribute("policy", policy);

            String volumeTypeStr = request.getParameter("volumeType");
            // A missing, empty or literal "null" volumeType falls back to type 0, so parseInt
            // always receives a number.
            if (volumeTypeStr == null || volumeTypeStr.equals("null") || volumeTypeStr.equals("")) {
                volumeTypeStr = "0";
            }
            int volumeType = Integer.parseInt(volumeTypeStr);


            List availableNames = PolicyMetaData.getAvailableNamesForFileActionAssignment(policyId, volumeType);
            List assignedNames = PolicyMetaData.getFileActionAssignmentsForPolicy(policyId, volumeType);

            request.setAttribute("assignedNames", assignedNames);
            request.setAttribute("availableNames", availableNames);

            // volumeType is appended to the URL, so the page also sees it as a request parameter.
            String url = "/jsp/FileActionAssignment.jsp?volumeType="+volumeType;
            ServletContext context  = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);

            return;
        } else if(state!=null && ( state.equals("fileActionSave") || state.equals("fileActionSaveRefresh") ) ){
            int policyId = Integer.parseInt(request.getParameter("policyId"));
            // There is no default here: the save form must post volumeType, otherwise parseInt
            // throws NumberFormatException.
            int volumeType =  Integer.parseInt(request.getParameter("volumeType"));
            List assignmentList = new ArrayList();
            // When nothing is selected the list stays empty, and that empty list is still passed
            // to saveFileActionAssignments.
            String[] assignments = request.getParameterValues("assignedNames");
            if(assignments != null){
                String directoryPattern;
                for(int i=0; i<assignments.length; i++ ){
                    String assignStr = assignments[i];
                    // Each value has the form deviceId|name|shareIp|pattern. The pattern may
                    // itself contain bars, so every token after the third is joined back with "|".
                    // For "4|docs|host1|*.tmp|*.bak" this gives device 4, name docs, share IP
                    // host1 and pattern "*.tmp|*.bak". A value with fewer than four tokens makes
                    // nextToken throw NoSuchElementException.
                    StringTokenizer st = new StringTokenizer(assignStr, "|");
                    int deviceId = Integer.parseInt(st.nextToken());
                    String name = st.nextToken();
                    String shareIp = st.nextToken();
                    directoryPattern = st.nextToken();
                    while(st.hasMoreTokens()){
                        directoryPattern += "|" + st.nextToken();
                    }
                    assignmentList.add(new FileActionAssignment(policyId, deviceId, "", name, directoryPattern, volumeType, 0, shareIp));
                }
            }

            PolicyMetaData.saveFileActionAssignments(policyId, volumeType, assignmentList);


            String url = "/PolicyServlet?state=editPolicy&policyId="+policyId;
            if (state.equals("fileActionSaveRefresh")) {

                // The refresh variant returns to the assignment screen for the same policy and
                // volume type instead of the policy editor.
                url = "/PolicyServlet?state=fileActionAssign&policyId="+policyId+"&"+"volumeType"+"="+volumeType;
            }

            ServletContext context  = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
            return;
        }
    }
}
