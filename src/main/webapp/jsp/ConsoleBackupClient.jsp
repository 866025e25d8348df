<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="p" uri="/WEB-INF/profiler.tld" %>
<jsp:useBean id="when" class="java.util.Date"/>
<html>
<head><title>Backup client <c:out value="${client.clientName}"/></title></head>
<body>
<h1>Backup client <c:out value="${client.clientName}"/></h1>
<p>Client group: <a href="ConsoleBackupClientGroupServlet?GroupId=${clientGroup.groupId}"><c:out value="${clientGroup.groupName}"/></a>,
 backup window ${backupWindowStartTime} to ${backupWindowEndTime} (<c:out value="${timeZone.tekDisplayName}"/>)</p>
<h2>Current backup window</h2>
<c:choose>
<c:when test="${client == null}"><p>No backup in the current window.</p></c:when>
<c:otherwise>
<table border="1" width="100%">
  <tr><th>Server</th><th>Status</th><th>Amount (MB)</th><th>Started</th><th width="40%">Backup window</th></tr>
  <c:set target="${when}" property="time" value="${client.clientStartTime}"/>
  <tr>
    <td><a href="ConsoleBackupServerServlet?DeviceId=${client.deviceId}"><c:out value="${client.serverName}"/></a></td>
    <td>${client.finalStatus}</td><td><fmt:formatNumber value="${client.backedupAmount}" maxFractionDigits="2"/></td>
    <td><c:if test="${client.clientStartTime > 0}"><fmt:formatDate value="${when}" type="both"/></c:if></td>
    <td><table width="100%" cellspacing="0" cellpadding="0"><tr><p:backupWindow timeString="${client.clientStartTime}-${client.clientEndTime}" windowStartTime="${param.startTime}" windowEndTime="${param.endTime}" status="${client.finalStatus}"/></tr></table></td>
  </tr>
</table>
</c:otherwise>
</c:choose>
<h2>History</h2>
<form action="ConsoleBackupClientServlet" method="get">
  <input type="hidden" name="DeviceId" value="<c:out value='${param.DeviceId}'/>">
  <select name="cycle"><c:forEach var="t" items="${times}"><option value="${t}"><c:out value="${fn:substringBefore(t, '-')}"/></option></c:forEach></select>
  <input type="submit" value="Show">
</form>
<table border="1">
  <tr><th>Server</th><th>Status</th><th>Amount (MB)</th><th>Started</th></tr>
  <c:forEach var="h" items="${clientHistory}">
  <c:set target="${when}" property="time" value="${h.clientStartTime}"/>
  <tr><td><c:out value="${h.serverName}"/></td><td>${h.finalStatus}</td><td><fmt:formatNumber value="${h.backedupAmount}" maxFractionDigits="2"/></td><td><c:if test="${h.clientStartTime > 0}"><fmt:formatDate value="${when}" type="both"/></c:if></td></tr>
  </c:forEach>
</table>
</body>
</html>
