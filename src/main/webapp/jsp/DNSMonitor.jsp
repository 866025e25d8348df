<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<html>
<head><title>DNS Monitor</title></head>
<body>
<form action="DNSMonitorServlet" method="get">
  Group <select name="GroupId"><option value="All">All</option><c:forEach var="g" items="${groups}"><c:set var="gid">${g.groupId}</c:set><option value="${gid}" ${gid == param.GroupId ? 'selected' : ''}><c:out value="${g.groupName}"/></option></c:forEach></select>
  Show <select name="filter"><option value="All">All</option><option value="Failed" ${param.filter == 'Failed' ? 'selected' : ''}>Failed</option></select>
  <input type="submit" value="Show"/>
</form>
<h2>All DNS servers</h2>
<table border="1"><tr><th>Period</th><th>Checks</th><th>Failures</th><th>Uptime %</th><th>Avg response ms</th></tr>
<c:forEach var="s" items="${overallSummaries}"><tr><td><c:out value="${s.periodName}"/></td><td>${s.checks}</td><td>${s.failures}</td><td>${s.upTimePercent}</td><td>${s.avgResponseTime}</td></tr></c:forEach>
</table>
<h2>DNS servers</h2>
<jsp:useBean id="when" class="java.util.Date"/>
<c:url var="sort" value="DNSMonitorServlet"><c:param name="GroupId" value="${param.GroupId}"/><c:param name="filter" value="${param.filter}"/><c:param name="sortDirection" value="${param.sortDirection == 'ASC' ? 'DESC' : 'ASC'}"/></c:url>
<table border="1"><tr><th><a href="${sort}&amp;sortField=hostName">Host</a></th><th>IP address</th><th><a href="${sort}&amp;sortField=nsLookupStatus">Name server</a></th><th><a href="${sort}&amp;sortField=pingStatus">Ping</a></th><th><a href="${sort}&amp;sortField=portScan">Port</a></th><th><a href="${sort}&amp;sortField=responseTime">Response ms</a></th><th><a href="${sort}&amp;sortField=lastPoll">Last poll</a></th></tr>
<c:forEach var="t" items="${templates}">
<c:if test="${param.filter != 'Failed' || !t.nsSuccessful || !t.pingSuccessful || !t.portScanSuccessful}">
<tr><td><a href="ConsoleDNSServlet?DeviceId=${t.deviceId}"><c:out value="${t.hostName}"/></a></td><td><c:out value="${t.ipAddress}"/></td><td>${t.nsSuccessful ? 'up' : 'down'}</td><td>${t.pingSuccessful ? 'up' : 'down'}</td><td>${t.portScanSuccessful ? 'open' : 'closed'}</td><td>${t.responseTime}</td><c:set target="${when}" property="time" value="${t.time}"/><td><fmt:formatDate value="${when}" type="both"/></td></tr>
</c:if>
</c:forEach>
</table>
<h2>Uptime, last 24 hours</h2>
<p:dnsUptimeBarChart title=" All Groups" devices="${devices}" timeRangeIndex="0"/>
</body>
</html>
