<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<jsp:useBean id="when" class="java.util.Date"/>
<html>
<head><title>Backup monitor</title></head>
<body>
<h1>Backup monitor</h1>
<form action="BackupMonitorServlet" method="get">
  <input type="hidden" name="DeviceId" value="<c:out value='${param.DeviceId}'/>">
  <input type="hidden" name="groupName" value="<c:out value='${param.groupName}'/>">
  View <select name="type">
    <c:forEach var="t" items="server,group,client"><option value="${t}" ${param.type == t ? 'selected' : ''}>${t}</option></c:forEach>
  </select>
  Status <select name="status">
    <c:forEach var="s" items="All,Queued,Active,Done,Successful,Partial,Failed"><option ${param.status == s ? 'selected' : ''}>${s}</option></c:forEach>
  </select>
  Jobs of the last <select name="time">
    <option value="3600000">hour</option><option value="86400000" selected>24 hours</option><option value="604800000">7 days</option><option value="Today">backup window</option>
  </select>
  <input type="submit" value="Show">
</form>
<h2>Backup servers</h2>
<table border="1">
  <tr><th>Server</th><th>Activity</th></tr>
  <c:forEach var="d" items="${devices}">
  <tr><td><a href="ConsoleBackupServerServlet?DeviceId=${d.deviceId}"><c:out value="${d.hostName}"/></a></td><td>${buStatusMap[d.deviceId]}</td></tr>
  </c:forEach>
</table>
<c:url var="sortUrl" value="BackupMonitorServlet">
  <c:param name="type" value="${param.type}"/><c:param name="DeviceId" value="${param.DeviceId}"/><c:param name="groupName" value="${param.groupName}"/>
  <c:if test="${not empty param.status}"><c:param name="status" value="${param.status}"/></c:if><c:if test="${not empty param.time}"><c:param name="time" value="${param.time}"/></c:if>
</c:url>
<h2>Jobs</h2>
<c:choose>
<c:when test="${param.type == 'group'}">
<table border="1">
  <tr><th><a href="${sortUrl}&amp;sortField=DeviceHostName">Server</a></th><th><a href="${sortUrl}&amp;sortField=groupName">Policy</a></th><th>Jobs</th><th>Active</th><th>Failed</th><th>KB</th><th>First start</th></tr>
  <c:forEach var="s" items="${sessions}">
  <c:set target="${when}" property="time" value="${s.startTime}"/>
  <tr>
    <td><c:out value="${s.DeviceHostName}"/></td>
    <td><c:url var="groupUrl" value="BackupMonitorServlet"><c:param name="type" value="client"/><c:param name="DeviceId" value="${s.DeviceId}"/><c:param name="groupName" value="${s.groupName}"/></c:url><a href="${groupUrl}"><c:out value="${s.groupName}"/></a></td>
    <td>${s.jobs}</td><td>${s.active}</td><td>${s.failed}</td><td>${s.kilobytes}</td><td><fmt:formatDate value="${when}" type="both"/></td>
  </tr>
  </c:forEach>
</table>
</c:when>
<c:when test="${param.type == 'client'}">
<table border="1">
  <tr><th><a href="${sortUrl}&amp;sortField=client">Client</a></th><th><a href="${sortUrl}&amp;sortField=DeviceHostName">Server</a></th><th>Job</th><th>Policy</th><th>Schedule</th><th>Type</th><th><a href="${sortUrl}&amp;sortField=status">Status</a></th><th>Status code</th><th>KB</th><th>Files</th><th><a href="${sortUrl}&amp;sortField=startTime">Started</a></th></tr>
  <c:forEach var="s" items="${sessions}">
  <c:set target="${when}" property="time" value="${s.startTime}"/>
  <tr>
    <td><c:out value="${s.client}"/></td><td><c:out value="${s.DeviceHostName}"/></td><td><c:out value="${s.jobId}"/></td>
    <td><c:out value="${s.groupName}"/></td><td><c:out value="${s.scheduleName}"/></td><td><c:out value="${s.backupType}"/></td><td>${s.status}</td>
    <td><a href="NbuErrorMessageServlet?exitCode=${s.exitCode}" title="<c:out value='${s.message}'/>">${s.exitCode}</a></td>
    <td>${s.kilobytes}</td><td>${s.files}</td><td><fmt:formatDate value="${when}" type="both"/></td>
  </tr>
  </c:forEach>
</table>
</c:when>
<c:otherwise>
<table border="1">
  <tr><th><a href="${sortUrl}&amp;sortField=DeviceHostName">Server</a></th><th><a href="${sortUrl}&amp;sortField=queued">Queued</a></th><th><a href="${sortUrl}&amp;sortField=active">Active</a></th><th><a href="${sortUrl}&amp;sortField=done">Done</a></th><th><a href="${sortUrl}&amp;sortField=failed">Failed</a></th><th><a href="${sortUrl}&amp;sortField=kilobytes">KB</a></th></tr>
  <c:forEach var="s" items="${sessions}">
  <tr>
    <td><a href="BackupMonitorServlet?type=group&amp;DeviceId=${s.DeviceId}"><c:out value="${s.DeviceHostName}"/></a></td>
    <td>${s.queued}</td><td>${s.active}</td><td>${s.done}</td>
    <td><a href="BackupExceptionsServlet?DeviceId=${s.DeviceId}&amp;startTime=${backupStartLong}&amp;endTime=${backupStartLong + 86400000}&amp;numErrors=50">${s.failed}</a></td>
    <td>${s.kilobytes}</td>
  </tr>
  </c:forEach>
</table>
</c:otherwise>
</c:choose>
</body>
</html>
