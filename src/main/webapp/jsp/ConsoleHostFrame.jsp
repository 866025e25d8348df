<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Host console</title></head>
<body>
${tabMenu}
<h1><c:choose><c:when test="${not empty pageTitle}">${pageTitle}</c:when><c:otherwise>Host console</c:otherwise></c:choose></h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<c:if test="${not empty titleBarDiagnoseErrorMsg}"><p><c:out value="${titleBarDiagnoseErrorMsg}"/></p></c:if>
<c:if test="${not empty titleBarDiagnoseNotCollectedMsg}"><p><c:out value="${titleBarDiagnoseNotCollectedMsg}"/></p></c:if>
<c:url var="consoleUrl" value="/ConsoleServlet">
  <c:param name="DeviceId" value="${param.DeviceId}"/>
  <c:param name="frameFlag" value="true"/>
  <c:param name="eventLimit" value="${param.eventLimit}"/>
  <c:if test="${not empty param.target}"><c:param name="target" value="${param.target}"/></c:if>
  <c:if test="${not empty param.type}"><c:param name="type" value="${param.type}"/></c:if>
</c:url>
<iframe name="console" src="${consoleUrl}" width="100%" height="90%"></iframe>
</body>
</html>
