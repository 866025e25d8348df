<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Database servers</title></head>
<body>
${tabMenu}
<h1><c:choose><c:when test="${not empty pageTitle}">${pageTitle}</c:when><c:otherwise>Database servers</c:otherwise></c:choose></h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<c:if test="${not empty titleBarDiagnoseErrorMsg}"><p><c:out value="${titleBarDiagnoseErrorMsg}"/></p></c:if>
<c:if test="${not empty titleBarDiagnoseNotCollectedMsg}"><p><c:out value="${titleBarDiagnoseNotCollectedMsg}"/></p></c:if>
<table border="1"><tr><th>Server</th><th>Databases</th><th>Size MB</th><th>Used MB</th><th>Not used MB</th></tr>
<c:forEach var="s" items="${serverDbs}">
<tr><td><a href="ConsoleDBServlet?state=host&amp;DeviceId=${s.deviceId}"><c:out value="${s.hostName}"/></a></td><td>${s.numberOfDatabases}</td><td>${s.sizeMb}</td><td>${s.usedMb}</td><td>${s.notUsedMb}</td></tr>
</c:forEach>
</table>
</body>
</html>
