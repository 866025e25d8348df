<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Getting Started</title></head>
<body>
<c:if test="${refreshTree == 'true'}"><script type="text/javascript">if (parent.treeMenu) parent.treeMenu.location.reload();</script></c:if>
<h1>Getting Started</h1>
<c:if test="${isOrionIntegrated}"><p>This server is integrated with an Orion server.</p></c:if>
<table border="1">
  <tr><th>Resources</th><th>Monitored</th></tr>
  <tr><td>Servers</td><td>${usedServersCount}</td></tr>
  <tr><td>Applications</td><td>${usedAppsCount}</td></tr>
  <tr><td>Virtual machines</td><td>${usedVmCount} (unassigned ESX hosts: ${unAssignedESXDevice}, unassigned virtual machines: ${unAssignedClusterDevice})</td></tr>
  <tr><td>Backup</td><td>${usedBackupCount}</td></tr>
  <tr><td>Fibre channel</td><td>${usedFcCount}</td></tr>
  <tr><td>Storage arrays</td><td>${usedStorageCount}</td></tr>
</table>
<h2>Licences</h2>
<ul>
  <li>Servers: ${serverValid ? 'licensed' : 'not licensed'}</li>
  <li>Storage: ${storageValid ? 'licensed' : 'not licensed'}<c:if test="${storageValid and not storageLicensed}"> (disk count exceeded)</c:if></li>
  <li>Backup: ${isBackupEnabled ? 'licensed' : 'not licensed'} (tier 1: ${backupLicenseOne}, tier 2: ${backupLicenseTwo})</li>
  <li>Virtualization: ${isVirtualEnabled ? 'licensed' : 'not licensed'}</li>
</ul>
<c:if test="${HpP4000ClusterConfigued}"><p>An HP P4000 cluster is configured.</p></c:if>
<h2>Resource types</h2>
<ul>
<c:forEach var="rtu" items="${rtuMap}"><li><c:out value="${rtu.key}"/>: <c:out value="${rtu.value}"/></li></c:forEach>
</ul>
<p><a href="${pageContext.request.contextPath}/DeviceListServlet">Add or edit resources</a></p>
</body>
</html>
