<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<p:captureFile capture="${x.captureFile == 'true'}" email="${x.email}" replacements="${x.replacements}">
<html>
<head><title>LUN group console</title></head>
<body>
${tabMenu}
<h1><c:out value="${empty pageTitle ? 'LUN Groups Summary' : pageTitle}"/></h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
${x.highChartsReplaceTag}
${x.legendReplaceTag}
<h2>Capacity</h2>
<table border="1">
  <tr><th>Group</th><th>LUNs</th><th>Capacity (GB)</th><th>Used (GB)</th></tr>
  <c:forEach var="g" items="${lunGroupCapacity}"><tr><td><a href="LUNGroup.do?actionName=loadConsole&amp;GroupId=${g.groupId}"><c:out value="${g.groupName}"/></a></td><td>${g.lunCount}</td><td>${g.capacityGB}</td><td>${g.usedGB}</td></tr></c:forEach>
</table>
<h2>Top LUNs by total I/O per second</h2>
<table border="1"><tr><th>Array</th><th>LUN</th><th>Value</th></tr><c:forEach var="l" items="${averageTotalIOPerSecList}"><tr><td><c:out value="${l.deviceName}"/></td><td><c:out value="${l.elementName}"/></td><td>${l.value}</td></tr></c:forEach></table>
<h2>Top LUNs by latency (ms)</h2>
<table border="1"><tr><th>Array</th><th>LUN</th><th>Value</th></tr><c:forEach var="l" items="${avgLatencyMsList}"><tr><td><c:out value="${l.deviceName}"/></td><td><c:out value="${l.elementName}"/></td><td>${l.value}</td></tr></c:forEach></table>
<h2>Top LUNs by read I/O per second</h2>
<table border="1"><tr><th>Array</th><th>LUN</th><th>Value</th></tr><c:forEach var="l" items="${avgReadIOPerSecList}"><tr><td><c:out value="${l.deviceName}"/></td><td><c:out value="${l.elementName}"/></td><td>${l.value}</td></tr></c:forEach></table>
<h2>Top LUNs by write I/O per second</h2>
<table border="1"><tr><th>Array</th><th>LUN</th><th>Value</th></tr><c:forEach var="l" items="${avgWriteIOPerSecList}"><tr><td><c:out value="${l.deviceName}"/></td><td><c:out value="${l.elementName}"/></td><td>${l.value}</td></tr></c:forEach></table>
</body>
</html>
</p:captureFile>
