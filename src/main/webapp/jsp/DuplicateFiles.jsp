<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<p:captureFile capture="${param.captureFile == 'true'}" email="${email}">
<html>
<head><title>Duplicate Files</title></head>
<body>
<h1>${titleIcon} ${pageTitle}</h1>
<div><c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach></div>
${tabMenu}
<c:choose>
<c:when test="${empty fileName}">
<h1>Duplicate Files</h1>
<table>
  <tr><th>File</th><th>Copies</th><th>Size (bytes)</th></tr>
  <c:forEach var="s" items="${summaries}">
  <tr><td><a href="DuplicateFilesServlet?fileName=<c:out value="${s.fileName}"/>&amp;deviceId=<c:out value="${param.DeviceId}"/>&amp;os=<c:out value="${param.os}"/>&amp;category=<c:out value="${param.category}"/>"><c:out value="${s.fileName}"/></a></td>
    <td>${s.dupCount}</td><td>${s.dupSizeMB}</td></tr>
  </c:forEach>
  <c:if test="${empty summaries}"><tr><td colspan="3">No duplicate files found</td></tr></c:if>
</table>
</c:when>
<c:otherwise>
<h1>Copies of <c:out value="${fileName}"/></h1>
<table>
  <tr><th>Host</th><th>File system</th><th>Directory</th><th>Location</th><th>Size (bytes)</th></tr>
  <c:forEach var="s" items="${summaries}">
  <tr><td><c:out value="${s.hostName}"/></td><td><c:out value="${s.fileSystem}"/></td><td><c:out value="${s.TLDir}"/></td><td><c:out value="${s.link}"/></td><td>${s.sizeMB}</td></tr>
  </c:forEach>
</table>
<a href="DuplicateFilesServlet?deviceId=<c:out value="${param.DeviceId}"/>&amp;os=<c:out value="${param.os}"/>&amp;category=<c:out value="${param.category}"/>">All duplicate files</a>
</c:otherwise>
</c:choose>
</body>
</html>
</p:captureFile>
