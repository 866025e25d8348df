<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<html>
<head><title>DNS console</title></head>
<body>
${tabMenu}
<h1><c:choose><c:when test="${not empty pageTitle}">${pageTitle}</c:when><c:otherwise>DNS console</c:otherwise></c:choose></h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<c:if test="${not empty titleBarDiagnoseErrorMsg}"><p><c:out value="${titleBarDiagnoseErrorMsg}"/></p></c:if>
<c:if test="${not empty titleBarDiagnoseNotCollectedMsg}"><p><c:out value="${titleBarDiagnoseNotCollectedMsg}"/></p></c:if>
<h2><c:out value="${device.hostName}"/> (<c:out value="${device.deviceIPAdress}"/>)</h2>
<c:if test="${not empty monitorTemp}">
<p>Last check: name server ${monitorTemp.nsSuccessful ? 'up' : 'down'}, ping ${monitorTemp.pingSuccessful ? 'up' : 'down'}, port ${monitorTemp.portScanSuccessful ? 'open' : 'closed'}, response ${monitorTemp.responseTime} ms</p>
</c:if>
<form action="ConsoleDNSServlet" method="get">
  <input type="hidden" name="DeviceId" value="${device.deviceId}"/>
  <select name="timePeriodIndex"><c:forEach var="tp" items="${timePeriods}"><option value="${tp.index}" ${tp.index == param.timePeriodIndex ? 'selected' : ''}><c:out value="${tp.name}"/></option></c:forEach></select>
  <input type="submit" value="Show"/>
</form>
<p>Selected period: ${summaryTemp.checks} checks, ${summaryTemp.failures} failures, uptime ${summaryTemp.upTimePercent} %, average response ${summaryTemp.avgResponseTime} ms</p>
<p:dnsUptimeBarChart title="${device.hostName}" devices="${devices}" timeRangeIndex="${param.timePeriodIndex == '41' ? 2 : 0}"/>
<h2>Overall</h2>
<table border="1"><tr><th>Period</th><th>Checks</th><th>Failures</th><th>Uptime %</th><th>Avg response ms</th></tr>
<c:forEach var="s" items="${overallSummaries}"><tr><td><c:out value="${s.periodName}"/></td><td>${s.checks}</td><td>${s.failures}</td><td>${s.upTimePercent}</td><td>${s.avgResponseTime}</td></tr></c:forEach>
</table>
<h2>Outages</h2>
<table border="1"><tr><th>Time</th><th>Name server</th><th>Ping</th><th>Port</th></tr>
<c:forEach var="o" items="${outages}"><tr><td>${o.time}</td><td>${o.nsSuccessful}</td><td>${o.pingSuccessful}</td><td>${o.portScanSuccessful}</td></tr></c:forEach>
</table>
</body>
</html>
