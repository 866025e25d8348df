<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Xiotech monitor departments</title></head>
<body>
<h1>Xiotech monitor departments</h1>
<p><a href="XiotechMonitorServlet?state=site">Site</a> | <a href="XiotechMonitorServlet?state=listDevices">Devices</a> | <a href="XiotechMonitorServlet?state=listContacts">Contacts</a> | <a href="XiotechMonitorServlet?state=listDepartments">Departments</a></p>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<table border="1">
  <tr><th><a href="XiotechMonitorServlet?state=listDepartments&amp;sortField=Name">Name</a></th><th>Contact</th><th><a href="XiotechMonitorServlet?state=listDepartments&amp;sortField=Mode">Mode</a></th><th>Heartbeat id</th></tr>
  <c:forEach var="d" items="${departments}">
  <tr><td><a href="XiotechMonitorServlet?state=editDepartment&amp;departmentId=${d.departmentId}"><c:out value="${d.name}"/></a></td>
    <td><c:forEach var="ct" items="${contacts}"><c:if test="${ct.contactId == d.contactId}"><c:out value="${ct.name}"/></c:if></c:forEach></td>
    <td>${d.mode}</td><td>${d.xiotechId}</td></tr>
  </c:forEach>
</table>
<p><a href="XiotechMonitorServlet?state=createDepartment">Add a department</a></p>
</body>
</html>
