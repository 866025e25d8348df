/*
 * Serves an admin page that maps operating-system types to roles in both directions. editOsRoles
 * refreshes the role rows in the database and renders the page with the database host and name.
 * The other handlers either write JSON straight to the response and return null so no view is
 * rendered, or collect numbered request parameters and hand the list to OsRoleMetaData for
 * storage. Full role names travel to and from the browser and are turned into role codes through
 * OsRoleConstants before storage calls. Export sends the mapping as an SQL download, and import
 * runs uploaded SQL lines and then reinitialises roles through OsRolesManager.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.dataaccess.ProfilerProperties;
import com.melnoto.domain.AgentTypeMetaData;
import com.melnoto.domain.OsRoleConstants;
import com.melnoto.domain.OsRoleMetaData;
import com.melnoto.domain.OsRolesManager;
import com.melnoto.domain.ReportTemplateMetaData;
import com.melnoto.security.User;
import com.melnoto.servlets.ServerConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONException;
import net.sf.json.util.JSONStringer;

import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class OsRoleController extends MultiActionController implements ServerConstants {
	private static final Log LOG = LogFactory.getLog("profiler");

	/**------------------------------------------------------ public methods ------------------------------------------------------*/

	public ModelAndView editOsRoles(HttpServletRequest request, HttpServletResponse response) throws ServletException, SQLException {
		// Update Roles in Database
		OsRoleMetaData.updateRolesInDb();

		ModelAndView mav = new ModelAndView("EditOsRoles");

		ProfilerProperties props = ProfilerProperties.getInstance();
		String dbHost = props.getDBHost();
		String dbName = props.getDBName();

		// Need to rip off any URL parameters
		if (dbName.indexOf("?") > -1) {
			// Keeps only the part before the first question mark, so a configured name like
			// "db?x=1" is shown as "db".
			dbName = dbName.substring(0, dbName.indexOf("?"));
		}
		mav.addObject("dbHost", dbHost);
		mav.addObject("dbName", dbName);

		return mav;
	}

	public ModelAndView getOsList(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, JSONException {
		
		// Copied into a new ArrayList before iterating, so the loop works on its own list of agent
		// type names.
		List osList = new ArrayList(AgentTypeMetaData.getInstance().getAgentTypeNames(true));
		
		// Builds {"osList":[{"os":name},...]}; with no agent types the array is simply empty.
		JSONStringer jsonString = new JSONStringer();
		jsonString.object().key("osList");
		jsonString.array();
		Iterator osIter = osList.iterator();
		while(osIter.hasNext()){
			String os = (String)osIter.next();
			jsonString.object();{
				jsonString.key("os").value(os);
			}jsonString.endObject();
		}
		jsonString.endArray();
		jsonString.endObject();
		
		PrintWriter writer = response.getWriter();
		response.setContentType("text/txt");
		try {
			writer.print(jsonString.toString());
		} finally {
			writer.close();
		}
		// Null tells Spring the response body is already written and no view should be rendered.
		return null;
	}

	public ModelAndView copyRole(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, JSONException {
		
		String sourceRole = request.getParameter("sourceRole");
		String destinationRole = request.getParameter("destinationRole");

		if (LOG.isInfoEnabled()) {
			LOG.info("In copyRole..." + sourceRole + " -> " + destinationRole); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Reads the OS list stored for the source role and stores it as the destination role's
		// list; both full names are first turned into codes by OsRoleConstants.getRole. Nothing is
		// written back to the client.
		List osList = OsRoleMetaData.getOsListForRole(OsRoleConstants.getRole(sourceRole));
		OsRoleMetaData.updateOsForRole(OsRoleConstants.getRole(destinationRole), osList);
		return null;
	}

	public ModelAndView getRolesForOs(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, JSONException {
		String selectedOs = request.getParameter("selectedOs");
			
		// Stored roles come back as codes, so each is expanded to its full name before it is
		// compared with getAllRoleNames.
		List selectedRoles = OsRoleMetaData.getRoleListForOs(selectedOs);

		/* Expand the abbreviated role names. */
		List selectedRoleNames = new ArrayList(selectedRoles.size());
		Iterator roleIter = selectedRoles.iterator();
		while (roleIter.hasNext()) {
			selectedRoleNames.add(OsRoleConstants.getRoleName((String)roleIter.next()));
		}
		List availableRoles = OsRoleConstants.getAllRoleNames();
		// Available is every role name minus the selected ones; for example all of A, B and C with
		// B selected gives available A and C.
		availableRoles.removeAll(selectedRoleNames);
			
		// Output shape is
		// {"roles":[{"available":[{"roleName":..}]},{"selected":[{"roleName":..}]}]}: two
		// single-key objects in one array, not one object with two keys.
		JSONStringer jsonString = new JSONStringer();
		jsonString.object().key("roles");
		jsonString.array();
		jsonString.object().key("available");
			jsonString.array();
			Iterator availIter = availableRoles.iterator();
			while(availIter.hasNext()){
				jsonString.object();{
					jsonString.key("roleName").value((String)availIter.next());
				}
				jsonString.endObject();
			}
			jsonString.endArray();
		jsonString.endObject();
		jsonString.object().key("selected");
			jsonString.array();
			Iterator selIter = selectedRoleNames.iterator();
			while(selIter.hasNext()){
				jsonString.object();{
					jsonString.key("roleName").value((String)selIter.next());
				}
				jsonString.endObject();
			}
			jsonString.endArray();
		jsonString.endObject();
		jsonString.endArray();
		jsonString.endObject();
		PrintWriter writer = response.getWriter();
		response.setContentType("text/txt");
		try {
			writer.print(jsonString.toString());
		} finally {
			writer.close();
		}

		return null;
	}

	public ModelAndView addRolesToOs(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, JSONException {
		String selectedOs = request.getParameter("selectedOs");

		// Collect all of the roles that need to be placed in the
		// database.
		List roleList = new ArrayList();
		// Reads selectedRole0, selectedRole1 and so on until the first missing index, so a gap
		// ends the scan; parameters 0, 1 and 3 yield only the first two.
		for (int i = 0; null != request.getParameter("selectedRole" + i); i++) {
			String role = OsRoleConstants.getRole(request.getParameter("selectedRole" + i));
			// A name that yields a null code is left out of the stored list.
			if (null != role) {
				roleList.add(role);
			}
		}
		OsRoleMetaData.updateRolesForOs(selectedOs, roleList);
		return null;
	}

	public ModelAndView getRoleList(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, JSONException {
		// Same JSON pattern as getOsList, shaped {"roleList":[{"role":name},...]}.
		List roles = OsRoleConstants.getAllRoleNames();
		JSONStringer jsonString = new JSONStringer();
		jsonString.object().key("roleList");
		jsonString.array();
		Iterator iter = roles.iterator();
		while(iter.hasNext()){
			String role = (String)iter.next();
			jsonString.object();{
				jsonString.key("role").value(role);
			}
			jsonString.endObject();
		}
		jsonString.endArray();
		jsonString.endObject();
		PrintWriter writer = response.getWriter();
		response.setContentType("text/txt");
		try {
			writer.print(jsonString.toString());
		} finally {
			writer.close();
		}
		return null;
	}

	public ModelAndView getOsForRole(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, JSONException {
		String selectedRole = request.getParameter("selectedRole");
		// Mirror of getRolesForOs: the OS names stored for the role are selected, and available is
		// every agent type name minus those.
		List selectedOsList = OsRoleMetaData.getOsListForRole(OsRoleConstants.getRole(selectedRole));

		/* Get the list of possible OS types from the DB. */
		List availableOsList = new ArrayList(AgentTypeMetaData.getInstance().getAgentTypeNames(true));
		availableOsList.removeAll(selectedOsList);

		JSONStringer jsonString = new JSONStringer();
		jsonString.object().key("os");
		jsonString.array();
		jsonString.object().key("available");
			jsonString.array();
			Iterator availIter = availableOsList.iterator();
			while(availIter.hasNext()){
				jsonString.object();{
					jsonString.key("osName").value((String)availIter.next());
				}
				jsonString.endObject();
			}
			jsonString.endArray();
		jsonString.endObject();
		jsonString.object().key("selected");
			jsonString.array();
			Iterator selIter = selectedOsList.iterator();
			while(selIter.hasNext()){
				jsonString.object();{
					jsonString.key("osName").value((String)selIter.next());
				}
				jsonString.endObject();
			}
			jsonString.endArray();
		jsonString.endObject();
		jsonString.endArray();
		jsonString.endObject();
		PrintWriter writer = response.getWriter();
		response.setContentType("text/txt");
		try {
			writer.print(jsonString.toString());
		} finally {
			writer.close();
		}

		return null;
	}

	public ModelAndView addOsToRole(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, JSONException {
		String selectedRole = request.getParameter("selectedRole");

		List osList = new ArrayList();
		// Same numbered scan as addRolesToOs with selectedOs0, selectedOs1 and so on, but OS names
		// are stored as sent, with no conversion or null filtering.
		for (int i = 0; null != request.getParameter("selectedOs" + i); i++) {	osList.add(request.getParameter("selectedOs" + i)); }
		OsRoleMetaData.updateOsForRole(OsRoleConstants.getRole(selectedRole), osList);
		return null;
	}

	public ModelAndView exportOsRoles(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException ,SQLException {
		String sqlStr = OsRoleMetaData.exportOsRolesToSQL();

		response.setContentType("application/download");
		// Content-Disposition makes the browser save the SQL text as OsRoles.sql rather than
		// display it.
		response.setHeader("Content-Disposition", "attachment; filename=\"OsRoles.sql\"");

		BufferedWriter out = null;
		try {
			out = new BufferedWriter(response.getWriter());
			out.write(sqlStr);
		} finally {
			// out stays null only if getWriter threw, so the guard keeps that exception from being
			// replaced by a NullPointerException.
			if(out != null) {
				out.flush();
				out.close();
			}
		}
		return null;
	}

	public ModelAndView loadOsRoles(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, FileUploadException {
		// Only users whose admin flag is exactly 1 may import; anyone else is logged and sent back
		// to the edit page with nothing executed.
		if (((User) request.getSession().getAttribute("sessionCurrentUser")).getIsAdmin() != 1) {
			LOG.error("Not enough rights to import OS roles");
			return editOsRoles(request, response);
		}
		// Every uploaded file is read in turn, whatever form field name it was sent under.
		for(Iterator iter = ((MultipartHttpServletRequest)request).getFileNames(); iter.hasNext();){ 
			String fileName = (String)iter.next();
			BufferedReader in = null;
			List sqlStmts = null;
			try {
				MultipartFile file = ((MultipartHttpServletRequest)request).getFile(fileName);
				in = new BufferedReader(new InputStreamReader(file.getInputStream()));
				sqlStmts = new ArrayList();

				String str = null;
				// Each line becomes one entry for executeBatchSql, so the file must hold one
				// complete statement per line.
				while ((str = in.readLine()) != null) {	sqlStmts.add(str); }

			} finally {
				// The reader is closed before the statements run, even when reading fails.
				if(in != null) in.close();
			}
			ReportTemplateMetaData.executeBatchSql(sqlStmts);
		}
		// Runs once after all files have been executed; the returned page then goes through
		// editOsRoles, which updates the role rows again.
		OsRolesManager.initializeRoles();

		return editOsRoles(request, response);
	}
}
