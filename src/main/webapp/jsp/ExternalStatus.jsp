<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Backup status</title></head>
<body>
<h2>Backup clients</h2>
<c:choose>
<c:when test="${empty clients}"><p>No backup server is monitored.</p></c:when>
<c:otherwise>
<table border="1"><tr><th>Clients</th><th>Successful</th><th>Failed</th><th>Running</th><th>Not run</th></tr>
<tr><td>${clients.numClients}</td><td>${clients.numSuccessful}</td><td>${clients.numFailed}</td><td>${clients.numRunning}</td><td>${clients.numNotRun}</td></tr>
</table>
</c:otherwise>
</c:choose>
</body>
</html>
