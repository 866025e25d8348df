<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Xiotech monitor device</title></head>
<body>
<h1>Xiotech monitor device</h1>
<p><a href="XiotechMonitorServlet?state=site">Site</a> | <a href="XiotechMonitorServlet?state=listDevices">Devices</a> | <a href="XiotechMonitorServlet?state=listContacts">Contacts</a> | <a href="XiotechMonitorServlet?state=listDepartments">Departments</a></p>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<form action="XiotechMonitorServlet" method="post">
  <input type="hidden" name="state" value="saveDevice">
  <input type="hidden" name="DeviceId" value="${empty device ? 0 : device.deviceId}">
  <input type="hidden" name="xiotechId" value="${empty device ? 0 : device.xiotechId}">
  <table>
    <tr><td>Name</td><td><input type="text" name="name" value="<c:out value='${device.name}'/>"></td></tr>
    <tr><td>IP address</td><td><input type="text" name="ipAddress" value="<c:out value='${device.ipAddress}'/>"></td></tr>
    <tr><td>Type</td><td><input type="text" name="type" value="<c:out value='${device.type}'/>"></td></tr>
    <tr><td>Host</td><td><select name="availableHosts"><option value="0">None</option>
      <c:forEach var="h" items="${availableHosts}"><option value="${h.deviceId}"<c:if test="${h.deviceId == device.hostDeviceId}"> selected</c:if>><c:out value="${h.hostName}"/></option></c:forEach></select></td></tr>
    <tr><td>Department</td><td><select name="department"><option value="-1">None</option>
      <c:forEach var="d" items="${departments}"><option value="${d.departmentId}"<c:if test="${d.departmentId == device.departmentId}"> selected</c:if>><c:out value="${d.name}"/></option></c:forEach></select></td></tr>
    <tr><td>Contact</td><td><select name="contact"><option value="-1">None</option>
      <c:forEach var="ct" items="${contacts}"><option value="${ct.contactId}"<c:if test="${ct.contactId == device.contactId}"> selected</c:if>><c:out value="${ct.name}"/></option></c:forEach></select></td></tr>
    <tr><td>Mode</td><td><select name="mode">
      <c:forEach var="m" items="${modeIntervals}"><option value="${m.Mode}"<c:if test="${m.Mode == device.mode}"> selected</c:if>><c:out value="${m.Name}"/></option></c:forEach></select></td></tr>
  </table>
  <input type="submit" value="Save">
</form>
</body>
</html>
