<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Xiotech monitor contacts</title></head>
<body>
<h1>Xiotech monitor contacts</h1>
<p><a href="XiotechMonitorServlet?state=site">Site</a> | <a href="XiotechMonitorServlet?state=listDevices">Devices</a> | <a href="XiotechMonitorServlet?state=listContacts">Contacts</a> | <a href="XiotechMonitorServlet?state=listDepartments">Departments</a></p>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<table border="1">
  <tr><th><a href="XiotechMonitorServlet?state=listContacts&amp;sortField=Name">Name</a></th><th><a href="XiotechMonitorServlet?state=listContacts&amp;sortField=Page">Pager</a></th>
    <th><a href="XiotechMonitorServlet?state=listContacts&amp;sortField=Phone">Phone</a></th><th><a href="XiotechMonitorServlet?state=listContacts&amp;sortField=Email">E-mail</a></th><th>Note</th><th>Heartbeat id</th></tr>
  <c:forEach var="ct" items="${contacts}">
  <tr><td><a href="XiotechMonitorServlet?state=editContact&amp;contactId=${ct.contactId}"><c:out value="${ct.name}"/></a></td><td><c:out value="${ct.page}"/></td>
    <td><c:out value="${ct.phone}"/></td><td><c:out value="${ct.email}"/></td><td><c:out value="${ct.note}"/></td><td>${ct.xiotechId}</td></tr>
  </c:forEach>
</table>
<p><a href="XiotechMonitorServlet?state=createContact">Add a contact</a></p>
</body>
</html>
