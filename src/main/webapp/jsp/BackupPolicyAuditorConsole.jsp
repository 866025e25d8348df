<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<jsp:useBean id="when" class="java.util.Date"/>
<html>
<head><title>Backup policy auditor</title></head>
<body>
<h1>Backup policy auditor: missed schedules</h1>
<p><a href="BackupPolicyAuditorManagementServlet?BpaConsoleState=2">Policies</a></p>
<form action="BackupPolicyAuditorManagementServlet" method="get">
  <input type="hidden" name="BpaConsoleState" value="1">
  <input type="hidden" name="BpaSelectedCycle" value="Custom">
  From (month 0-11 / day / year) <input type="text" name="startMonth" size="2"> / <input type="text" name="startDay" size="2"> / <input type="text" name="startYear" size="4">
  to <input type="text" name="endMonth" size="2"> / <input type="text" name="endDay" size="2"> / <input type="text" name="endYear" size="4">
  <input type="submit" value="Show">
</form>
<c:set target="${when}" property="time" value="${param.startTime}"/>
<p><c:out value="${param.BpaSelectedCycle}"/>: from <fmt:formatDate value="${when}" type="both"/>
<c:set target="${when}" property="time" value="${param.endTime}"/> to <fmt:formatDate value="${when}" type="both"/></p>
<table border="1">
  <tr><th>Client</th><th>Policy</th><th>Schedule</th><th>Window opened</th><th>Window closed</th></tr>
  <c:forEach var="m" items="${BpaMissedSchedules}">
  <tr>
    <td><c:out value="${m.client.name}"/></td>
    <td><a href="BackupPolicyAuditorManagementServlet?BpaConsoleState=7&amp;BpaPolicyId=${m.policy.id}"><c:out value="${m.policy.name}"/></a></td>
    <td><c:out value="${m.schedule.name}"/></td>
    <c:set target="${when}" property="time" value="${m.windowOpen}"/><td><fmt:formatDate value="${when}" type="both"/></td>
    <c:set target="${when}" property="time" value="${m.windowClose}"/><td><fmt:formatDate value="${when}" type="both"/></td>
  </tr>
  </c:forEach>
</table>
</body>
</html>
