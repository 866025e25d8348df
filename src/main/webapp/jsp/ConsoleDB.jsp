<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Database server console</title></head>
<body>
${tabMenu}
<h1><c:choose><c:when test="${not empty pageTitle}">${pageTitle}</c:when><c:otherwise>Database server console</c:otherwise></c:choose></h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<c:if test="${not empty titleBarDiagnoseErrorMsg}"><p><c:out value="${titleBarDiagnoseErrorMsg}"/></p></c:if>
<c:if test="${not empty titleBarDiagnoseNotCollectedMsg}"><p><c:out value="${titleBarDiagnoseNotCollectedMsg}"/></p></c:if>
${titleIcon}
<h2><c:out value="${device.hostName}"/> (<c:out value="${device.os}"/>)</h2>
<p>Used ${usageTemp.totalUsedMb} MB, free ${usageTemp.totalFreeMb} MB</p>
<table><tr>
  <td>Disk<br><img src="output/${diskImage}" alt="Disk"></td>
  <td>CPU<br><img src="output/${cpuImage}" alt="CPU"></td>
  <td>Memory<br><img src="output/${memoryImage}" alt="Memory"></td>
  <td>Hit ratio<br><img src="output/${hitRatioImage}" alt="Hit ratio"></td>
</tr></table>
<c:if test="${not empty dbAssetTemplate}"><p>CPUs ${dbAssetTemplate.cpuCount}, cores ${dbAssetTemplate.cpuCores}, memory ${dbAssetTemplate.physicalMemory}</p></c:if>
<c:if test="${not empty oracleSgaStatsTemplate}"><p>SQL area ${oracleSgaStatsTemplate.sqlAreaMb} MB, free memory ${oracleSgaStatsTemplate.serverFreeMemoryMb} MB</p></c:if>
<h2>Databases</h2>
<table border="1"><tr><th>Database</th><th>Status</th><th>Version</th><th>Size MB</th><th>Used MB</th><th>Not used MB</th><th>Tables</th><th>Growth MB/day</th></tr>
<c:forEach var="db" items="${databases}">
<tr><td><c:out value="${db.dbName}"/></td><td><c:out value="${db.status}"/></td><td><c:out value="${db.currentVersion}"/></td><td>${db.sizeMb}</td><td>${db.usedMb}</td><td>${db.notUsedMb}</td>
<td><c:choose><c:when test="${db.showNumberOfTablesLink}"><c:url var="tablesUrl" value="/ConsoleDBServlet"><c:param name="state" value="tables"/><c:param name="DeviceId" value="${device.deviceId}"/><c:param name="dbName" value="${db.dbName}"/></c:url><a href="${tablesUrl}">${db.numberOfTables}</a></c:when><c:otherwise>${db.numberOfTables}</c:otherwise></c:choose></td>
<td>${db.usageRate}</td></tr>
</c:forEach>
</table>
</body>
</html>
