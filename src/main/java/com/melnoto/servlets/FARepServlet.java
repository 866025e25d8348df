/*
 * Serves every repository screen from one request parameter, state, which selects a branch. listFR
 * and saveFaPath answer with JSON text, addFARep and editFARep forward to the add/edit form, and
 * saveFARep and deleteFARep change the stored repositories and then show the list. A missing or
 * unknown state falls through to the plain list page. All storage goes through FARepMetaData, and
 * a DuplicateException from add or update is the only error the branches turn into a user message.
 * Each branch returns after writing or forwarding, so control never reaches the default list at
 * the end.
 */
package com.melnoto.servlets;

import com.melnoto.domain.FARepMetaData;
import com.melnoto.domain.FARepository;
import com.melnoto.utils.DuplicateException;

import java.io.IOException;
import java.io.PrintWriter;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FARepServlet extends AbstractProfilerServlet implements ServerConstants{

    /**
     * Uses the shared "profiler" log category, the same one FileActionServlet logs to.
     */
    private static final Log LOG = LogFactory.getLog("profiler");

    public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, NoSuchAlgorithmException, Exception {

        // Ensures a session exists before any branch runs; the returned session itself is not
        // kept.
        request.getSession(true);
        String name = null;
        String ipAddress = null;
        String shareName = null;
        String exportName = null;
        String path = null;
        String id = null;
        String internalState = null;

        LOG.debug("In FARepServlet...");
        String state = request.getParameter("state");
        String reportSchedule = null;

        // Read once here for the saveFARep branch; the addFARep branch re-reads the raw parameter
        // itself.
        if (request.getParameter("reportSchedule") != null) {
            reportSchedule = request.getParameter("reportSchedule");
        }
        LOG.debug("state is: " + state);
        if (state != null && state.equals("listFR")) {
            LOG.debug("Listing Repositories");
            List allFAReps = FARepMetaData.getRepositoryList();
            Map<String, List> map = new HashMap<String, List>();
            map.put("allFAReps", allFAReps);
            // json-lib turns the map into an object with a single allFAReps array, e.g.
            // {"allFAReps":[...]}, converting each repository through its getters.
            JSONObject jsonObject = JSONObject.fromObject(map);
            PrintWriter writer = response.getWriter();
            response.setContentType("text/txt");
            try {
                writer.print(jsonObject.toString());
                writer.flush();
            } finally {
                writer.close();
            }
            return;
        } else if (state != null && state.equals("saveFaPath")) {
            name = request.getParameter("faRepName");
            ipAddress = request.getParameter("ipaddress");
            shareName = request.getParameter("share");
            exportName = request.getParameter("faExport");
            path = request.getParameter("path");
            List<String> messages = new ArrayList<String>();
            List<String> errors = new ArrayList<String>();
            // Takes the same five form fields as saveFARep, but reports the outcome as JSON
            // instead of a page, so an Ajax caller can stay on its screen.
            FARepository repository = new FARepository(name, ipAddress, shareName, exportName, path);

            try {
                FARepMetaData.addFARepository(repository);
                messages.add("Successfully added the path to File Repository");
            } catch(DuplicateException e) {
                errors.add("The name '" + name + "' is already taken.  Enter a different Repository Name.");
            }
            Map<String,List<String>>map = new HashMap<String, List<String>>();
            map.put("errors", errors);
            map.put("messages", messages);
            JSONObject jsonObject = JSONObject.fromObject(map);
            PrintWriter wr = response.getWriter();
            response.setContentType("text/txt");
            wr.print(jsonObject.toString());
            wr.flush();
            return;
        } else if (state != null && state.equals("addFARep")) {
            LOG.info("Adding a Repository");
            // The form page reads state to know it is in add mode, and reportSchedule is passed
            // through so the form can submit it back.
            request.setAttribute("state", "addFARep");
            if (request.getParameter("reportSchedule") != null) {
                request.setAttribute("reportSchedule", request.getParameter("reportSchedule"));
            }
            String url = "/jsp/faRepAdd.jsp";
            ServletContext context  = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
            return;
        } else if (state != null && state.equals("editFARep")) {
            id = request.getParameter("farepId");
            // Without farepId no attributes are set, so the form opens empty. It also lacks
            // internalFARep, so a later save treats it as a create.
            if (id != null) {
                // parseInt throws NumberFormatException on a non-numeric id, and that exception
                // propagates out of handleRequest.
                FARepository faRepository = FARepMetaData.getFARepository(Integer.parseInt(id));
                request.setAttribute("faRepName", faRepository.getDisplayName());
                request.setAttribute("ipaddress", faRepository.getIpAddress());
                request.setAttribute("share", faRepository.getShareName());
                request.setAttribute("faExport", faRepository.getExportName());
                request.setAttribute("path", faRepository.getPath());
                request.setAttribute("farepId", id);
                // This marker is posted back with the form and steers saveFARep into its update
                // branch.
                request.setAttribute("internalFARep", "internalFARepEdit");
            }
            String url = "/jsp/faRepAdd.jsp";
            ServletContext context  = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
            return;
        } else if (state != null && state.equals("saveFARep")) {

            LOG.info("Saving the repository");
            internalState = request.getParameter("internalFARep");
            // A missing marker means the form came from addFARep, so the default is create. Any
            // value other than the two known markers saves nothing and goes straight to the result
            // handling below.
            if (internalState == null) {
                internalState = "internalFARepCreate";
            }

            name = request.getParameter("faRepName");
            ipAddress = request.getParameter("ipaddress");
            shareName = request.getParameter("share");
            exportName = request.getParameter("faExport");
            path = request.getParameter("path");
            FARepository repository = new FARepository(name, ipAddress, shareName, exportName, path);
            if (internalState.equals("internalFARepCreate")) {
                try {
                    FARepMetaData.addFARepository(repository);
                } catch(DuplicateException e) {
                    // The entered values are put back so the form reopens filled in, showing the
                    // error without losing the user's input.
                    request.setAttribute("ipaddress", ipAddress);
                    request.setAttribute("share", shareName);
                    request.setAttribute("faExport", exportName);
                    request.setAttribute("path", path);
                    request.setAttribute("state", "addFARep");
                    request.setAttribute("errorMsg", "The name '" + name + "' is already taken.  Enter a different Repository Name.");
                    String url = "/jsp/faRepAdd.jsp";
                    ServletContext context  = getServletContext();
                    RequestDispatcher rd = context.getRequestDispatcher(url);
                    rd.forward(request, response);
                    return;
                }
            } else if (internalState.equals("internalFARepEdit")) {
                // The id comes from the hidden farepId field that editFARep placed on the form and
                // is copied onto the repository before updateFARepository is called.
                id = request.getParameter("farepId");
                if (id != null) {
                    repository.setId(Integer.parseInt(id));
                }
                try {
                    FARepMetaData.updateFARepository(repository);
                } catch(DuplicateException e) {
                    request.setAttribute("ipaddress", ipAddress);
                    request.setAttribute("share", shareName);
                    request.setAttribute("faExport", exportName);
                    request.setAttribute("path", path);
                    // Unlike the create path, the id and the edit marker are restored too, so a
                    // second submit is still an update.
                    request.setAttribute("farepId", id);
                    request.setAttribute("internalFARep", "internalFARepEdit");
                    request.setAttribute("errorMsg", "The name '" + name + "' is already taken.  Enter a different Repository Name.");
                    String url = "/jsp/faRepAdd.jsp";
                    ServletContext context  = getServletContext();
                    RequestDispatcher rd = context.getRequestDispatcher(url);
                    rd.forward(request, response);
                    return;
                }
            }
            // When the save came from a report-schedule Ajax call, the handler returns without
            // writing anything, leaving an empty response body.
            if (reportSchedule != null && reportSchedule.equalsIgnoreCase("true")) {
                LOG.debug("Returning from Ajax call");
                return;
            }
            List allFAReps = FARepMetaData.getRepositoryList();
            request.setAttribute("allFAReps", allFAReps);
            String url = "/jsp/faRepList.jsp";
            ServletContext context  = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
            return;

        } else if (state != null && state.equals("deleteFARep")) {
            String repId = request.getParameter("farepId");
            if (LOG.isDebugEnabled()) {
                LOG.debug("Received request to delete Repository "+repId);
            }
            FARepMetaData.deleteFARepository(Integer.parseInt(repId));
            // refresh tells the list page that the data changed. A missing or non-numeric farepId
            // makes parseInt throw before anything is deleted.
            request.setAttribute("refresh", "true");
            List allFAReps = FARepMetaData.getRepositoryList();
            request.setAttribute("allFAReps", allFAReps);
            String url = "/jsp/faRepList.jsp";
            ServletContext context  = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
            return;
        }

        // Reached only when state is null or matches none of the branches above.
        List allFAReps = FARepMetaData.getRepositoryList();
        request.setAttribute("allFAReps", allFAReps);
        String url = "/jsp/faRepList.jsp";
        ServletContext context  = getServletContext();
        RequestDispatcher rd = context.getRequestDispatcher(url);
        rd.forward(request, response);
    }


}
