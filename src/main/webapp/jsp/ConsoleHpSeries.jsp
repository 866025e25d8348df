<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>HP series console</title></head>
<body>
<h1>HP storage cluster <c:out value="${hostStatus[1]}"/></h1>
<p>IP address: <c:out value="${hostStatus[2]}"/> | Last collected: <c:out value="${hostStatus[0]}"/> ago</p>
<c:set var="cl" value="${consoleStatusClusterAssetInfo}"/>
<c:set var="g" value="${consoleStatusGroupAssetInfo}"/>
<h2>Cluster</h2>
<table border="1">
  <tr><td>Cluster name</td><td><c:out value="${cl.clusterName}"/></td></tr>
  <tr><td>Virtual IP address</td><td><c:out value="${cl.virtualIpAddress}"/></td></tr>
  <tr><td>Storage nodes</td><td>${cl.storageNodeCount}</td></tr>
  <tr><td>Volumes</td><td>${cl.volumeCount}</td></tr>
  <tr><td>Total MB</td><td>${cl.totalMB}</td></tr>
  <tr><td>Used MB</td><td>${cl.usedMB}</td></tr>
</table>
<h2>Management group</h2>
<table border="1">
  <tr><td>Group name</td><td><c:out value="${g.groupName}"/></td></tr>
  <tr><td>Software version</td><td><c:out value="${g.softwareVersion}"/></td></tr>
  <tr><td>Managers</td><td><c:out value="${g.managers}"/></td></tr>
  <tr><td>Clusters</td><td>${g.clusterCount}</td></tr>
</table>
<h2>Top ten volumes</h2>
<table border="1">
  <tr><th>Volume</th><th>Cluster</th><th>Size MB</th><th>Used MB</th><th>Replication</th><th>Status</th></tr>
  <c:forEach var="v" items="${volumeList}"><tr><td><c:out value="${v.VolumeName}"/></td><td><c:out value="${v.ClusterName}"/></td><td>${v.SizeMB}</td><td>${v.UsedMB}</td><td>${v.Replication}</td><td><c:out value="${v.Status}"/></td></tr></c:forEach>
</table>
<h2>Performance</h2>
<p>Total latency<br><img src="output/${totalLatencyImagePath}" alt="Total latency"></p>
<p>Total operations per second<br><img src="output/${totalOpsPerSecImagePath}" alt="Total operations per second"></p>
<form action="ConsoleHpSeries.do" method="get">
  <input type="hidden" name="DeviceId" value="<c:out value='${DeviceId}'/>">
  Events to show: <input type="text" name="eventLimit" value="<c:out value='${eventLimit}'/>"> <input type="submit" value="Refresh">
</form>
</body>
</html>
