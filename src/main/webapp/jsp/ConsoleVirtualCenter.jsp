<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<html>
<head><title>Virtual Center console</title>
<style type="text/css">#statusPaneldiv { visibility: visible !important; position: static !important; }</style>
</head>
<body>
${tabMenu}
<h1><c:choose><c:when test="${not empty pageTitle}">${pageTitle}</c:when><c:otherwise>Virtual Center console</c:otherwise></c:choose></h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<c:if test="${not empty titleBarDiagnoseErrorMsg}"><p><c:out value="${titleBarDiagnoseErrorMsg}"/></p></c:if>
<c:if test="${not empty titleBarDiagnoseNotCollectedMsg}"><p><c:out value="${titleBarDiagnoseNotCollectedMsg}"/></p></c:if>
<h2>Summary</h2>
<table border="1"><c:forEach var="e" items="${allFAReps}"><c:if test="${e.key != 'individulStatus'}"><tr><td><c:out value="${e.key}"/></td><td><c:out value="${e.value}"/></td></tr></c:if></c:forEach></table>
${divBuffer2}
<form action="VCConsoleServlet" method="get">
  <input type="hidden" name="DeviceId" value="<c:out value="${param.DeviceId}"/>"/>
  <input type="hidden" name="os" value="VMware VC"/>
  Top ten by <select name="cpuORram"><option>CPU</option><option ${param.cpuORram == 'RAM' ? 'selected' : ''}>RAM</option></select>
  and by <select name="dsORvmdk"><option>DS</option><option ${param.dsORvmdk == 'VMDK' ? 'selected' : ''}>VMDK</option></select>
  <input type="submit" value="Show"/>
</form>
<table><tr><td valign="top">
<table border="1"><tr><th colspan="2">Top ten <c:out value="${empty param.cpuORram ? 'CPU' : param.cpuORram}"/></th></tr>
<c:forEach var="t" items="${top10CPU}"><tr><td><c:out value="${t.series}"/></td><td>${t.value}</td></tr></c:forEach></table>
</td><td valign="top">
<table border="1"><tr><th colspan="2">Top ten <c:out value="${empty param.dsORvmdk ? 'DS' : param.dsORvmdk}"/></th></tr>
<c:forEach var="t" items="${top10DataStore}"><tr><td><c:out value="${t.series}"/></td><td>${t.value}</td></tr></c:forEach></table>
</td></tr></table>
<p:thinProvisioning deviceId="${param.DeviceId}" filter="VMware VC"/>
</body>
</html>
