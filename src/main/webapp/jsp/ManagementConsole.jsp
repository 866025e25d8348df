<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<html>
<head><title>Management reports</title></head>
<body>
${tabMenu}
<h1><c:choose><c:when test="${not empty pageTitle}">${pageTitle}</c:when><c:otherwise>Management reports</c:otherwise></c:choose></h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<c:if test="${not empty titleBarDiagnoseErrorMsg}"><p><c:out value="${titleBarDiagnoseErrorMsg}"/></p></c:if>
<c:if test="${not empty titleBarDiagnoseNotCollectedMsg}"><p><c:out value="${titleBarDiagnoseNotCollectedMsg}"/></p></c:if>
<p><a href="ManagementConsoleServlet?mrep=-1">Storage by OS</a> | <a href="ManagementConsoleServlet?mrep=-2">Groups by OS</a> | <a href="ManagementConsoleServlet?mrep=-3">Storage groups</a> | <a href="ManagementConsoleServlet?mrep=-6">Share groups</a> | <a href="ManagementConsoleServlet?mrep=-7">File analysis</a> | <a href="ManagementConsoleServlet?mrep=-8">Virtual machines</a> | <a href="ManagementConsoleServlet?mrep=-10">Daily backups</a></p>
<c:choose>
<c:when test="${mrep == '-1'}">
<table border="1"><tr><th>OS</th><th>Hosts</th><th>Total MB</th><th>Local MB</th><th>SAN MB</th></tr>
<c:forEach var="o" items="${osCount}"><tr><td><c:out value="${o.os}"/></td><td>${o.hostCount}</td><td>${o.totalMb}</td><td>${o.localMb}</td><td>${o.sanMb}</td></tr></c:forEach>
</table>
</c:when>
<c:when test="${mrep == '-2'}">
<table border="1"><tr><th>Group</th><c:forEach var="os" items="${osTitles}"><th><c:out value="${os}"/></th></c:forEach><th>Total</th></tr>
<c:forEach var="row" items="${groupVsOsTotals}" varStatus="g"><tr><td><c:out value="${groups[g.index].groupName}"/></td><c:forEach var="v" items="${row}"><td><c:out value="${v}"/></td></c:forEach></tr></c:forEach>
</table>
</c:when>
<c:when test="${mrep == '-3' || mrep == '-6'}">
<table border="1"><tr><th>Group</th><th>Total MB</th><th>Used MB</th><th>Growth MB/day</th><th>Charge back</th></tr>
<c:forEach var="g" items="${storageGroupSummaries}"><tr><td><c:out value="${g.groupName}"/></td><td>${g.groupTotalMB}</td><td>${g.groupUsedMB}</td><td>${g.growthRateMBPerDay}</td><td><c:out value="${g.chargeBack}"/></td></tr></c:forEach>
</table>
<p:storageGroupPieChart groups="${storageGroupSummaries}" type="${mrep == '-3' ? 'Volumes' : 'Shares'}"/>
<p:storageGroupUsage groups="${storageGroupSummaries}"/>
</c:when>
<c:when test="${mrep == '-7' || mrep == '-8'}">
<c:set var="fa" value="${requestScope[mrep]}"/>
<p>Total: ${fa.totalCount} (${fa.totalMB} MB)</p>
<table border="1"><tr><th></th><th>Count</th><th>Size</th></tr>
<c:forEach var="name" items="${fa.displayName}" varStatus="i"><tr><td><c:out value="${name}"/></td><td>${fa.countLevel[i.index]}</td><td>${fa.sizeLevel[i.index]}</td></tr></c:forEach>
</table>
<c:if test="${not empty faPie}"><jsp:useBean id="now" class="java.util.Date"/><p:simplePieChart yData="${faPie}" colors="${faPieColors}" fileName="host_file_age_${now.time}" alt="Files by age" title="Files by age"/></c:if>
<c:if test="${not empty VMSummary_AccessTime}">
<h2>By last access time</h2>
<table border="1"><c:forEach var="name" items="${VMSummary_AccessTime.displayName}" varStatus="i"><tr><td><c:out value="${name}"/></td><td>${VMSummary_AccessTime.countLevel[i.index]}</td></tr></c:forEach></table>
</c:if>
</c:when>
</c:choose>
</body>
</html>
