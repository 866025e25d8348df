<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Xiotech monitor devices</title></head>
<body>
<h1>Xiotech monitor devices</h1>
<p><a href="XiotechMonitorServlet?state=site">Site</a> | <a href="XiotechMonitorServlet?state=listDevices">Devices</a> | <a href="XiotechMonitorServlet?state=listContacts">Contacts</a> | <a href="XiotechMonitorServlet?state=listDepartments">Departments</a></p>
<form action="XiotechMonitorServlet" method="get">
  <input type="hidden" name="state" value="listDevices">
  Department: <select name="departmentId"><option value="-1">All</option>
  <c:forEach var="d" items="${departments}"><option value="${d.departmentId}"<c:if test="${param.departmentId == d.departmentId}"> selected</c:if>><c:out value="${d.name}"/></option></c:forEach></select>
  Sort by: <select name="sortField"><option value="Name">Name</option><option value="IpAddress">IP address</option><option value="Type">Type</option><option value="Mode">Mode</option></select>
  <select name="sortDirection"><option value="ASC">Ascending</option><option value="DESC">Descending</option></select>
  <input type="submit" value="Show">
</form>
<table border="1">
  <tr><th>Name</th><th>IP address</th><th>Type</th><th>Department</th><th>Contact</th><th>Mode</th><th>Heartbeat id</th></tr>
  <c:forEach var="dev" items="${devices}">
  <tr><td><a href="XiotechMonitorServlet?state=editDevice&amp;DeviceId=${dev.deviceId}"><c:out value="${dev.name}"/></a></td>
    <td><c:out value="${dev.ipAddress}"/></td><td><c:out value="${dev.type}"/></td>
    <td><c:forEach var="d" items="${departments}"><c:if test="${d.departmentId == dev.departmentId}"><c:out value="${d.name}"/></c:if></c:forEach></td>
    <td><c:forEach var="ct" items="${contacts}"><c:if test="${ct.contactId == dev.contactId}"><c:out value="${ct.name}"/></c:if></c:forEach></td>
    <td><c:forEach var="m" items="${modeIntervals}"><c:if test="${m.Mode == dev.mode}"><c:out value="${m.Name}"/></c:if></c:forEach></td>
    <td>${dev.xiotechId}</td></tr>
  </c:forEach>
</table>
<p><a href="XiotechMonitorServlet?state=createDevice">Add a device</a></p>
</body>
</html>
