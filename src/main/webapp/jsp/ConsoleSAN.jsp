<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<html>
<head><title>SAN group console</title><script type="text/javascript" src="${pageContext.request.contextPath}/js/popups.js"></script></head>
<body>
${tabMenu}
<h1><c:choose><c:when test="${not empty pageTitle}">${pageTitle}</c:when><c:otherwise>SAN group console</c:otherwise></c:choose></h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<c:if test="${not empty titleBarDiagnoseErrorMsg}"><p><c:out value="${titleBarDiagnoseErrorMsg}"/></p></c:if>
<c:if test="${not empty titleBarDiagnoseNotCollectedMsg}"><p><c:out value="${titleBarDiagnoseNotCollectedMsg}"/></p></c:if>
<h2><c:out value="${groupName}"/></h2>
<h2>Usage forecast</h2>
<p:consoleForecastTable devices="${devices}"/>
${divBuffer}
<h2>SAN ports</h2>
<table border="1"><c:forEach var="row" items="${sanPortList}"><tr><c:forEach var="e" items="${row}"><td><c:out value="${e.key}"/>: <c:out value="${e.value}"/></td></c:forEach></tr></c:forEach></table>
</body>
</html>
