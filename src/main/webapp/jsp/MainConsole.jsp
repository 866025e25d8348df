<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<html>
<head><title>Main console</title></head>
<body>
${tabMenu}
<h1><c:choose><c:when test="${not empty pageTitle}">${pageTitle}</c:when><c:otherwise>Main console</c:otherwise></c:choose></h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<c:if test="${not empty titleBarDiagnoseErrorMsg}"><p><c:out value="${titleBarDiagnoseErrorMsg}"/></p></c:if>
<c:if test="${not empty titleBarDiagnoseNotCollectedMsg}"><p><c:out value="${titleBarDiagnoseNotCollectedMsg}"/></p></c:if>
<c:if test="${not empty titleBarErrorDeviceCount}"><p>${titleBarErrorDeviceCount} devices have collection problems. <a href="MainConsole.do?actionName=showConsole&amp;dismissMessage=true">Dismiss</a></p></c:if>
<c:set var="u" value="${mainConsoleCharts.usableStrg}"/>
<h2><c:out value="${u.title}"/></h2>
<table border="1"><tr><th></th><th>Used GB</th><th>Free GB</th></tr>
<c:forEach var="label" items="${u.labels}" varStatus="i"><tr><td><c:out value="${label}"/></td><td>${u.usedGb[i.index]}</td><td>${u.freeGb[i.index]}</td></tr></c:forEach></table>
<h2>Raw storage</h2><p>Allocated ${mainConsoleCharts.rawStrg.allocatedGb} GB, unallocated ${mainConsoleCharts.rawStrg.unallocatedGb} GB</p>
<c:set var="h" value="${mainConsoleCharts.serverVmHealth}"/>
<h2><c:out value="${h.title}"/></h2><p>Up ${h.up}, warning ${h.warning}, error ${h.error}</p>
<table><tr><td valign="top"><table border="1"><tr><th colspan="2">Storage %</th></tr>
<c:forEach var="a" items="${mainConsoleCharts.byStorage}"><tr><td><a href="ConsoleHostFrameServlet?DeviceId=${a.DeviceId}"><c:out value="${a.DeviceHostName}"/></a></td><td>${a.value}</td></tr></c:forEach></table></td><td valign="top"><table border="1"><tr><th colspan="2">CPU %</th></tr>
<c:forEach var="a" items="${mainConsoleCharts.byCpu}"><tr><td><a href="ConsoleHostFrameServlet?DeviceId=${a.DeviceId}"><c:out value="${a.DeviceHostName}"/></a></td><td>${a.value}</td></tr></c:forEach></table></td><td valign="top"><table border="1"><tr><th colspan="2">Memory %</th></tr>
<c:forEach var="a" items="${mainConsoleCharts.byMemory}"><tr><td><a href="ConsoleHostFrameServlet?DeviceId=${a.DeviceId}"><c:out value="${a.DeviceHostName}"/></a></td><td>${a.value}</td></tr></c:forEach></table></td></tr></table>
<c:if test="${isVirtualizationLicensed}">
<c:set var="u" value="${mainConsoleCharts.storageByType}"/>
<h2><c:out value="${u.title}"/></h2>
<table border="1"><tr><th></th><th>Used GB</th><th>Free GB</th></tr>
<c:forEach var="label" items="${u.labels}" varStatus="i"><tr><td><c:out value="${label}"/></td><td>${u.usedGb[i.index]}</td><td>${u.freeGb[i.index]}</td></tr></c:forEach></table>
<c:set var="h" value="${mainConsoleCharts.clusterHostHealth}"/>
<h2><c:out value="${h.title}"/></h2><p>Up ${h.up}, warning ${h.warning}, error ${h.error}</p>
<h2><c:out value="${mainConsoleCharts.dataUsageDistribution.title}"/></h2>
<table border="1"><c:forEach var="e" items="${mainConsoleCharts.dataUsageDistribution.usedGbByCategory}"><tr><td><c:out value="${e.key}"/></td><td>${e.value}</td></tr></c:forEach></table>
</c:if>
<h2>LUN performance</h2>
<table><tr>
<c:forEach var="l" items="avgTotalIOPerSec:averageTotalIOPerSecList,avgLatencyMs:avgLatencyMsList,avgReadIOPerSec:avgReadIOPerSecList,avgWriteIOPerSec:avgWriteIOPerSecList">
<c:set var="metric" value="${fn:substringBefore(l, ':')}"/><c:set var="listName" value="${fn:substringAfter(l, ':')}"/>
<td valign="top"><table border="1"><tr><th colspan="3">Top ten LUNs by ${metric}</th></tr>
<c:forEach var="v" items="${requestScope[listName]}"><tr><td><c:out value="${v.deviceName}"/></td><td><c:out value="${v.elementName}"/></td><td>${v.value}</td></tr></c:forEach>
</table></td>
</c:forEach>
</tr></table>
</body>
</html>
