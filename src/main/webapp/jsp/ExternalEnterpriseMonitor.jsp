<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<jsp:useBean id="when" class="java.util.Date"/>
<html>
<head><title>Host Monitor</title></head>
<body>
<h1>Host Monitor</h1>
<form action="ExternalEnterpriseMonitorServlet" method="get">
  <input type="hidden" name="GroupId" value="<c:out value='${param.GroupId}'/>">
  Show <select name="condition">
    <option value="All">All</option>
    <option value="allProblems" ${condition == 'allProblems' ? 'selected' : ''}>Errors and warnings</option>
    <option value="allErrors" ${condition == 'allErrors' ? 'selected' : ''}>Errors</option>
    <option value="allWarnings" ${condition == 'allWarnings' ? 'selected' : ''}>Warnings</option>
    <option value="allNormal" ${condition == 'allNormal' ? 'selected' : ''}>Normal</option>
  </select>
  Sort <select name="sortField"><c:forEach var="f" items="hostName,os,cpu,disk,mem,net,du,cfg,bu,agt,Time,upTime"><option ${f == param.sortField ? 'selected' : ''}>${f}</option></c:forEach></select>
  <select name="sortDirection"><option>ASC</option><option ${param.sortDirection == 'DESC' ? 'selected' : ''}>DESC</option></select>
  <input type="submit" value="Show">
</form>
<p>${param.showRealTime == 'true' ? 'Real time status' : 'Status of the last collection'}</p>
<table border="1"><tr><th>Host</th><th>OS</th><th>CPU</th><th>Disk</th><th>Memory</th><th>Network</th><th>Disk usage</th><th>Config</th><th>Backup</th><th>Agent</th><th>Last collected</th></tr>
<c:forEach var="t" items="${templates}">
<c:set var="show" value="${condition == 'allProblems' ? (t.numErrors > 0 || t.numWarnings > 0) : condition == 'allErrors' ? t.numErrors > 0 : condition == 'allWarnings' ? t.numWarnings > 0 : condition == 'allNormal' ? (t.numErrors == 0 && t.numWarnings == 0) : true}"/>
<c:if test="${show}">
<c:set target="${when}" property="time" value="${t.lastCollectTime}"/>
<tr><td><c:out value="${t.hostName}"/></td><td><c:out value="${t.os}"/></td><td>${t.cpuStatus}</td><td>${t.diskStatus}</td><td>${t.memStatus}</td><td>${t.netStatus}</td><td>${t.duStatus}</td><td>${t.cfgStatus}</td><td>${t.buStatus}</td><td>${t.agtStatus}</td><td><c:if test="${t.lastCollectTime > 0}"><fmt:formatDate value="${when}" type="both"/></c:if></td></tr>
</c:if>
</c:forEach>
</table>
</body>
</html>
