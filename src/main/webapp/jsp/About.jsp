<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>About</title></head>
<body>
<h1>${productName}<c:out value="${buildNumber}"/></h1>
<c:if test="${not empty errMessage}"><p class="error"><c:out value="${errMessage}"/></p></c:if>
<table border="1">
  <tr><td>Database schema version</td><td><c:out value="${dbVersion}"/></td></tr>
  <tr><td>Database server version</td><td><c:out value="${dbServerVersion}"/></td></tr>
  <tr><td>Vendor</td><td><c:out value="${vendor}"/></td></tr>
</table>
<h2>Patch history</h2>
<table border="1">
  <tr><th>Version</th><th>Applied (ms)</th></tr>
  <c:forEach var="patch" items="${patchHistoryInfoList}"><tr><td><c:out value="${patch.key}"/></td><td>${patch.value}</td></tr></c:forEach>
</table>
</body>
</html>
