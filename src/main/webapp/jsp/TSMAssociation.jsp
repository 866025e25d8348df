<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>TSM node associations</title></head>
<body>
<h1>TSM node associations</h1>
<table border="1">
  <tr><th>Database node</th><th>File system node</th><th></th></tr>
  <c:forEach var="a" items="${TSMAssociationMap}">
  <tr>
    <td><c:out value="${a.key}"/></td><td><c:out value="${a.value}"/></td>
    <td><c:url var="deleteUrl" value="BackupAssociationServlet"><c:param name="state" value="delete"/><c:param name="DeviceId" value="${param.DeviceId}"/><c:param name="valDB" value="${a.value}|${a.key}"/></c:url><a href="${deleteUrl}">Delete</a></td>
  </tr>
  </c:forEach>
</table>
<form action="BackupAssociationServlet" method="post">
  <input type="hidden" name="state" value="add">
  <input type="hidden" name="DeviceId" value="<c:out value='${param.DeviceId}'/>">
  Database node <select name="valDB"><c:forEach var="n" items="${TSMNodes}"><c:if test="${n.nodeType == 'DB'}"><option><c:out value="${n.nodeName}"/></option></c:if></c:forEach></select>
  belongs to file system node <select name="valFS"><c:forEach var="n" items="${TSMNodes}"><c:if test="${n.nodeType == 'FS'}"><option><c:out value="${n.nodeName}"/></option></c:if></c:forEach></select>
  <input type="submit" value="Associate">
</form>
</body>
</html>
