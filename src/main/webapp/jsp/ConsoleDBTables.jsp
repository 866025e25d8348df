<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Database tables</title></head>
<body>
${tabMenu}
<h1><c:choose><c:when test="${not empty pageTitle}">${pageTitle}</c:when><c:otherwise>Database tables</c:otherwise></c:choose></h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<c:if test="${not empty titleBarDiagnoseErrorMsg}"><p><c:out value="${titleBarDiagnoseErrorMsg}"/></p></c:if>
<c:if test="${not empty titleBarDiagnoseNotCollectedMsg}"><p><c:out value="${titleBarDiagnoseNotCollectedMsg}"/></p></c:if>
<h2><c:out value="${device.hostName}"/>: <c:out value="${param.dbName}"/></h2>
<table border="1"><tr><th>Table</th><th>Rows</th><th>Reserved</th><th>Data</th><th>Index size</th><th>Unused</th></tr>
<c:forEach var="t" items="${tables}">
<tr><td><c:out value="${t.tableName}"/></td><td>${t.rows}</td><td>${t.reserved}</td><td>${t.data}</td><td>${t.indexSize}</td><td>${t.unused}</td></tr>
</c:forEach>
</table>
</body>
</html>
