<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Isilon console</title></head>
<body>
<h1>Isilon cluster <c:out value="${hostStatus[1]}"/></h1>
<table border="1">
  <tr><td>Last collected</td><td><c:out value="${hostStatus[0]}"/></td></tr>
  <tr><td>Cluster GUID</td><td><c:out value="${hostStatus[2]}"/></td></tr>
  <tr><td>Health</td><td><c:out value="${hostStatus[3]}"/></td></tr>
</table>
<h2>Cluster usage (GB)</h2>
<table border="1">
  <tr><th>Capacity</th><th>Used</th><th>Available</th></tr>
  <tr><td>${clusterUsage.capacity}</td><td>${clusterUsage.used}</td><td>${clusterUsage.available}</td></tr>
</table>
<h2>Performance</h2>
<p>CPU busy (%)<br><img src="output/${cpuImagePath}" alt="CPU busy"></p>
<p>Throughput in (MB/s)<br><img src="output/${throughPutSecInImagePath}" alt="Throughput in"></p>
<p>Throughput out (MB/s)<br><img src="output/${throughPutSecOutImagePath}" alt="Throughput out"></p>
<form action="ConsoleIsilon.do" method="get">
  <input type="hidden" name="DeviceId" value="<c:out value='${DeviceId}'/>">
  Events to show: <input type="text" name="eventLimit" value="<c:out value='${eventLimit}'/>"> <input type="submit" value="Refresh">
</form>
</body>
</html>
