<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Xiotech monitor contact</title></head>
<body>
<h1>Xiotech monitor contact</h1>
<p><a href="XiotechMonitorServlet?state=site">Site</a> | <a href="XiotechMonitorServlet?state=listDevices">Devices</a> | <a href="XiotechMonitorServlet?state=listContacts">Contacts</a> | <a href="XiotechMonitorServlet?state=listDepartments">Departments</a></p>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<form action="XiotechMonitorServlet" method="post">
  <input type="hidden" name="state" value="saveContact">
  <input type="hidden" name="contactId" value="${empty contact ? 0 : contact.contactId}">
  <input type="hidden" name="xiotechId" value="${empty contact ? 0 : contact.xiotechId}">
  <table>
    <tr><td>Name</td><td><input type="text" name="name" value="<c:out value='${contact.name}'/>"></td></tr>
    <tr><td>Pager</td><td><input type="text" name="page" value="<c:out value='${contact.page}'/>"></td></tr>
    <tr><td>Phone</td><td><input type="text" name="phone" value="<c:out value='${contact.phone}'/>"></td></tr>
    <tr><td>E-mail</td><td><input type="text" name="email" value="<c:out value='${contact.email}'/>"></td></tr>
    <tr><td>Note</td><td><input type="text" name="note" value="<c:out value='${contact.note}'/>"></td></tr>
  </table>
  <input type="submit" value="Save">
</form>
</body>
</html>
