<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<html>
<head><title>Host Monitor</title></head>
<body>
${tabMenu}
<h1><c:choose><c:when test="${not empty pageTitle}">${pageTitle}</c:when><c:otherwise>Host Monitor</c:otherwise></c:choose></h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<c:if test="${not empty titleBarDiagnoseErrorMsg}"><p><c:out value="${titleBarDiagnoseErrorMsg}"/></p></c:if>
<c:if test="${not empty titleBarDiagnoseNotCollectedMsg}"><p><c:out value="${titleBarDiagnoseNotCollectedMsg}"/></p></c:if>
<form action="EnterpriseMonitorServlet" method="get">
  Group <select name="GroupId"><option value="All">All</option><c:forEach var="g" items="${groups}"><c:set var="gid">${g.groupId}</c:set><option value="${gid}" ${gid == param.GroupId ? 'selected' : ''}><c:out value="${g.groupName}"/></option></c:forEach></select>
  Show <select name="condition">
    <option value="All">All</option>
    <option value="allProblems" ${param.condition == 'allProblems' ? 'selected' : ''}>Errors and warnings</option>
    <option value="allErrors" ${param.condition == 'allErrors' ? 'selected' : ''}>Errors</option>
    <option value="allWarnings" ${param.condition == 'allWarnings' ? 'selected' : ''}>Warnings</option>
    <option value="allNormal" ${param.condition == 'allNormal' ? 'selected' : ''}>Normal</option>
  </select>
  Sort <select name="sortField"><c:forEach var="f" items="hostName,os,cpu,disk,mem,du,agt,Time,upTime"><option ${f == param.sortField ? 'selected' : ''}>${f}</option></c:forEach></select>
  <select name="sortDirection"><option>ASC</option><option ${param.sortDirection == 'DESC' ? 'selected' : ''}>DESC</option></select>
  <input type="submit" value="Show"/>
</form>
<c:set var="red" value="0"/><c:set var="orange" value="0"/><c:set var="green" value="0"/>
<c:forEach var="t" items="${templates}">
  <c:choose>
    <c:when test="${t.numErrors > 0}"><c:set var="red" value="${red + 1}"/></c:when>
    <c:when test="${t.numWarnings > 0}"><c:set var="orange" value="${orange + 1}"/></c:when>
    <c:otherwise><c:set var="green" value="${green + 1}"/></c:otherwise>
  </c:choose>
</c:forEach>
<p:hostBarChart redNum="${red}" orangeNum="${orange}" greenNum="${green}"/>
<table border="1"><tr><th>Host</th><th>OS</th><th>CPU</th><th>Disk</th><th>Memory</th><th>Disk usage</th><th>Agent</th><th>Last collected</th></tr>
<c:forEach var="t" items="${templates}">
<c:set var="show" value="${param.condition == 'allProblems' ? (t.numErrors > 0 || t.numWarnings > 0) : param.condition == 'allErrors' ? t.numErrors > 0 : param.condition == 'allWarnings' ? t.numWarnings > 0 : param.condition == 'allNormal' ? (t.numErrors == 0 && t.numWarnings == 0) : true}"/>
<c:if test="${show}">
<tr><td><a href="ConsoleHostFrameServlet?DeviceId=${t.deviceId}"><c:out value="${t.hostName}"/></a></td><td><c:out value="${t.os}"/></td><td>${t.cpuStatus}</td><td>${t.diskStatus}</td><td>${t.memStatus}</td><td>${t.duStatus}</td><td>${t.agtStatus}</td><td>${t.lastCollectTime}</td></tr>
</c:if>
</c:forEach>
</table>
</body>
</html>
