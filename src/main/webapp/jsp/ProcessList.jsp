<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Processes</title></head>
<body>
<table border="1"><tr><th>OS</th><th>Process</th><th>Description</th><th></th></tr>
<c:forEach var="pr" items="${allProcess}">
<tr><td><c:out value="${pr.os}"/></td><td><c:out value="${pr.processName}"/></td><td><c:out value="${pr.description}"/></td>
<td><a href="ProcessListServlet?processState=editProcess&amp;processId=${pr.processId}">Edit</a> <a href="ProcessListServlet?processState=deleteProcess&amp;processId=${pr.processId}">Delete</a></td></tr>
</c:forEach>
</table>
<p><a href="ProcessListServlet?processState=createProcess">New process</a></p>
</body>
</html>
