<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<html>
<head><title>Cisco switch console</title></head>
<body>
${tabMenu}
<h1><c:choose><c:when test="${not empty pageTitle}">${pageTitle}</c:when><c:otherwise>Cisco switch console</c:otherwise></c:choose></h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<c:if test="${not empty titleBarDiagnoseErrorMsg}"><p><c:out value="${titleBarDiagnoseErrorMsg}"/></p></c:if>
<c:if test="${not empty titleBarDiagnoseNotCollectedMsg}"><p><c:out value="${titleBarDiagnoseNotCollectedMsg}"/></p></c:if>
<h2>Status</h2>
<table border="1"><c:forEach var="e" items="${infoTemplate}"><tr><td><c:out value="${e.key}"/></td><td><c:out value="${e.value}"/></td></tr></c:forEach></table>
<h2>Connectivity units</h2>
<table border="1"><c:forEach var="row" items="${cus}"><tr><c:forEach var="e" items="${row}"><td><c:out value="${e.key}"/>: <c:out value="${e.value}"/></td></c:forEach></tr></c:forEach></table>
<h2>VSANs</h2>
<table border="1"><c:forEach var="row" items="${vSans}"><tr><c:forEach var="e" items="${row}"><td><c:out value="${e.key}"/>: <c:out value="${e.value}"/></td></c:forEach><td><p:vsanPerfChart deviceId="${device.deviceId}" vsanId="${row.vsanId}"/></td></tr></c:forEach></table>
</body>
</html>
