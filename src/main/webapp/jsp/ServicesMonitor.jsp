<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Services Monitor</title></head>
<body>
<table border="1"><tr>
<c:forEach var="f" items="DeviceHostName,DeviceIPAddress,HostOS,Time,status,responseTime"><th><a href="ServicesMonitorServlet?state=servicesMonitor&amp;sortField=${f}&amp;sortDirection=${param.sortField == f && param.sortDirection == 'ASC' ? 'DESC' : 'ASC'}">${f}</a></th></c:forEach>
<th>Message</th></tr>
<c:forEach var="t" items="${templates}">
<tr><td><a href="ConsoleHostFrameServlet?DeviceId=${t.deviceId}"><c:out value="${t.hostName}"/></a></td><td><c:out value="${t.ipAddress}"/></td><td><c:out value="${t.type}"/></td><td>${t.time}</td><td><c:out value="${t.status}"/></td><td>${t.responseTime}</td><td><c:out value="${t.message}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
