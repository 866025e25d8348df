<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<p:captureFile capture="${captureFile == 'true'}" email="${email}">
<html>
<head><title>VM group console</title></head>
<body>
${tabMenu}
<h1>${pageTitle}</h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<h2>CPU distribution</h2>
<table border="1"><c:forEach var="s" items="${cpu.series}" varStatus="i"><tr><td><c:out value="${s}"/></td><td>${cpu.values[i.index]}</td></tr></c:forEach></table>
<h2>Memory distribution</h2>
<table border="1"><c:forEach var="s" items="${mem.series}" varStatus="i"><tr><td><c:out value="${s}"/></td><td>${mem.values[i.index]}</td></tr></c:forEach></table>
<h2>Storage distribution</h2>
<table border="1"><c:forEach var="s" items="${strg.series}" varStatus="i"><tr><td><c:out value="${s}"/></td><td>${strg.values[i.index]}</td></tr></c:forEach></table>
<h2>Guest OS</h2>
<table border="1"><c:forEach var="s" items="${os.series}" varStatus="i"><tr><td><c:out value="${s}"/></td><td>${os.values[i.index]}</td></tr></c:forEach></table>
<h2>Heat map (normal, warning, critical VMs)</h2>
<table border="1">
  <tr><td>CPU</td><c:forEach var="v" items="${cpuHeatMap}"><td>${v}</td></c:forEach></tr>
  <tr><td>Memory</td><c:forEach var="v" items="${memHeatMap}"><td>${v}</td></c:forEach></tr>
  <tr><td>Storage</td><c:forEach var="v" items="${strgHeatMap}"><td>${v}</td></c:forEach></tr>
</table>
<h2>Virtual machines, last 30 days</h2>
<p:vmwareTrendingChart chartObj="${vmTrend}" alt="Running and not running virtual machines"/>
<p><a href="VMGroup.do?actionName=loadGroupPanel&amp;GroupId=<c:out value="${groupId}"/>">Virtual machines (JSON)</a></p>
</body>
</html>
</p:captureFile>
