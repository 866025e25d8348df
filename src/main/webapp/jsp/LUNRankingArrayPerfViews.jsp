<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<p:captureFile capture="${captureFile == 'true'}" email="${email}">
<html>
<head><title>LUN ranking</title></head>
<body>
${tabMenu}
<h1><c:choose><c:when test="${not empty pageTitle}">${pageTitle}</c:when><c:otherwise>LUN ranking</c:otherwise></c:choose></h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<c:if test="${not empty titleBarDiagnoseErrorMsg}"><p><c:out value="${titleBarDiagnoseErrorMsg}"/></p></c:if>
<c:if test="${not empty titleBarDiagnoseNotCollectedMsg}"><p><c:out value="${titleBarDiagnoseNotCollectedMsg}"/></p></c:if>
${titleIcon}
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
</p:captureFile>
