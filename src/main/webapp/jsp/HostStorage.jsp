<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Host storage</title></head>
<body>
${tabMenu}
<h1><c:choose><c:when test="${not empty pageTitle}">${pageTitle}</c:when><c:otherwise>Host storage</c:otherwise></c:choose></h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<c:if test="${not empty titleBarDiagnoseErrorMsg}"><p><c:out value="${titleBarDiagnoseErrorMsg}"/></p></c:if>
<c:if test="${not empty titleBarDiagnoseNotCollectedMsg}"><p><c:out value="${titleBarDiagnoseNotCollectedMsg}"/></p></c:if>
<h2><c:out value="${device.hostName}"/>: <c:out value="${param.state}"/></h2>
<table border="1">
<tr><th>Name</th><th>Total MB</th><th>Used MB</th></tr>
<c:forEach var="fs" items="${fileSystems}"><tr><td><c:out value="${param.state == 'Store' ? fs.seriesValue : fs.fileSystemId}"/></td><td>${fs.totalMb}</td><td>${fs.usedMb}</td></tr></c:forEach>
</table>
<c:url var="prevUrl" value="/HostStorageServlet"><c:param name="DeviceId" value="${param.DeviceId}"/><c:param name="state" value="${param.state}"/><c:param name="orderBy" value="${param.orderBy}"/><c:param name="orderDir" value="${param.orderDir}"/><c:param name="category" value="${param.category}"/><c:param name="pageNum" value="${empty param.pageNum || param.pageNum <= 1 ? 1 : param.pageNum - 1}"/></c:url>
<c:url var="nextUrl" value="/HostStorageServlet"><c:param name="DeviceId" value="${param.DeviceId}"/><c:param name="state" value="${param.state}"/><c:param name="orderBy" value="${param.orderBy}"/><c:param name="orderDir" value="${param.orderDir}"/><c:param name="category" value="${param.category}"/><c:param name="pageNum" value="${empty param.pageNum ? 2 : param.pageNum + 1}"/></c:url>
<p><a href="${prevUrl}">Previous</a> <c:if test="${not empty fileSystems}"><a href="${nextUrl}">Next</a></c:if></p>
</body>
</html>
