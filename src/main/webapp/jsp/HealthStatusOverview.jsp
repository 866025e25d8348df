<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<p:captureFile capture="${captureFile == 'true'}" email="${email}">
<html>
<head><title>${productName} Health Status</title></head>
<body>
${tabMenu}
<h1><c:choose><c:when test="${not empty pageTitle}">${pageTitle}</c:when><c:otherwise>${productName} Health Status</c:otherwise></c:choose></h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<c:if test="${not empty titleBarDiagnoseErrorMsg}"><p><c:out value="${titleBarDiagnoseErrorMsg}"/></p></c:if>
<c:if test="${not empty titleBarDiagnoseNotCollectedMsg}"><p><c:out value="${titleBarDiagnoseNotCollectedMsg}"/></p></c:if>
<h2>Database</h2>
<table border="1">
<tr><td>Version</td><td><c:out value="${databaseConfig.version}"/></td></tr>
<tr><td>Data directory</td><td><c:out value="${databaseConfig.dataDir}"/></td></tr>
<tr><td>Size MB</td><td>${databaseConfig.sizeMb}</td></tr>
<tr><td>Tables</td><td>${databaseConfig.tableCount}</td></tr>
<tr><td>Buffer pool MB</td><td>${databaseConfig.bufferPoolMb}</td></tr>
<tr><td>Max connections</td><td>${databaseConfig.maxConnections}</td></tr>
<tr><td>Uptime s</td><td>${databaseConfig.uptimeSeconds}</td></tr>
<tr><td>Crashed tables</td><td><a href="HealthStatusOverview.do?actionName=getDatabaseDetails">${fn:length(crashedTables)}</a></td></tr>
</table>
<p><a href="HealthStatusOverview.do?actionName=showFullProcessList">Database process list</a></p>
<h2>Collector</h2>
<c:if test="${not empty collectorDriveForecast}"><p>Collector drive full in <c:out value="${collectorDriveForecast}"/></p></c:if>
<p>Agents in the collection list: ${countOfAgentsInCollectionList}</p>
<table border="1"><tr><th>Agent</th><th>Type</th><th>CPU %</th><th>Memory %</th><th>Disk %</th><th>Disk forecast</th></tr>
<c:forEach var="a" items="${nativeAgentRtStats}"><tr><td><c:out value="${a.hostName}"/></td><td><c:out value="${a.agentType}"/></td><td class="${a.cpuPercent >= critical ? 'critical' : a.cpuPercent >= error ? 'error' : ''}">${a.cpuPercent}</td><td>${a.memoryPercent}</td><td><p:barGraph value="${a.diskPercent}" title="${a.diskPercent} %" alt="Disk"/></td><td><c:out value="${a.diskForecast}"/></td></tr></c:forEach>
<c:forEach var="a" items="${proxyAgentRtStats}"><tr><td><c:out value="${a.hostName}"/></td><td><c:out value="${a.agentType}"/></td><td class="${a.cpuPercent >= critical ? 'critical' : a.cpuPercent >= error ? 'error' : ''}">${a.cpuPercent}</td><td>${a.memoryPercent}</td><td><p:barGraph value="${a.diskPercent}" title="${a.diskPercent} %" alt="Disk"/></td><td><c:out value="${a.diskForecast}"/></td></tr></c:forEach>
</table>
<h2>Devices</h2>
<table border="1"><tr><th>OS</th><th>Devices</th><th>Collected today</th><th>Not collected</th></tr>
<c:forEach var="e" items="${devicesCount}"><tr><td><c:out value="${e.key}"/></td><td>${e.value[0]}</td><td>${e.value[1]}</td><td>${e.value[2]}</td></tr></c:forEach>
</table>
<h2>Last completed jobs</h2>
<table border="1"><c:forEach var="j" items="${lastTenCompletedJobs}"><tr><td><c:out value="${j.DeviceHostName}"/></td><td><c:out value="${j.jobName}"/></td><td>${j.startTime}</td><td>${j.endTime}</td></tr></c:forEach></table>
<h2>Last failed jobs</h2>
<table border="1"><c:forEach var="j" items="${lastTenFailedJobs}"><tr><td><c:out value="${j.DeviceHostName}"/></td><td><c:out value="${j.jobName}"/></td><td>${j.startTime}</td><td>${j.endTime}</td></tr></c:forEach></table>
<h2>Services</h2>
<table border="1"><tr><th>Service</th><th>Initial memory</th><th>Maximum memory</th></tr>
<c:forEach var="s" items="${servicesConfig}"><tr><td><c:out value="${s.serviceName}"/></td><td><c:out value="${s.initialMemory}"/></td><td><c:out value="${s.maxMemory}"/></td></tr></c:forEach>
</table>
</body>
</html>
</p:captureFile>
