<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>ESX group console</title></head>
<body>
${tabMenu}
<h1><c:choose><c:when test="${not empty pageTitle}">${pageTitle}</c:when><c:otherwise>ESX group console</c:otherwise></c:choose></h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<c:if test="${not empty titleBarDiagnoseErrorMsg}"><p><c:out value="${titleBarDiagnoseErrorMsg}"/></p></c:if>
<c:if test="${not empty titleBarDiagnoseNotCollectedMsg}"><p><c:out value="${titleBarDiagnoseNotCollectedMsg}"/></p></c:if>
<h2><c:out value="${groupName}"/></h2>
<table border="1"><c:forEach var="e" items="${allFAReps}"><c:if test="${e.key != 'individulStatus'}"><tr><td><c:out value="${e.key}"/></td><td><c:out value="${e.value}"/></td></tr></c:if></c:forEach></table>
<form action="ConsoleServlet" method="get">
  <input type="hidden" name="GroupId" value="<c:out value="${param.GroupId}"/>"/>
  <input type="hidden" name="osRole" value="osRoleGeneralVmwareESXGroups"/>
  Top ten by <select name="cpuORram"><option>CPU</option><option ${param.cpuORram == 'RAM' ? 'selected' : ''}>RAM</option></select>
  and by <select name="dsORvmdk"><option>DS</option><option ${param.dsORvmdk == 'VMDK' ? 'selected' : ''}>VMDK</option></select>
  <input type="submit" value="Show"/>
</form>
<table border="1"><c:forEach var="t" items="${top10CPU}"><tr><td><c:out value="${t.series}"/></td><td>${t.value}</td></tr></c:forEach></table>
<table border="1"><c:forEach var="t" items="${top10DataStore}"><tr><td><c:out value="${t.series}"/></td><td>${t.value}</td></tr></c:forEach></table>
<h2>Hosts</h2>
<table border="1"><c:forEach var="d" items="${devices}"><tr><td><a href="ConsoleHostFrameServlet?DeviceId=${d.deviceId}"><c:out value="${d.hostName}"/></a></td></tr></c:forEach></table>
</body>
</html>
