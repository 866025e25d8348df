<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.ArrayList,java.util.List,com.melnoto.domain.enterpriseReports.EnterpriseBUSummaryMetaData" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="p" uri="/WEB-INF/profiler.tld" %>
<%
	request.setAttribute("buChart", EnterpriseBUSummaryMetaData.getBUSummaryForChart(new ArrayList((List) request.getAttribute("devices")),
			Long.parseLong(request.getParameter("startTime")), Long.parseLong(request.getParameter("endTime")), (String) request.getAttribute("view")));
%>
<html>
<head><title>Backup summary</title></head>
<body>
<h1>Backup summary: <c:out value="${view}"/>, <c:out value="${param.timeChoice}"/></h1>
<div><c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach></div>
<p>View:
<c:forEach var="v" items="${views}"><c:url var="viewUrl" value="EnterpriseBackupSummaryServlet"><c:param name="view" value="${v}"/><c:param name="startTime" value="${param.startTime}"/><c:param name="endTime" value="${param.endTime}"/><c:param name="timeChoice" value="${param.timeChoice}"/></c:url><a href="${viewUrl}"><c:out value="${v}"/></a> </c:forEach></p>
<p>Period:
<c:forEach var="t" items="${times}"><c:set var="tp" value="${fn:split(t, '-')}"/><c:url var="timeUrl" value="EnterpriseBackupSummaryServlet"><c:param name="view" value="${view}"/><c:param name="serverId" value="${serverId}"/><c:param name="os" value="${param.os}"/><c:param name="groupId" value="${param.groupId}"/><c:param name="clientGroupId" value="${param.clientGroupId}"/><c:param name="startTime" value="${tp[1]}"/><c:param name="endTime" value="${tp[2]}"/><c:param name="timeChoice" value="${tp[0]}"/></c:url><a href="${timeUrl}"><c:out value="${tp[0]}"/></a> </c:forEach></p>
<p><p:enterpriseBackupChart template="${buChart}" startTime="${param.startTime}" endTime="${param.endTime}" state="amount"/></p>
<p><p:enterpriseBackupChart template="${buChart}" startTime="${param.startTime}" endTime="${param.endTime}" state="throughput"/></p>
<p><p:enterpriseBackupChart template="${buChart}" startTime="${param.startTime}" endTime="${param.endTime}" state="successRatio"/></p>
<c:url var="sortUrl" value="EnterpriseBackupSummaryServlet"><c:param name="view" value="${view}"/><c:param name="serverId" value="${serverId}"/><c:param name="os" value="${param.os}"/><c:param name="groupId" value="${param.groupId}"/><c:param name="startTime" value="${param.startTime}"/><c:param name="endTime" value="${param.endTime}"/><c:param name="timeChoice" value="${param.timeChoice}"/></c:url>
<table border="1">
  <tr>
    <c:forEach var="f" items="Name,Amount,Throughput,SuccessfulClients,FailedClients,MissedClients,InactiveClients,SuccessRatio">
    <th><a href="${sortUrl}&amp;sortField=${f}&amp;sortDirection=${param.sortField == f && param.sortDirection == 'ASC' ? 'DESC' : 'ASC'}">${f}</a></th>
    </c:forEach>
  </tr>
  <c:forEach var="s" items="${summaries}">
  <c:choose>
    <c:when test="${view == 'Server Types'}"><c:url var="rowUrl" value="EnterpriseBackupSummaryServlet"><c:param name="view" value="Servers"/><c:param name="os" value="${s.name}"/></c:url></c:when>
    <c:when test="${view == 'Server Groups'}"><c:url var="rowUrl" value="EnterpriseBackupSummaryServlet"><c:param name="view" value="Servers"/><c:param name="groupId" value="${s.deviceId}"/></c:url></c:when>
    <c:when test="${view == 'Servers'}"><c:url var="rowUrl" value="EnterpriseBackupSummaryServlet"><c:param name="view" value="Clients"/><c:param name="serverId" value="${s.deviceId}"/></c:url></c:when>
    <c:when test="${view == 'Clients' || view == 'Clients By Group'}"><c:url var="rowUrl" value="ConsoleBackupClientServlet"><c:param name="DeviceId" value="${s.deviceId}"/></c:url></c:when>
    <c:otherwise><c:url var="rowUrl" value="EnterpriseBackupSummaryServlet"><c:param name="view" value="Clients By Group"/><c:param name="serverId" value="${s.deviceId}"/><c:param name="getSubs" value="true"/></c:url></c:otherwise>
  </c:choose>
  <tr>
    <td><a href="${rowUrl}&amp;startTime=${param.startTime}&amp;endTime=${param.endTime}"><c:out value="${s.name}"/></a></td>
    <td><fmt:formatNumber value="${s.backedUpAmount}" maxFractionDigits="2"/></td><td><fmt:formatNumber value="${s.throughput}" maxFractionDigits="2"/></td>
    <td>${s.successfulClients}</td><td>${s.failedClients}</td><td>${s.missedClients}</td><td>${s.inActiveClients}</td>
    <td><fmt:formatNumber value="${s.successPercentage}" maxFractionDigits="1"/></td>
  </tr>
  </c:forEach>
</table>
</body>
</html>
