<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Server Monitor</title></head>
<body>
${tabMenu}
<h1><c:choose><c:when test="${not empty pageTitle}">${pageTitle}</c:when><c:otherwise>Server Monitor</c:otherwise></c:choose></h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<c:if test="${not empty titleBarDiagnoseErrorMsg}"><p><c:out value="${titleBarDiagnoseErrorMsg}"/></p></c:if>
<c:if test="${not empty titleBarDiagnoseNotCollectedMsg}"><p><c:out value="${titleBarDiagnoseNotCollectedMsg}"/></p></c:if>
<c:if test="${not empty device}"><h2><c:out value="${device.hostName}"/></h2></c:if>
<form action="ServerMonitor.do" method="get">
  <input type="hidden" name="actionName" value="getEvents"/>
  <input type="hidden" name="onlyPhysicalServers" value="${onlyPhysicalServers}"/>
  Group <select name="groupId"><option value="All">All</option><c:forEach var="g" items="${groups}"><option value="${g.groupId}"><c:out value="${g.groupName}"/></option></c:forEach></select>
  Severity <select name="severity"><option value="All">All</option><option value="allProblems">Errors and warnings</option><option value="allErrors">Errors</option><option value="allWarnings">Warnings</option><option value="allNormal">Normal</option><option value="allUnknown">Unknown</option></select>
  Type <select name="deviceType"><option value="-1">All</option><option value="0">Servers</option><option value="1">Virtual machines</option></select>
  Sort <select name="sort"><c:forEach var="f" items="hostName,os,cpuStatus,diskStatus,memStatus,netStatus,duStatus,buStatus,statusCode,strLastCollectTime,strUpTime"><option>${f}</option></c:forEach></select>
  <select name="dir"><option>ASC</option><option>DESC</option></select>
  <input type="submit" value="Show servers (JSON)"/>
</form>
</body>
</html>
