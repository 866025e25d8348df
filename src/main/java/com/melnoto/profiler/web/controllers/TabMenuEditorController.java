package com.melnoto.profiler.web.controllers;

import com.melnoto.dataaccess.ProfilerProperties;
import com.melnoto.domain.ReportTemplateMetaData;
import com.melnoto.domain.reporter.display.html.TabMenuLink;
import com.melnoto.domain.reporter.display.html.TabMenuMetaData;
import com.melnoto.domain.reporter.display.html.TabMenuTab;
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
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

/**
 * Controller for Tab Menu Editor functionality.
 * 
 */
public class TabMenuEditorController extends MultiActionController implements ServerConstants {

	/**
	 * Generate an editor to edit the Tab Menu.
	 * 
	 * @param request
	 * @param response
	 * @return ModelAndView
	 * @throws ServletException
	 * @throws SQLException
	 */
	public ModelAndView editTabMenu(HttpServletRequest request, HttpServletResponse response) throws ServletException, SQLException {
		ModelAndView mav = new ModelAndView("EditTabMenu");
		List osList = TabMenuMetaData.getTabMenuOsList();
		mav.addObject("osList", osList);
		mav.addObject("selectedOs", request.getParameter("osSelect"));
		
		String tabId = "1"; // select the tab with id 1 by default
		if(request.getParameter("tabSelect")!=null){
			tabId = request.getParameter("tabSelect");
		}
		mav.addObject("selectedTabId", tabId);
		mav.addObject("selectedLink", request.getParameter("linkSelect"));
		
		ProfilerProperties props = ProfilerProperties.getInstance();
		String dbHost = props.getDBHost();
		String dbName = props.getDBName();
		
		// Remove any connection settings appended to the db name
		if(dbName.indexOf("?")>-1){
			dbName = dbName.substring(0, dbName.indexOf("?"));
		}
		
		mav.addObject("dbHost", dbHost);
		mav.addObject("dbName", dbName);
		return mav;
	}
	
	public ModelAndView saveTabLink(HttpServletRequest request, HttpServletResponse response) throws ServletException, SQLException {
		String os = request.getParameter("osSelect");
		String tabId = request.getParameter("tabSelect");
		String linkDisplayOrder = request.getParameter("linkDisplayOrder");
		String linkLabel = request.getParameter("linkLabel");
		String linkUrl = request.getParameter("linkUrl");
		String linkTarget = request.getParameter("linkTarget");
	
		ModelAndView mav = new ModelAndView("EditTabMenu");
		
		TabMenuLink link = new TabMenuLink(Integer.parseInt(tabId), Integer.parseInt(linkDisplayOrder), linkLabel, linkUrl, linkTarget);
		TabMenuMetaData.addLinkToTabMenu(link);
		
		List osList = TabMenuMetaData.getTabMenuOsList();
		mav.addObject("osList", osList);
		mav.addObject("selectedOs", os);
		mav.addObject("selectedTabId", tabId);
		mav.addObject("selectedLink", linkLabel);
		
		ProfilerProperties props = ProfilerProperties.getInstance();
		String dbHost = props.getDBHost();
		String dbName = props.getDBName();
		
		// Remove any connection settings appended to the db name
		if(dbName.indexOf("?")>-1){
			dbName = dbName.substring(0, dbName.indexOf("?"));
		}
		
		mav.addObject("dbHost", dbHost);
		mav.addObject("dbName", dbName);
		return mav;
	}
	
	/**
	 * Return a list of OS platforms used in the Tab Menu
	 * 
	 * @param request
	 * @param response
	 * @return ModelAndView
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 * @throws JSONException
	 */
	public ModelAndView getOsList(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, JSONException {
		List osList = TabMenuMetaData.getTabMenuOsList();
		
		JSONStringer jsonString = new JSONStringer();
		jsonString.object().key("osList");
		jsonString.array();
		
		Iterator osIter = osList.iterator();
		while(osIter.hasNext()){
			String os = (String)osIter.next();
			jsonString.object();
			jsonString.key("os").value(os);
			jsonString.endObject();
		}
		
		jsonString.endArray();
		jsonString.endObject();
		
		PrintWriter writer = response.getWriter();
		response.setContentType("text/txt");
	    try{
	    	writer.print(jsonString.toString());
	    }finally{
	    	writer.close();
	    }
		return null;
	}
	
	/**
	 * Return a list of tabs for a specified OS platform
	 * 
	 * @param request
	 * @param response
	 * @return ModelAndView
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 * @throws JSONException
	 */
	public ModelAndView getTabsForOs(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, JSONException {
		String os = request.getParameter("os");
		List tabsForOs = TabMenuMetaData.getTabsForOs(os);
		
		JSONStringer jsonString = new JSONStringer();
		jsonString.object().key("tabsForOs");
		jsonString.array();
		
		Iterator tabIter = tabsForOs.iterator();
		while(tabIter.hasNext()){
			TabMenuTab tab = (TabMenuTab)tabIter.next();
			jsonString.object();
			jsonString.key("id").value(tab.getId());
			jsonString.key("category").value(tab.getCategory());
			jsonString.endObject();
		}
		
		jsonString.endArray();
		jsonString.endObject();
		
		PrintWriter writer = response.getWriter();
		response.setContentType("text/txt");
	    try{
	    	writer.print(jsonString.toString());
	    }finally{
	    	writer.close();
	    }
		return null;
	}
	
	/**
	 * Return a list of links for a specified Tab
	 * 
	 * @param request
	 * @param response
	 * @return ModelAndView
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 * @throws JSONException
	 */
	public ModelAndView getLinksForTab(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, JSONException {
		int tabId = Integer.parseInt(request.getParameter("tabId"));
		List linksForTab = TabMenuMetaData.getLinksForTab(tabId);
		
		JSONStringer jsonString = new JSONStringer();
		jsonString.object().key("linksForTab");
		jsonString.array();
		
		Iterator linkIter = linksForTab.iterator();
		while(linkIter.hasNext()){
			TabMenuLink link = (TabMenuLink)linkIter.next();
			jsonString.object();
			jsonString.key("label").value(link.getLabel());
			jsonString.key("link").value(link.getLink());
			jsonString.key("target").value(link.getTarget());
			jsonString.endObject();
		}
		
		jsonString.endArray();
		jsonString.endObject();
		
		PrintWriter writer = response.getWriter();
		response.setContentType("text/txt");
	    try{
	    	writer.print(jsonString.toString());
	    }finally{
	    	writer.close();
	    }
		return null;
	}
	
	/**
	 * Delete an OS, Tab, or Link from the TabMenu definition
	 * 
	 * @param request
	 * @param response
	 * @return ModelAndView
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 */
	public ModelAndView deleteItem(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {
		String deleteType = request.getParameter("deleteType");		
		
		// delete something - full os, tab, or tab link
		if(deleteType.equals("deleteOs")){
			TabMenuMetaData.deleteOsFromTabMenu(request.getParameter("os"));
		}else if(deleteType.equals("deleteTab")){
			TabMenuMetaData.deleteTabFromTabMenu(Integer.parseInt(request.getParameter("tabId")), true);
			TabMenuMetaData.resetDisplayOrderForOs(request.getParameter("os"));
		}else{
			TabMenuMetaData.deleteLinkFromTabMenu(Integer.parseInt(request.getParameter("tabId")), request.getParameter("label"));
			TabMenuMetaData.resetDisplayOrderForTab(Integer.parseInt(request.getParameter("tabId")));
		}
		
		return null;
	}
	
	/**
	 * Add an OS to the TabMenu data.
	 * 
	 * @param request
	 * @param response
	 * @return ModelAndView
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 */
	public ModelAndView addOs(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {
		String os = request.getParameter("os");		
		TabMenuMetaData.addOsToTabMenu(os);
		
		return null;
	}
	
	/**
	 * Edit an existing OS in the TabMenu data.
	 * 
	 * @param request
	 * @param response
	 * @return ModelAndView
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 */
	public ModelAndView editOs(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {
		String os = request.getParameter("os");	
		String newOsName = request.getParameter("newOsName");
		TabMenuMetaData.updateOs(os, newOsName);
		
		return null;
	}
	
	/**
	 * Add a new Tab to the TabMenu data.
	 * 
	 * @param request
	 * @param response
	 * @return ModelAndView
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 */
	public ModelAndView addTab(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {
		String os = request.getParameter("os");
		String tab = request.getParameter("tab");
		
		TabMenuMetaData.addTabToTabMenu(new TabMenuTab(0, os, tab, 0));
		
		return null;
	}
	
	/**
	 * Edit an existing Tab in the TabMenu data.
	 * 
	 * @param request
	 * @param response
	 * @return ModelAndView
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 */
	public ModelAndView editTab(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {
		String os = request.getParameter("os");
		int tabId = Integer.parseInt(request.getParameter("tabId"));
		String newTabName = request.getParameter("newTabName");
		int displayOrder = Integer.parseInt(request.getParameter("displayOrder"));
		
		TabMenuTab tab = new TabMenuTab(tabId, os, newTabName, displayOrder);
		TabMenuMetaData.updateTab(tab);
		
		return null;
	}
	
	/**
	 * Move a tab in the given direction in the display order in the TabMenu data.
	 * 
	 * @param request
	 * @param response
	 * @return ModelAndView
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 */
	public ModelAndView moveTab(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {
		int tabId = Integer.parseInt(request.getParameter("tabId"));
		String direction = request.getParameter("direction");
		
		TabMenuMetaData.moveTab(tabId, direction);
		
		return null;
	}
	
	/**
	 * Add a new link to the existing Tab in the TabMenu data.
	 * 
	 * @param request
	 * @param response
	 * @return ModelAndView
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 */
	public ModelAndView addNewLink(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {
		String tabId = request.getParameter("tabId");
		String linkLabel = request.getParameter("linkLabel");
		
		TabMenuLink link = new TabMenuLink(Integer.parseInt(tabId), 0, linkLabel, "/RunReportServlet?runReportState=4&value=all&templateId=0&DeviceId=<<DEVICE_ID>>", "text");
		
		TabMenuMetaData.addLinkToTabMenu(link);
		return null;
	}
	
	/**
	 * Move a link in the given direction in the display order in the TabMenu data.
	 * 
	 * @param request
	 * @param response
	 * @return ModelAndView
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 */
	public ModelAndView moveLink(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {
		int tabId = Integer.parseInt(request.getParameter("tabId"));
		String linkLabel = request.getParameter("linkLabel");
		String direction = request.getParameter("direction");
		
		TabMenuMetaData.moveLink(tabId, linkLabel, direction);
		
		return null;
	}
	
	/**
	 * Export the TabMenu data into a SQL file that can be used to import it into another database.
	 * 
	 * @param request
	 * @param response
	 * @return ModelAndView
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 */
	public ModelAndView exportTabMenu(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {
		String sqlStr = TabMenuMetaData.exportTabMenuToSQL();
		
		response.setContentType("application/download");
		response.setHeader("Content-Disposition", "attachment; filename=\"TabMenu.sql\"");		
		
		BufferedWriter out = null;
		try{
			out = new BufferedWriter(response.getWriter());
			out.write(sqlStr);
		}finally{
			if (out!=null) {
				out.flush();
		        out.close();
			}
		}
		
		return null;
	}
	
	/**
	 * Import TabMenu data stored in a SQL file into the database used by the Profiler; only a root
	 * administrator may.
	 * 
	 * @param request
	 * @param response
	 * @return ModelAndView
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 * @throws FileUploadException
	 */
	public ModelAndView loadTabMenu(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, FileUploadException {
		if (((User) request.getSession().getAttribute("sessionCurrentUser")).getIsAdmin() != 1) {
			logger.error("Not enough rights to import the tab menu");
			return editTabMenu(request, response);
		}
		Iterator iter = ((MultipartHttpServletRequest) request).getFileNames();
		while (iter.hasNext()) {
			String fileName = (String)iter.next();
			BufferedReader in = null;
			List sqlStmts = null;
			try{
				MultipartFile file = ((MultipartHttpServletRequest)request).getFile(fileName);
				in = new BufferedReader(new InputStreamReader(file.getInputStream()));
				sqlStmts = new ArrayList();

				String line = null;
				while ((line = in.readLine()) != null) {
					sqlStmts.add(line);
				}
			}finally{
				if (in!=null) in.close();
			}
			
			ReportTemplateMetaData.executeBatchSql(sqlStmts);	
		}
		
		return editTabMenu(request, response);
	}
}
