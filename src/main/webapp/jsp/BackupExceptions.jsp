<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<jsp:useBean id="when" class="java.util.Date"/>
<html>
<head><title>Backup exceptions</title></head>
<body>
<h1>Backup exceptions</h1>
<table border="1">
  <tr><th>Job</th><th>Client</th><th>Policy</th><th>Schedule</th><th>Type</th><th>Status code</th><th>Message</th><th>Started</th></tr>
  <c:forEach var="e" items="${exceptions}">
  <c:set target="${when}" property="time" value="${e.startTime}"/>
  <tr>
    <td><c:out value="${e.jobId}"/></td>
    <td><c:out value="${e.client}"/></td>
    <td><c:out value="${e.groupName}"/></td>
    <td><c:out value="${e.scheduleName}"/></td>
    <td><c:out value="${e.backupType}"/></td>
    <td><a href="NbuErrorMessageServlet?exitCode=${e.exitCode}">${e.exitCode}</a></td>
    <td><c:out value="${e.message}"/></td>
    <td><fmt:formatDate value="${when}" type="both"/></td>
  </tr>
  </c:forEach>
</table>
</body>
</html>
