<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Xiotech monitor department</title></head>
<body>
<h1>Xiotech monitor department</h1>
<p><a href="XiotechMonitorServlet?state=site">Site</a> | <a href="XiotechMonitorServlet?state=listDevices">Devices</a> | <a href="XiotechMonitorServlet?state=listContacts">Contacts</a> | <a href="XiotechMonitorServlet?state=listDepartments">Departments</a></p>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<form action="XiotechMonitorServlet" method="post">
  <input type="hidden" name="state" value="saveDepartment">
  <input type="hidden" name="departmentId" value="${empty department ? 0 : department.departmentId}">
  <input type="hidden" name="xiotechId" value="${empty department ? 0 : department.xiotechId}">
  <table>
    <tr><td>Name</td><td><input type="text" name="name" value="<c:out value='${department.name}'/>"></td></tr>
    <tr><td>Contact</td><td><select name="contact"><option value="-1">None</option>
      <c:forEach var="ct" items="${contacts}"><option value="${ct.contactId}"<c:if test="${ct.contactId == department.contactId}"> selected</c:if>><c:out value="${ct.name}"/></option></c:forEach></select></td></tr>
    <tr><td>Mode</td><td><input type="text" name="mode" value="${empty department ? 0 : department.mode}"></td></tr>
  </table>
  <input type="submit" value="Save">
</form>
</body>
</html>
