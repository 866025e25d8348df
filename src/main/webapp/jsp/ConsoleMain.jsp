<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<p:captureFile capture="${param.captureFile == 'true'}" email="${email}">
<html>
<head><title>My console</title><script type="text/javascript" src="${pageContext.request.contextPath}/js/popups.js"></script></head>
<body>
${tabMenu}
<h1><c:choose><c:when test="${not empty pageTitle}">${pageTitle}</c:when><c:otherwise>My console</c:otherwise></c:choose></h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<c:if test="${not empty titleBarDiagnoseErrorMsg}"><p><c:out value="${titleBarDiagnoseErrorMsg}"/></p></c:if>
<c:if test="${not empty titleBarDiagnoseNotCollectedMsg}"><p><c:out value="${titleBarDiagnoseNotCollectedMsg}"/></p></c:if>
<c:if test="${not empty devices}">
<h2>Devices</h2>
<ul><p:iterator id="device" collection="${devices}"><li><a href="ConsoleServlet?DeviceId=${device.deviceId}"><c:out value="${device.hostName}"/></a></li></p:iterator></ul>
</c:if>
<h2>Usage by OS</h2>
<p:usageByOs devices="${devices}" units="GB" showTitle="false"/>
${divBuffer4}
<h2>Usage forecast</h2>
<c:choose>
  <c:when test="${param.unifiedStorage == 'true'}"><p:pioneerConsoleForecastTable devices="${devices}"/></c:when>
  <c:otherwise><p:consoleForecastTable devices="${devices}"/></c:otherwise>
</c:choose>
${divBuffer}
<h2>Uptime, last 24 hours</h2>
<p:systemUptimeBarChart devices="${devices}" timeRangeIndex="0"/>
<h2>Events</h2>
<p:consoleEventsTable devices="${devices}" limit="50"/>
${divBuffer2}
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
</p:captureFile>
