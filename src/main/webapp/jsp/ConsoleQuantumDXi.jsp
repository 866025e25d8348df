<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>DXi console</title></head>
<body>
${tabMenu}
<h1><c:choose><c:when test="${not empty pageTitle}">${pageTitle}</c:when><c:otherwise>DXi console</c:otherwise></c:choose></h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<c:if test="${not empty titleBarDiagnoseErrorMsg}"><p><c:out value="${titleBarDiagnoseErrorMsg}"/></p></c:if>
<c:if test="${not empty titleBarDiagnoseNotCollectedMsg}"><p><c:out value="${titleBarDiagnoseNotCollectedMsg}"/></p></c:if>
<h2>Used capacity (GB)</h2>
<table border="1"><tr><th>Time</th><th>Value</th></tr>
<c:forEach var="v" items="${usedCapacityInGB.values}" varStatus="i"><tr><td>${usedCapacityInGB.times[i.index]}</td><td>${v}</td></tr></c:forEach>
</table><h2>Deduplication (%)</h2>
<table border="1"><tr><th>Time</th><th>Value</th></tr>
<c:forEach var="v" items="${dedupPercent.values}" varStatus="i"><tr><td>${dedupPercent.times[i.index]}</td><td>${v}</td></tr></c:forEach>
</table><h2>Replication sent (MB)</h2>
<table border="1"><tr><th>Time</th><th>Value</th></tr>
<c:forEach var="v" items="${totalMBSent.values}" varStatus="i"><tr><td>${totalMBSent.times[i.index]}</td><td>${v}</td></tr></c:forEach>
</table><h2>Average MB sent per second</h2>
<table border="1"><tr><th>Time</th><th>Value</th></tr>
<c:forEach var="v" items="${averageMBSentPerSecond.values}" varStatus="i"><tr><td>${averageMBSentPerSecond.times[i.index]}</td><td>${v}</td></tr></c:forEach>
</table>
</body>
</html>
