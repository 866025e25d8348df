<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>NetApp summary</title></head>
<body>
<h2>NetApp filers</h2>
<table border="1"><tr><th>Name</th><th>IP address</th><th>OS</th><th>Description</th></tr>
<c:forEach var="d" items="${devices}">
<tr><td><c:out value="${d.hostName}"/></td><td><c:out value="${d.deviceIPAdress}"/></td><td><c:out value="${d.os}"/></td><td><c:out value="${d.description}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
