<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="p" uri="/WEB-INF/profiler.tld" %>
<jsp:useBean id="when" class="java.util.Date"/>
<jsp:useBean id="server" class="com.melnoto.domain.Device"/>
<jsp:setProperty name="server" property="deviceID" param="DeviceId"/>
<html>
<head><title>Backup summary for <c:out value="${param.hostname}"/></title></head>
<body>
<h1>${titleIcon} ${pageTitle}</h1>
<div><c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach></div>
${tabMenu}
<c:set target="${when}" property="time" value="${param.startTime}"/>
<h2>Backup window from <fmt:formatDate value="${when}" type="both"/></h2>
<table border="1">
  <tr><th>Clients</th><th>Successful</th><th>Failed</th><th>Running</th><th>Not run</th></tr>
  <tr><td>${backupServerSummary.numClients}</td><td>${backupServerSummary.numSuccessful}</td><td>${backupServerSummary.numFailed}</td><td>${backupServerSummary.numRunning}</td><td>${backupServerSummary.numNotRun}</td></tr>
</table>
<p>Successful clients over the last 30 days<br><p:backupClientBarChart device="${server}" buWindowMidnight="${param.startTime}" alt="Client reliability"/></p>
<c:if test="${legatoBadTapes != null}">
<h2>Devices</h2>
<p>Enabled: ${legatoEnabledDevices}, not enabled: ${legatoUnenabledDevices}, need cleaning: ${legatoCleanRequired}</p>
<table border="1">
  <tr><th>Suspect or bad volume</th><th>Pool</th><th>Location</th><th>Media</th><th>Status</th></tr>
  <c:forEach var="v" items="${legatoBadTapes}"><tr><td><c:out value="${v.volumeName}"/></td><td><c:out value="${v.pool}"/></td><td><c:out value="${v.location}"/></td><td><c:out value="${v.mediaType}"/></td><td><c:out value="${v.status}"/></td></tr></c:forEach>
</table>
</c:if>
<c:if test="${not empty buServerActivityThresholds}">
<h2>Expected jobs per hour</h2>
<table border="1">
  <tr><th>Hour</th><th>Minimum</th><th>Maximum</th></tr>
  <c:forEach var="t" items="${buServerActivityThresholds}"><tr><td>${t[0]}</td><td>${t[1]}</td><td>${t[2]}</td></tr></c:forEach>
</table>
</c:if>
<h2>Clients</h2>
<form action="ConsoleBackupServerServlet" method="get">
  <input type="hidden" name="DeviceId" value="<c:out value='${param.DeviceId}'/>">
  Cycle <select name="cycle"><c:forEach var="i" begin="0" end="6"><option value="${i}" ${param.cycle == i ? 'selected' : ''}>${i == 0 ? 'Current' : i}${i == 0 ? '' : ' back'}</option></c:forEach></select>
  Show <select name="filter"><option value="0">all clients</option><option value="1" ${filter == '1' ? 'selected' : ''}>failed or missed</option><option value="2" ${filter == '2' ? 'selected' : ''}>active clients</option></select>
  <input type="submit" value="Show">
</form>
<c:url var="sortUrl" value="ConsoleBackupServerServlet"><c:param name="DeviceId" value="${param.DeviceId}"/><c:if test="${not empty param.cycle}"><c:param name="cycle" value="${param.cycle}"/></c:if><c:param name="filter" value="${filter}"/></c:url>
<table border="1" width="100%">
  <tr><th><a href="${sortUrl}&amp;sortField=clientName">Client</a></th><th><a href="${sortUrl}&amp;sortField=status">Status</a></th><th><a href="${sortUrl}&amp;sortField=amount&amp;sortDirection=DESC">Amount (MB)</a></th><th><a href="${sortUrl}&amp;sortField=startTime">Started</a></th><th width="40%">Backup window</th></tr>
  <c:forEach var="cl" items="${clients}">
  <c:set target="${when}" property="time" value="${cl.clientStartTime}"/>
  <tr>
    <td><a href="ConsoleBackupClientServlet?DeviceId=${cl.clientDevId}"><c:out value="${cl.clientName}"/></a></td>
    <td><c:choose><c:when test="${cl.finalStatus == 'Failed' || cl.finalStatus == 'Missed'}"><c:url var="errUrl" value="BackupExceptionsServlet"><c:param name="DeviceId" value="${param.DeviceId}"/><c:param name="clientName" value="${cl.clientName}"/><c:param name="startTime" value="${param.startTime}"/><c:param name="endTime" value="${param.endTime}"/><c:param name="numErrors" value="20"/></c:url><a href="${errUrl}">${cl.finalStatus}</a></c:when><c:otherwise>${cl.finalStatus}</c:otherwise></c:choose></td>
    <td><fmt:formatNumber value="${cl.backedupAmount}" maxFractionDigits="2"/></td>
    <td><c:if test="${cl.clientStartTime > 0}"><fmt:formatDate value="${when}" type="both"/></c:if></td>
    <td><table width="100%" cellspacing="0" cellpadding="0"><tr><p:backupWindow timeString="${cl.clientStartTime}-${cl.clientEndTime}" windowStartTime="${param.startTime}" windowEndTime="${param.endTime}" status="${cl.finalStatus}"/></tr></table></td>
  </tr>
  </c:forEach>
</table>
</body>
</html>
