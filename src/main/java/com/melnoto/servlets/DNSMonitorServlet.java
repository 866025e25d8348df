/*
 * Builds the DNS monitor listing page. It normalises the sort, filter and group parameters with
 * defaults, loads the user's DNS devices and their groups, and optionally narrows the devices to
 * one group. It computes overall DNS summaries for six fixed time periods and loads monitor
 * templates for the remaining devices. The templates list is sorted in place by the chosen field
 * and direction, then the request is forwarded to a JSP with sort and filter passed in the query
 * string.
 */
package com.melnoto.servlets;

import com.melnoto.domain.DNSMetaData;
import com.melnoto.domain.DNSMonitorTemplate;
import com.melnoto.domain.DNSSummaryTemplate;
import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.GroupMetaData;
import com.melnoto.domain.reportScheduling.TimePeriodMetaData;
import com.melnoto.domain.reportScheduling.TimePeriodTemplate;
import com.melnoto.security.User;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DNSMonitorServlet extends AbstractProfilerServlet implements ServerConstants
{
	private static final String fileName="DNSMonitorServlet.java";
		
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, Exception
    {
		String sortField=request.getParameter("sortField");
		String sortDirection=request.getParameter("sortDirection");
  		// A missing sort field (null, the literal text "null" or empty) resets both field and
  		// direction to hostName ASC, discarding any direction that was given.
  		if(sortField==null || sortField.equals("null") || sortField.equals(""))
		{
			sortField="hostName";
			sortDirection="ASC";
		}
		// When only the direction is missing, it becomes ASC. Directions are matched by exact
		// case, so "asc" matches no sort branch below.
		if(sortDirection==null)
		{
			sortDirection="ASC";
		}
		String filter=request.getParameter("filter");
		// The filter only defaults to "All" here; it is not applied to the data in this method and
		// is only passed on in the forward URL.
		if(filter==null || filter.equals("null") || filter.equals(""))
		{
			filter="All";
		}
		String groupIdStr=request.getParameter("GroupId");
		// "All" means no group narrowing. Any other value must be numeric, or Integer.parseInt
		// throws NumberFormatException.
		if(groupIdStr==null || groupIdStr.equals("null") || groupIdStr.equals(""))
		{
			groupIdStr="All";
		}
  		HttpSession session=request.getSession();
   		User user=(User)session.getAttribute("sessionCurrentUser");
        
   		List devices=DeviceMetaData.getAllDNSDevices(user.getUserId());
   		// Groups are derived from the full DNS device list before any group narrowing, so the
   		// group list does not shrink when one group is selected.
   		List groups=GroupMetaData.getGroupsForDevices(devices,user.getUserId(),"DNS");
   		if(!groupIdStr.equals("All"))
   		{
   			// Keeps only the group's devices that are also in the user's DNS device list, in the
   			// group's order.
   			devices=retainUserDevices(DeviceMetaData.getDevicesForGroup(Integer.parseInt(groupIdStr)),devices);
   		}
   		request.setAttribute("devices",devices);
		// Summaries are appended in call order, so reordering these calls changes the order of the
		// overallSummaries attribute.
		List overallSummaries=new ArrayList();
		TimePeriodTemplate tpLastHour=TimePeriodMetaData.getTimePeriod(43);
		DNSSummaryTemplate lastHr=DNSMetaData.getDNSSummaryTemplate(-1,tpLastHour);
  		overallSummaries.add(lastHr);
  		TimePeriodTemplate tpToday=TimePeriodMetaData.getTimePeriod(20);
 		DNSSummaryTemplate today=DNSMetaData.getDNSSummaryTemplate(-1,tpToday);
 		overallSummaries.add(today);
  		TimePeriodTemplate tpThisWeek=TimePeriodMetaData.getTimePeriod(35);
 		DNSSummaryTemplate thisWeek=DNSMetaData.getDNSSummaryTemplate(-1,tpThisWeek);
 		overallSummaries.add(thisWeek);
   		TimePeriodTemplate tpThisMonth=TimePeriodMetaData.getTimePeriod(41);
 		DNSSummaryTemplate thisMonth=DNSMetaData.getDNSSummaryTemplate(-1,tpThisMonth);
 		overallSummaries.add(thisMonth);
   		TimePeriodTemplate tpLastSixMonths=TimePeriodMetaData.getTimePeriod(5);
 		DNSSummaryTemplate lastSixMonths=DNSMetaData.getDNSSummaryTemplate(-1,tpLastSixMonths);
 		overallSummaries.add(lastSixMonths);
   		TimePeriodTemplate tpThisYear=TimePeriodMetaData.getTimePeriod(7);
 		DNSSummaryTemplate thisYear=DNSMetaData.getDNSSummaryTemplate(-1,tpThisYear);
 		overallSummaries.add(thisYear);
 		request.setAttribute("overallSummaries",overallSummaries);
   		// The attribute holds this same list object, which the branches below sort in place, so
   		// the JSP sees the sorted order.
   		List templates=DNSMetaData.getDNSMonitorTemplates(devices);
   		request.setAttribute("templates",templates);
   		request.setAttribute("groups",groups);
   		// A field or direction matching no branch leaves the templates in the order they were
   		// returned.
   		if(sortField.equals("hostName") && sortDirection.equals("ASC"))
		{
			// Compares host names ignoring case, so "alpha" comes before "Beta".
			Collections.sort(templates,new Comparator(){
	 			public int compare(Object a, Object b) 
	 			{
	 				DNSMonitorTemplate tempA=(DNSMonitorTemplate)a;
	  				DNSMonitorTemplate tempB=(DNSMonitorTemplate)b;
	  				String hostNameA=tempA.getHostName();
	  				String hostNameB=tempB.getHostName();
	 		  		return hostNameA.compareToIgnoreCase(hostNameB);
	 			}
	 		});
		}
  		else if(sortField.equals("hostName") && sortDirection.equals("DESC"))
		{
			Collections.sort(templates,new Comparator(){
	 			public int compare(Object a, Object b) 
	 			{
	 				DNSMonitorTemplate tempA=(DNSMonitorTemplate)a;
	  				DNSMonitorTemplate tempB=(DNSMonitorTemplate)b;
	  				String hostNameA=tempA.getHostName();
	  				String hostNameB=tempB.getHostName();
	 		  		return hostNameB.compareToIgnoreCase(hostNameA);
	 			}
	 		});
		}
 		else if(sortField.equals("pingStatus") && sortDirection.equals("ASC"))
		{
			// Failed pings sort before successful ones. Equal statuses return 0, and
			// Collections.sort is stable, so they keep their earlier relative order.
			Collections.sort(templates,new Comparator(){
	 			public int compare(Object a, Object b) 
	 			{
	 				DNSMonitorTemplate tempA=(DNSMonitorTemplate)a;
	  				DNSMonitorTemplate tempB=(DNSMonitorTemplate)b;
	  				boolean pingStatusA=tempA.isPingSuccessful();
	  				boolean pingStatusB=tempB.isPingSuccessful();
	  				if(pingStatusA && !pingStatusB)
					{
						return 1;
					}
					else if(!pingStatusA && pingStatusB)
					{
						return -1;
					}
	 		  		return 0;
	 			}
	 		});
		}
 		else if(sortField.equals("pingStatus") && sortDirection.equals("DESC"))
		{
			// Reverses the ascending ping rule, putting successful pings first.
			Collections.sort(templates,new Comparator(){
	 			public int compare(Object a, Object b) 
	 			{
	 				DNSMonitorTemplate tempA=(DNSMonitorTemplate)a;
	  				DNSMonitorTemplate tempB=(DNSMonitorTemplate)b;
	  				boolean pingStatusA=tempA.isPingSuccessful();
	  				boolean pingStatusB=tempB.isPingSuccessful();
	  				if(pingStatusA && !pingStatusB)
					{
						return -1;
					}
					else if(!pingStatusA && pingStatusB)
					{
						return 1;
					}
	 		  		return 0;
	 			}
	 		});
		}
 		else if(sortField.equals("portScan") && sortDirection.equals("ASC"))
		{
			// Failed port scans come first, with the same stable tie handling as the ping sort.
			Collections.sort(templates,new Comparator(){
	 			public int compare(Object a, Object b) 
	 			{
	 				DNSMonitorTemplate tempA=(DNSMonitorTemplate)a;
	  				DNSMonitorTemplate tempB=(DNSMonitorTemplate)b;
	  				boolean portStatusA=tempA.isPortScanSuccessful();
	  				boolean portStatusB=tempB.isPortScanSuccessful();
	  				if(portStatusA && !portStatusB)
					{
						return 1;
					}
					else if(!portStatusA && portStatusB)
					{
						return -1;
					}
	 		  		return 0;
	 			}
	 		});
		}
 		else if(sortField.equals("portScan") && sortDirection.equals("DESC"))
		{
			// Successful port scans come first.
			Collections.sort(templates,new Comparator(){
	 			public int compare(Object a, Object b) 
	 			{
	 				DNSMonitorTemplate tempA=(DNSMonitorTemplate)a;
	  				DNSMonitorTemplate tempB=(DNSMonitorTemplate)b;
	  				boolean portStatusA=tempA.isPortScanSuccessful();
	  				boolean portStatusB=tempB.isPortScanSuccessful();
	  				if(portStatusA && !portStatusB)
					{
						return -1;
					}
					else if(!portStatusA && portStatusB)
					{
						return 1;
					}
	 		  		return 0;
	 			}
	 		});
		}
 		else if(sortField.equals("nsLookupStatus") && sortDirection.equals("ASC"))
		{
			// Failed name-server lookups come first.
			Collections.sort(templates,new Comparator(){
	 			public int compare(Object a, Object b) 
	 			{
	 				DNSMonitorTemplate tempA=(DNSMonitorTemplate)a;
	  				DNSMonitorTemplate tempB=(DNSMonitorTemplate)b;
	  				boolean nsLookupStatusA=tempA.isNsSuccessful();
	  				boolean nsLookupStatusB=tempB.isNsSuccessful();
	  				if(nsLookupStatusA && !nsLookupStatusB)
					{
						return 1;
					}
					else if(!nsLookupStatusA && nsLookupStatusB)
					{
						return -1;
					}
	 		  		return 0;
	 			}
	 		});
		}
 		else if(sortField.equals("nsLookupStatus") && sortDirection.equals("DESC"))
		{
			// Successful name-server lookups come first.
			Collections.sort(templates,new Comparator(){
	 			public int compare(Object a, Object b) 
	 			{
	 				DNSMonitorTemplate tempA=(DNSMonitorTemplate)a;
	  				DNSMonitorTemplate tempB=(DNSMonitorTemplate)b;
	  				boolean nsLookupStatusA=tempA.isNsSuccessful();
	  				boolean nsLookupStatusB=tempB.isNsSuccessful();
	  				if(nsLookupStatusA && !nsLookupStatusB)
					{
						return -1;
					}
					else if(!nsLookupStatusA && nsLookupStatusB)
					{
						return 1;
					}
	 		  		return 0;
	 			}
	 		});
		}
		else if(sortField.equals("lastPoll") && sortDirection.equals("ASC"))
		{
			// Times are compared with < and > rather than subtraction, so large long values cannot
			// overflow the int result. Times 100 and 200 order as 100, 200, oldest first.
			Collections.sort(templates,new Comparator(){
	 			public int compare(Object a, Object b) 
	 			{
	 				DNSMonitorTemplate tempA=(DNSMonitorTemplate)a;
	  				DNSMonitorTemplate tempB=(DNSMonitorTemplate)b;
	  				long lastPollA=tempA.getTime();
	  				long lastPollB=tempB.getTime();
	  				if(lastPollA>lastPollB)
					{
						return 1;
					}
					else if(lastPollA<lastPollB)
					{
						return -1;
					}
	 		  		return 0;
	 			}
	 		});
		}
		else if(sortField.equals("lastPoll") && sortDirection.equals("DESC"))
		{
			// Newest first: times 100 and 200 order as 200, 100.
			Collections.sort(templates,new Comparator(){
	 			public int compare(Object a, Object b) 
	 			{
	 				DNSMonitorTemplate tempA=(DNSMonitorTemplate)a;
	  				DNSMonitorTemplate tempB=(DNSMonitorTemplate)b;
	  				long lastPollA=tempA.getTime();
	  				long lastPollB=tempB.getTime();
	  				if(lastPollA<lastPollB)
					{
						return 1;
					}
					else if(lastPollA>lastPollB)
					{
						return -1;
					}
	 		  		return 0;
	 			}
	 		});
		}
		else if(sortField.equals("responseTime") && sortDirection.equals("DESC"))
		{
			// Largest response time first: 30 and 120 order as 120, 30. This DESC branch comes
			// before ASC, but the conditions exclude each other, so the order of the branches does
			// not matter.
			Collections.sort(templates,new Comparator(){
	 			public int compare(Object a, Object b) 
	 			{
	 				DNSMonitorTemplate tempA=(DNSMonitorTemplate)a;
	  				DNSMonitorTemplate tempB=(DNSMonitorTemplate)b;
	  				long responseTimeA=tempA.getResponseTime();
	  				long responseTimeB=tempB.getResponseTime();
	  				if(responseTimeA<responseTimeB)
					{
						return 1;
					}
					else if(responseTimeA>responseTimeB)
					{
						return -1;
					}
	 		  		return 0;
	 			}
	 		});
		}
		else if(sortField.equals("responseTime") && sortDirection.equals("ASC"))
		{
			// Smallest response time first: 30 and 120 order as 30, 120.
			Collections.sort(templates,new Comparator(){
	 			public int compare(Object a, Object b) 
	 			{
	 				DNSMonitorTemplate tempA=(DNSMonitorTemplate)a;
	  				DNSMonitorTemplate tempB=(DNSMonitorTemplate)b;
	  				long responseTimeA=tempA.getResponseTime();
	  				long responseTimeB=tempB.getResponseTime();
	  				if(responseTimeA>responseTimeB)
					{
						return 1;
					}
					else if(responseTimeA<responseTimeB)
					{
						return -1;
					}
	 		  		return 0;
	 			}
	 		});
		}
  		// With all defaults this becomes
  		// "/jsp/DNSMonitor.jsp?sortField=hostName&sortDirection=ASC&filter=All". Per the servlet
  		// rules, these query parameters are added to the forwarded request's parameters and take
  		// precedence over values of the same name.
  		String url="/jsp/DNSMonitor.jsp?sortField="+sortField+"&sortDirection"+"="+sortDirection+"&"+"filter"+"="+filter;
 		ServletContext context=getServletContext();
 		RequestDispatcher rd=context.getRequestDispatcher(url);
  		rd.forward(request,response);
    }

	/**
	 * Returns a new list of the group devices whose ids appear among the user devices. User ids
	 * {1,2,3} and group devices {2,5} give a list holding only device 2. A null group list gives
	 * an empty list, and duplicate group entries are kept.
	 */
	private static List retainUserDevices(List groupDevices, List userDevices)
	{
		// Ids are collected as strings, and both sides are converted with String.valueOf the same
		// way, so the membership test compares like with like.
		Set ids=new HashSet();
		for(Iterator it=userDevices.iterator();it.hasNext();)
		{
			ids.add(String.valueOf(((Device)it.next()).getDeviceId()));
		}
		List result=new ArrayList();
		if(groupDevices==null)
		{
			return result;
		}
		for(Iterator it=groupDevices.iterator();it.hasNext();)
		{
			Object device=it.next();
			if(ids.contains(String.valueOf(((Device)device).getDeviceId())))
			{
				result.add(device);
			}
		}
		return result;
	}
}
