<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Report Repositories</title></head>
<body>
<h1>Report Repositories</h1>
<table>
  <tr><th>Name</th><th>Address</th><th>CIFS share</th><th>NFS export</th><th>Path</th><th></th></tr>
  <c:forEach var="r" items="${allFAReps}">
  <tr><td><c:out value="${r.displayName}"/></td><td><c:out value="${r.ipAddress}"/></td><td><c:out value="${r.shareName}"/></td>
    <td><c:out value="${r.exportName}"/></td><td><c:out value="${r.path}"/></td>
    <td><a href="FARepServlet?state=editFARep&amp;farepId=${r.id}">Edit</a> <a href="FARepServlet?state=deleteFARep&amp;farepId=${r.id}">Delete</a></td></tr>
  </c:forEach>
</table>
<a href="FARepServlet?state=addFARep">New repository</a>
</body>
</html>
