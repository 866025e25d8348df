<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Status</title></head>
<body>
<c:if test="${not empty licenseInfo}">
<h2>Licenses</h2>
<table border="1"><tr><th>Module</th><th>Expires</th><th>Evaluation</th><th>Expired</th></tr>
<c:forEach var="kind" items="${licenseInfo}"><c:forEach var="lic" items="${kind.value}">
<tr><td><c:out value="${lic.displayName}"/></td><td><c:out value="${lic.expirationDate}"/></td><td>${lic.evaluation}</td><td>${lic.expired}</td></tr>
</c:forEach></c:forEach>
</table>
<c:if test="${!dismissEvalMsg || !dismissExpiredMsg || maintWarning}"><p><a href="EnterpriseStatusServlet?state=dismiss">Dismiss license messages</a></p></c:if>
</c:if>
<p><a href="EnterpriseMonitorServlet?state=frame">Host Monitor</a> | <a href="ServerMonitor.do?actionName=main">Server Monitor</a> | <a href="ConsoleMainServlet">My console</a></p>
</body>
</html>
