<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Storage array console</title></head>
<body>
${tabMenu}
<h1><c:choose><c:when test="${not empty pageTitle}">${pageTitle}</c:when><c:otherwise>Storage array console</c:otherwise></c:choose></h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<c:if test="${not empty titleBarDiagnoseErrorMsg}"><p><c:out value="${titleBarDiagnoseErrorMsg}"/></p></c:if>
<c:if test="${not empty titleBarDiagnoseNotCollectedMsg}"><p><c:out value="${titleBarDiagnoseNotCollectedMsg}"/></p></c:if>
${titleIcon}
<h2>Asset</h2>
<table border="1"><c:forEach var="e" items="${assetValues}"><tr><td><c:out value="${e.key}"/></td><td><c:out value="${e.value}"/></td></tr></c:forEach></table>
<h2>Total I/Os per second</h2>
<table border="1"><tr><th>Time</th><th>Value</th></tr>
<c:forEach var="v" items="${totalIosPerSec.values}" varStatus="i"><tr><td>${totalIosPerSec.times[i.index]}</td><td>${v}</td></tr></c:forEach>
</table><h2>MB per second</h2>
<table border="1"><tr><th>Time</th><th>Value</th></tr>
<c:forEach var="v" items="${kbPerSec.values}" varStatus="i"><tr><td>${kbPerSec.times[i.index]}</td><td>${v}</td></tr></c:forEach>
</table>
</body>
</html>
