<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<html>
<head><title>Host console</title><script type="text/javascript" src="${pageContext.request.contextPath}/js/popups.js"></script></head>
<body>
${tabMenu}
<h1><c:choose><c:when test="${not empty pageTitle}">${pageTitle}</c:when><c:otherwise>Host console</c:otherwise></c:choose></h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<c:if test="${not empty titleBarDiagnoseErrorMsg}"><p><c:out value="${titleBarDiagnoseErrorMsg}"/></p></c:if>
<c:if test="${not empty titleBarDiagnoseNotCollectedMsg}"><p><c:out value="${titleBarDiagnoseNotCollectedMsg}"/></p></c:if>
${titleIcon}
<c:if test="${not empty hostname}"><h2><c:out value="${hostname}"/></h2></c:if>
<h2>Asset information</h2>
<p:assetInfo deviceId="${param.DeviceId}"/>
<table><p:hbaInfo deviceId="${param.DeviceId}"/></table>
<c:if test="${not empty diskUsage}">
<h2>Disk usage</h2>
<table border="1"><tr><th>Used MB</th><th>Free MB</th><th>File systems</th></tr>
<tr><td>${diskUsage.usedMb}</td><td>${diskUsage.freeMb}</td><td>${diskUsage.fileSystems}</td></tr></table>
</c:if>
<h2>Usage forecast</h2>
<p:consoleForecastTable devices="${devices}"/>
${divBuffer}
<h2>Uptime, last 7 days</h2>
<p:systemUptimeBarChart devices="${devices}" timeRangeIndex="1"/>
<h2>Events</h2>
<p:consoleEventsTable devices="${devices}" limit="${eventLimit}" showLimitSelect="true" showClearEventsLink="true"/>
${divBuffer2}
<c:if test="${not empty topTen}">
<h2>Fullest file systems</h2>
<table border="1"><tr><th>File system</th><th>Used MB</th><th>Total MB</th></tr>
<c:forEach var="fs" items="${topTen}"><tr><td><c:out value="${fs.fileSystemId}"/></td><td>${fs.usedMb}</td><td>${fs.totalMb}</td></tr></c:forEach>
</table>
</c:if>
<c:if test="${not empty todayBuTemp}">
<h2>Backups</h2>
<table border="1">
  <tr><th></th><th>Successful</th><th>Warning</th><th>Failed</th><th>Missed</th><th>In progress</th><th>Backed up</th></tr>
  <tr><td>Today</td><td>${todayBuTemp.successful}</td><td>${todayBuTemp.warning}</td><td>${todayBuTemp.failed}</td><td>${todayBuTemp.missed}</td><td>${todayBuTemp.inProgress}</td><td>${todayBuTemp.backedupAmount}</td></tr>
  <tr><td>A week ago</td><td>${lastWeekBuTemp.successful}</td><td>${lastWeekBuTemp.warning}</td><td>${lastWeekBuTemp.failed}</td><td>${lastWeekBuTemp.missed}</td><td>${lastWeekBuTemp.inProgress}</td><td>${lastWeekBuTemp.backedupAmount}</td></tr>
</table>
</c:if>
</body>
</html>
