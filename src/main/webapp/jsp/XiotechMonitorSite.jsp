<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Xiotech monitor site</title></head>
<body>
<h1>Xiotech monitor site</h1>
<p><a href="XiotechMonitorServlet?state=site">Site</a> | <a href="XiotechMonitorServlet?state=listDevices">Devices</a> | <a href="XiotechMonitorServlet?state=listContacts">Contacts</a> | <a href="XiotechMonitorServlet?state=listDepartments">Departments</a></p>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<form action="XiotechMonitorServlet" method="post">
  <input type="hidden" name="state" value="saveSite">
  <table>
    <tr><td>Site id at the heartbeat server</td><td>${site.xiotechId}</td></tr>
    <tr><td>Name</td><td><input type="text" name="name" value="<c:out value='${site.name}'/>"></td></tr>
    <tr><td>Heartbeat server address</td><td><input type="text" name="ipOne" value="<c:out value='${site.ipOne}'/>"></td></tr>
    <tr><td>Second address</td><td><input type="text" name="ipTwo" value="<c:out value='${site.ipTwo}'/>"></td></tr>
    <tr><td>Third address</td><td><input type="text" name="ipThree" value="<c:out value='${site.ipThree}'/>"></td></tr>
    <tr><td>Contact</td><td><select name="contact"><option value="-1">None</option>
      <c:forEach var="ct" items="${contacts}"><option value="${ct.contactId}"<c:if test="${ct.contactId == site.contactId}"> selected</c:if>><c:out value="${ct.name}"/></option></c:forEach></select></td></tr>
  </table>
  <input type="submit" value="Save">
</form>
</body>
</html>
