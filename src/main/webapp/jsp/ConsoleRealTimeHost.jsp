<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<html>
<head><title>Real time console</title><script type="text/javascript" src="${pageContext.request.contextPath}/js/popups.js"></script></head>
<body>
${tabMenu}
<h1><c:choose><c:when test="${not empty pageTitle}">${pageTitle}</c:when><c:otherwise>Real time console</c:otherwise></c:choose></h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<c:if test="${not empty titleBarDiagnoseErrorMsg}"><p><c:out value="${titleBarDiagnoseErrorMsg}"/></p></c:if>
<c:if test="${not empty titleBarDiagnoseNotCollectedMsg}"><p><c:out value="${titleBarDiagnoseNotCollectedMsg}"/></p></c:if>
${titleIcon}
<h2>Asset information</h2>
<p:assetInfo deviceId="${param.DeviceId}"/>
<h2>Events</h2>
<p:consoleEventsTable deviceId="${param.DeviceId}" limit="${empty param.eventLimit ? 50 : param.eventLimit}" showLimitSelect="true" showClearEventsLink="true"/>
${divBuffer2}
</body>
</html>
