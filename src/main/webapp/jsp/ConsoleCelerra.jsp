<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<html>
<head><title>Celerra console</title></head>
<body>
${tabMenu}
<h1><c:choose><c:when test="${not empty pageTitle}">${pageTitle}</c:when><c:otherwise>Celerra console</c:otherwise></c:choose></h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<c:if test="${not empty titleBarDiagnoseErrorMsg}"><p><c:out value="${titleBarDiagnoseErrorMsg}"/></p></c:if>
<c:if test="${not empty titleBarDiagnoseNotCollectedMsg}"><p><c:out value="${titleBarDiagnoseNotCollectedMsg}"/></p></c:if>
<h2>Data movers</h2>
<table border="1"><tr><th>Name</th><th>Used %</th><th>Total MB</th></tr>
<c:forEach var="d" items="${consoleDataMovers}"><tr><td><c:out value="${d.hostName}"/></td><td><p:composedBarGraph value="${d.percentUsed}" title="${d.percentUsed} %" height="9" width="130"/></td><td>${d.totalMb}</td></tr></c:forEach></table>
<h2>Virtual data movers</h2>
<table border="1"><tr><th>Name</th><th>Used %</th><th>Total MB</th></tr>
<c:forEach var="d" items="${consoleVirtualDataMovers}"><tr><td><c:out value="${d.hostName}"/></td><td><p:composedBarGraph value="${d.percentUsed}" title="${d.percentUsed} %" height="9" width="130"/></td><td>${d.totalMb}</td></tr></c:forEach></table>
</body>
</html>
