<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<jsp:useBean id="when" class="java.util.Date"/>
<html>
<head><title>Backup clients</title></head>
<body>
<h1>Backup clients</h1>
<c:set target="${when}" property="time" value="${param.startTime}"/>
<p>${fn:length(devices)} clients in backup client groups, backup window from <fmt:formatDate value="${when}" type="both"/></p>
<form action="ExternalBUClientGroupServlet" method="get">
  Cycle <select name="cycle"><c:forEach var="i" begin="0" end="6"><option value="${i}" ${param.cycle == i ? 'selected' : ''}>${i == 0 ? 'Current' : i}${i == 0 ? '' : ' back'}</option></c:forEach></select>
  Show <select name="filter"><option value="0">all clients</option><option value="1" ${filter == '1' ? 'selected' : ''}>failed or missed</option><option value="2" ${filter == '2' ? 'selected' : ''}>active clients</option></select>
  <input type="hidden" name="sortField" value="<c:out value='${sortField}'/>">
  <input type="hidden" name="sortDirection" value="<c:out value='${sortDirection}'/>">
  <input type="submit" value="Show">
</form>
<c:url var="sortUrl" value="ExternalBUClientGroupServlet"><c:if test="${not empty param.cycle}"><c:param name="cycle" value="${param.cycle}"/></c:if><c:param name="filter" value="${filter}"/></c:url>
<table border="1" width="100%">
  <tr><th><a href="${sortUrl}&amp;sortField=clientName">Client</a></th><th><a href="${sortUrl}&amp;sortField=server">Server</a></th><th><a href="${sortUrl}&amp;sortField=status">Status</a></th><th><a href="${sortUrl}&amp;sortField=amount&amp;sortDirection=DESC">Amount (MB)</a></th><th><a href="${sortUrl}&amp;sortField=clientStartTime">Started</a></th><th width="40%">Backup window</th></tr>
  <c:forEach var="cl" items="${clients}">
  <c:set target="${when}" property="time" value="${cl.clientStartTime}"/>
  <tr>
    <td><c:out value="${cl.clientName}"/></td><td><c:out value="${cl.serverName}"/></td><td>${cl.finalStatus}</td>
    <td><fmt:formatNumber value="${cl.backedupAmount}" maxFractionDigits="2"/></td>
    <td><c:if test="${cl.clientStartTime > 0}"><fmt:formatDate value="${when}" type="both"/></c:if></td>
    <td><table width="100%" cellspacing="0" cellpadding="0"><tr><p:backupWindow timeString="${cl.clientStartTime}-${cl.clientEndTime}" windowStartTime="${param.startTime}" windowEndTime="${param.endTime}" status="${cl.finalStatus}"/></tr></table></td>
  </tr>
  </c:forEach>
</table>
</body>
</html>
