<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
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
<table border="1"><tr><th>Host</th><th>IP address</th><th>Name server</th><th>Ping</th><th>Port</th><th>Response ms</th></tr>
<c:forEach var="t" items="${templates}">
<c:if test="${param.filter != 'Failed' || !t.nsSuccessful || !t.pingSuccessful || !t.portScanSuccessful}">
<tr><td><a href="ConsoleDNSServlet?DeviceId=${t.deviceId}"><c:out value="${t.hostName}"/></a></td><td><c:out value="${t.ipAddress}"/></td><td>${t.nsSuccessful ? 'up' : 'down'}</td><td>${t.pingSuccessful ? 'up' : 'down'}</td><td>${t.portScanSuccessful ? 'open' : 'closed'}</td><td>${t.responseTime}</td></tr>
</c:if>
</c:forEach>
</table>
<h2>Uptime, last 24 hours</h2>
<p:dnsUptimeBarChart title=" All Groups" devices="${devices}" timeRangeIndex="0"/>
</body>
</html>
