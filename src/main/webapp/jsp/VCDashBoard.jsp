<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<html>
<head><title>Virtualization Dashboard</title></head>
<body>
${tabMenu}
<h1><c:choose><c:when test="${not empty pageTitle}">${pageTitle}</c:when><c:otherwise>Virtualization Dashboard</c:otherwise></c:choose></h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<c:if test="${not empty titleBarDiagnoseErrorMsg}"><p><c:out value="${titleBarDiagnoseErrorMsg}"/></p></c:if>
<c:if test="${not empty titleBarDiagnoseNotCollectedMsg}"><p><c:out value="${titleBarDiagnoseNotCollectedMsg}"/></p></c:if>
<h2>Clusters</h2>
<table border="1"><tr><th>Host</th><th>Status</th><th>CPU %</th><th>Memory %</th><th>Storage used GB</th><th>Storage GB</th><th>VMs</th></tr>
<c:forEach var="e" items="${ClusterInfo}"><tr><td><a href="ConsoleHostFrameServlet?DeviceId=${e.deviceId}"><c:out value="${e.hostName}"/></a></td><td>${e.status}</td><td><p:vertBarGraph value="${e.cpuUsagePercent}" link="ConsoleHostFrameServlet?DeviceId=${e.deviceId}" alt="CPU"/>${e.cpuUsagePercent}</td><td>${e.memoryUsagePercent}</td><td>${e.storageUsedGb}</td><td>${e.storageTotalGb}</td><td>${e.vmCount}</td></tr></c:forEach></table>
<h2>ESX hosts</h2>
<table border="1"><tr><th>Host</th><th>Status</th><th>CPU %</th><th>Memory %</th><th>Storage used GB</th><th>Storage GB</th><th>VMs</th></tr>
<c:forEach var="e" items="${ESXInfo}"><tr><td><a href="ConsoleHostFrameServlet?DeviceId=${e.deviceId}"><c:out value="${e.hostName}"/></a></td><td>${e.status}</td><td><p:vertBarGraph value="${e.cpuUsagePercent}" link="ConsoleHostFrameServlet?DeviceId=${e.deviceId}" alt="CPU"/>${e.cpuUsagePercent}</td><td>${e.memoryUsagePercent}</td><td>${e.storageUsedGb}</td><td>${e.storageTotalGb}</td><td>${e.vmCount}</td></tr></c:forEach></table>
<p><a href="VCConsoleServlet?state=capacityPlan">Capacity planner</a></p>
</body>
</html>
