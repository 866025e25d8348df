/*
 * Serves an event monitor page and the AJAX calls behind it, exchanging JSON with the client. main
 * renders the "EventMonitor" view with the current user's groups and an optional device. getEvents
 * turns paging, sort and filter parameters into a trapsManager query, rewrites each returned trap
 * in place and serializes the page. acknowledge and clear parse repeated id parameters into ints,
 * pass them to trapsManager and reply with JSON lists of errors and messages. main, getEvents and
 * the fallback in clear read the "sessionCurrentUser" session attribute, and the managers must be
 * injected through the setters before any handler runs.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.domain.Group;
import com.melnoto.profiler.domain.Device;
import com.melnoto.profiler.domain.Trapsinfo;
import com.melnoto.profiler.managers.DeviceManager;
import com.melnoto.profiler.managers.GroupsManager;
import com.melnoto.profiler.managers.TrapsManager;
import com.melnoto.profiler.managers.support.PageableSearchResult;
import com.melnoto.security.User;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.PropertyFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

/**
 * Handlers that write their JSON straight to the response return null, which tells Spring that no
 * view should be rendered.
 */
public class EventMonitorController extends MultiActionController {
	
    private static final Log LOG = LogFactory.getLog("profiler");
    /**
     * Set through the setters below; the handlers use these fields without null checks.
     */
    private TrapsManager trapsManager;
    private GroupsManager groupsManager;
    private DeviceManager deviceManager;
    
    public DeviceManager getDeviceManager() {
		return deviceManager;
	}

	public void setDeviceManager(DeviceManager deviceManager) {
		this.deviceManager = deviceManager;
	}

	public TrapsManager getTrapsManager() {
		return trapsManager;
	}

	public void setTrapsManager(TrapsManager trapManager) {
		this.trapsManager = trapManager;
	}

	public GroupsManager getGroupsManager() {
		return groupsManager;
	}

	public void setGroupsManager(GroupsManager groupsManager) {
		this.groupsManager = groupsManager;
	}

	/**
	 * Repeated id parameters become an int array, e.g. id=3&id=7 becomes {3, 7}. With no id
	 * parameter the manager is not called and both lists come back empty. A non-numeric id throws
	 * NumberFormatException from parseInt before the try block, so it escapes the handler instead
	 * of landing in errors.
	 */
	public ModelAndView acknowledge(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String[] ids = request.getParameterValues("id");
		List errors = new ArrayList();
		List messages = new ArrayList();
        
        if(ids != null) {
        	int[] trapIds = new int[ids.length];
        	
            for(int i=0; i<trapIds.length; i++) {
            	trapIds[i] = Integer.parseInt(ids[i]);
            }
            	
            if(LOG.isInfoEnabled()) LOG.info("Acknowledging events on server. Event ids: " + Arrays.toString(ids));
            // A manager failure is logged and reported in the errors list rather than thrown, so
            // the client still gets a JSON body.
            try {
	            this.trapsManager.acknowledgeEvents(trapIds);
	            messages.add(this.getMessageSourceAccessor().getMessage("event.monitor.events.ack"));
            }
            catch(Exception e) {
            	LOG.error("Exception acknowledging events", e);
            	errors.add(e.getLocalizedMessage());
            }
        }
        
        // The body has the form {"errors":[...],"messages":[...]}; on success, messages holds one
        // localized string.
        Map map = new HashMap();
        map.put("errors", errors);
        map.put("messages", messages);
        
        JSONObject jsonObject = JSONObject.fromObject(map);
        if(LOG.isDebugEnabled()) LOG.debug("JSON object: " + jsonObject.toString(3));
        PrintWriter writer = response.getWriter();
        response.setContentType("text/txt");
        writer.print(jsonObject.toString());
        writer.flush();

		return null;
    }

	/**
	 * Follows the same flow as acknowledge, but also records a free-text comment and the user who
	 * cleared the events.
	 */
	public ModelAndView clear(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String[] ids = request.getParameterValues("id");
		String comment = request.getParameter("comment");
		List errors = new ArrayList();
		List messages = new ArrayList();
        
        if(ids != null) {
        	int[] trapIds = new int[ids.length];
        	
            for(int i=0; i<ids.length; i++) {
            	trapIds[i] = Integer.parseInt(ids[i]);
            }
            	
            if(LOG.isInfoEnabled()) LOG.info("Clearing events on server. Event ids: " + Arrays.toString(ids));
            try {
            	// The container-authenticated name comes first, and the session user's user name
            	// is the fallback. This lookup sits inside the try, so a failure here is reported
            	// in errors.
            	String userId = request.getRemoteUser();
            	if(userId == null) {
            		User user = (User) request.getSession().getAttribute("sessionCurrentUser");
            		userId = user.getUserName();
            	}
		            
	            this.trapsManager.clearEvents(trapIds, userId, comment);
	            messages.add(this.getMessageSourceAccessor().getMessage("event.monitor.events.cleared"));
            }
            catch(Exception e) {
            	LOG.error("Exception clearing events", e);
            	errors.add(e.getLocalizedMessage());
            }
        }
        
        Map map = new HashMap();
        map.put("errors", errors);
        map.put("messages", messages);
        
        JSONObject jsonObject = JSONObject.fromObject(map);
        if(LOG.isDebugEnabled()) LOG.debug("JSON object: " + jsonObject.toString(3));
        PrintWriter writer = response.getWriter();
        response.setContentType("text/txt");
        writer.print(jsonObject.toString());
        writer.flush();

		return null;
	}
	
	/**
	 * Defaults apply when a parameter is absent or empty: 50 results, startIndex 0, severity 0,
	 * time 0, and groupId and deviceId -1. A non-empty value that is not a number throws from
	 * parseInt.
	 */
	public ModelAndView getEvents(HttpServletRequest request, HttpServletResponse response) throws Exception {
		User user = (User) request.getSession().getAttribute("sessionCurrentUser");
		String param = request.getParameter("results");
        int results = 50;
        if(param != null && param.length() > 0) results = Integer.parseInt(param);

		param = request.getParameter("startIndex");
        int startIndex = 0;
        if(param != null && param.length() > 0) startIndex = Integer.parseInt(param);

		param = request.getParameter("severity");
        int severity = 0;
        if(param != null && param.length() > 0) severity = Integer.parseInt(param);
        
		param = request.getParameter("time");
        long time = 0;
        if(param != null && param.length() > 0) time = Long.parseLong(param);
        
		param = request.getParameter("groupId");
        int groupId = -1;
        if(param != null && param.length() > 0) groupId = Integer.parseInt(param);
        
		param = request.getParameter("deviceId");
        int deviceId = -1;
        if(param != null && param.length() > 0) deviceId = Integer.parseInt(param);

		// dir is 1 only for "desc" in any case; anything else, including absence, means 0.
		param = request.getParameter("dir");
		int dir = 0;
        if("desc".equalsIgnoreCase(param)) dir = 1;

        // Only the text after the last dot is kept, e.g. "trap.lastTimeStamp" becomes
        // "lastTimeStamp". A value with no dot stays whole, because lastIndexOf returns -1 and
        // substring(0) is used.
        String sortBy = request.getParameter("sort");
        if(sortBy != null) sortBy = sortBy.substring(sortBy.lastIndexOf('.')+1);
        if(LOG.isDebugEnabled()) LOG.debug("sort=" + sortBy + ", dir=" + dir + ", maxResults=" + results + ", severity=" + severity + ", time=" + time + ", groupId=" + groupId + ", deviceId=" + deviceId);

		// secondary sort by timestamp, unless it is already the primary sort
		String sort2 = "lastTimeStamp";
		int sort2Dir = 1;

		// The check ignores case, so a sort of "LASTTIMESTAMP" also disables the secondary sort.
		if("lastTimeStamp".equalsIgnoreCase(sortBy)) sort2 = null;
        
        PageableSearchResult searchResult = null;
        try {
            searchResult = trapsManager.findEvents(startIndex,
            		results,
            		sortBy,
            		dir,
            		sort2,
            		sort2Dir,
            		time,
            		severity,
            		groupId,
            		deviceId,
            		user);
        }
        catch(Exception e) {
        	LOG.error("Exception retrieving events for Server", e);
        	// Rethrowing means no JSON is written for a failed query.
        	throw e;
        }

		// Read once, so every row's age is measured from the same instant.
		long CURRENT_TIME = System.currentTimeMillis();
        
        // Each row is an Object[] whose first element is the Trapsinfo, and rows with a null trap
        // are left untouched. The entities are changed in place before serialization. For example,
        // if now is 10,000 and lastTimeStamp is 7,500, the client receives 2,500.
        Iterator iter = searchResult.getResults().iterator();
        while(iter.hasNext()) {
            Object[] row = (Object[])iter.next();
            Trapsinfo trap = (Trapsinfo)row[0];
            if(trap != null) {
            	// This turns HTML line breaks back into newlines for the client. getVarBindings
            	// must not return null here.
            	trap.setVarBindings(trap.getVarBindings().replaceAll("<br>", "\n"));
            	// replace the absolute timestamp with the event's age
            	trap.setLastTimeStamp(CURRENT_TIME  - trap.getLastTimeStamp());
            }
        }
        
        // recordsReturned is the size of this page and totalRecords is the count across all pages,
        // which lets the client page through results.
        Map map = new HashMap();
        map.put("recordsReturned", new Integer(searchResult.getResults().size()));
        map.put("totalRecords", new Long(searchResult.getTotalRecords()));
        map.put("startIndex", new Integer(startIndex));
        map.put("resultList", searchResult.getResults());
        
        // The filter strips most Device properties from the nested row objects, as explained on
        // EventPropertyFilter.
        JsonConfig jsonConfig = new JsonConfig();
        jsonConfig.setJsonPropertyFilter(new EventPropertyFilter());
        JSONObject jsonObject = JSONObject.fromObject(map, jsonConfig);
        if(LOG.isDebugEnabled()) LOG.debug("JSON object: " + jsonObject.toString(3));
        PrintWriter writer = response.getWriter();
        response.setContentType("text/txt");
        writer.print(jsonObject.toString());
        writer.flush();

		return null;
    }
	
	public ModelAndView main(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The list returned by the manager is appended to, so the extra "Unassigned" group appears
		// only for root admins.
		User user = (User) request.getSession().getAttribute("sessionCurrentUser");
		List groups = groupsManager.getGroupsForUser(user.getUserId());
        if(LOG.isInfoEnabled()) LOG.info("Found " + groups.size() + " groups for user " + user.getLoginName());
        if(user.isRootAdmin()) groups.add(new Group(4, "Unassigned"));
        ModelAndView mav = new ModelAndView("EventMonitor");
		mav.addObject("groups", groups);
		
		// An optional deviceId adds that device to the model. A non-numeric value throws from
		// parseInt.
		String deviceId = request.getParameter("deviceId");
		if(deviceId != null && deviceId.length() > 0) {
	        Device device = this.deviceManager.findById(Integer.parseInt(deviceId));
        	mav.addObject("device", device);
		}
        
        return mav;
	}

	/**
	 * Returning true drops a property from the JSON output. For Device sources, only hasConsole
	 * and hostOs (compared ignoring case) are kept. Every property of any other object passes
	 * through.
	 */
	private class EventPropertyFilter implements PropertyFilter {

		public boolean apply(Object source, String name, Object value) {
			boolean applyFilter = false;
			
			if(source instanceof Device) {
				if(name.equalsIgnoreCase("hasConsole") || name.equalsIgnoreCase("hostOs")) {
					applyFilter = false;
				}
				else applyFilter = true;
			}
			
			if(applyFilter) {
				if(LOG.isDebugEnabled()) LOG.debug("filtering property name = " + name);
			}
			return applyFilter;
		}
	}
}
