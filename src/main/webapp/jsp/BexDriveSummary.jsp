<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<html>
<head><title>Tape drive usage</title></head>
<body>
<h1>${pageTitle}</h1>
<div><c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach></div>
${tabMenu}
<h2>Drive usage</h2>
<form action="BexDriveUsageSummaryServlet" method="get">
  <input type="hidden" name="DeviceId" value="<c:out value='${param.DeviceId}'/>">
  <select name="cycle"><c:forEach var="t" items="${timeRanges}"><option value="${t.index}" ${param.cycle == t.index ? 'selected' : ''}><c:out value="${t.name}"/></option></c:forEach></select>
  Drives <input type="text" name="limit" size="4" value="<c:out value='${param.limit}'/>">
  <input type="submit" value="Show">
</form>
<c:url var="sortUrl" value="BexDriveUsageSummaryServlet"><c:param name="DeviceId" value="${param.DeviceId}"/><c:param name="cycle" value="${param.cycle}"/><c:param name="limit" value="${param.limit}"/></c:url>
<table border="1">
  <tr><th><a href="${sortUrl}&amp;sortField=drive">Drive</a></th><th><a href="${sortUrl}&amp;sortField=mediaServer">Media server</a></th><th><a href="${sortUrl}&amp;sortField=busyTime&amp;sortDirection=DESC">Busy (h)</a></th><th><a href="${sortUrl}&amp;sortField=downTime&amp;sortDirection=DESC">Down (h)</a></th><th><a href="${sortUrl}&amp;sortField=busyCount&amp;sortDirection=DESC">Busy intervals</a></th><th>Utilization (%)</th></tr>
  <c:forEach var="d" items="${bexDriveSummaries}">
  <tr>
    <td><c:out value="${d.drive}"/></td><td><c:out value="${d.mediaServer}"/></td>
    <td><fmt:formatNumber value="${d.busyTime / 3600000}" maxFractionDigits="1"/></td>
    <td><fmt:formatNumber value="${d.downTime / 3600000}" maxFractionDigits="1"/></td>
    <td>${d.busyCount}</td><td><fmt:formatNumber value="${d.utilization}" maxFractionDigits="1"/></td>
  </tr>
  </c:forEach>
</table>
</body>
</html>
