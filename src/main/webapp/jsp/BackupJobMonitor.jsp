<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<jsp:useBean id="when" class="java.util.Date"/>
<html>
<head><title>Backup job monitor</title></head>
<body>
<h1>Backup job monitor</h1>
<form action="BackupJobMonitorServlet" method="get">
  <input type="hidden" name="server" value="<c:out value='${param.server}'/>">
  Status <select name="status">
    <c:forEach var="s" items="Active,Queued,Done,Successful,Partial,Failed,All"><option ${param.status == s ? 'selected' : ''}>${s}</option></c:forEach>
  </select>
  Jobs of <select name="time">
    <option value="Today">the backup window</option><option value="86400000">the last 24 hours</option><option value="604800000">the last 7 days</option>
  </select>
  <input type="submit" value="Show">
</form>
<table border="1">
  <tr><th><a href="BackupJobMonitorServlet?sortField=DeviceHostName&amp;status=${param.status}">Server</a></th><th><a href="BackupJobMonitorServlet?sortField=groupName&amp;status=${param.status}">Policy</a></th><th>Jobs</th><th>Active</th><th>Failed</th><th>KB</th><th>First start</th></tr>
  <c:forEach var="s" items="${sessions}">
  <c:set target="${when}" property="time" value="${s.startTime}"/>
  <tr>
    <td><a href="ConsoleBackupServerServlet?DeviceId=${s.DeviceId}"><c:out value="${s.DeviceHostName}"/></a></td>
    <td><c:url var="jobsUrl" value="BackupMonitorServlet"><c:param name="type" value="client"/><c:param name="DeviceId" value="${s.DeviceId}"/><c:param name="groupName" value="${s.groupName}"/></c:url><a href="${jobsUrl}"><c:out value="${s.groupName}"/></a></td>
    <td>${s.jobs}</td><td>${s.active}</td>
    <td><c:url var="errUrl" value="BackupExceptionsServlet"><c:param name="DeviceId" value="${s.DeviceId}"/><c:param name="group" value="${s.groupName}"/><c:param name="startTime" value="${backupStartLong}"/><c:param name="endTime" value="${backupStartLong + 86400000}"/><c:param name="numErrors" value="50"/></c:url><a href="${errUrl}">${s.failed}</a></td>
    <td>${s.kilobytes}</td><td><fmt:formatDate value="${when}" type="both"/></td>
  </tr>
  </c:forEach>
</table>
</body>
</html>
