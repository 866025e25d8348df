<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<p:captureFile capture="${param.captureFile == 'true'}" email="${email}">
<html>
<head><title>File analysis target</title></head>
<body>
<h1>${titleIcon} ${pageTitle}</h1>
<div><c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach></div>
${tabMenu}
<c:set var="m" value="${FileAnalysisTarget}"/>
<table>
  <tr><td>Resource</td><td><c:out value="${resourceName}"/></td></tr>
  <tr><td>Proxy</td><td><c:out value="${proxyName}"/></td></tr>
  <tr><td>Last scan</td><td><c:out value="${m.lastScanTime}"/></td></tr>
  <tr><td>Directories</td><td>${m.dirCount}</td></tr>
  <tr><td>Files</td><td>${m.totalFileCount}</td></tr>
  <tr><td>Size</td><td>${m.totalSize}</td></tr>
  <tr><td>Groups</td><td><c:forEach var="g" items="${groupNamesMap}"><c:out value="${g.value}"/> </c:forEach></td></tr>
</table>
<h2>File age</h2>
<table border="1">
  <tr><th>Days</th><th>Files accessed</th><th>Size accessed (MB)</th><th>Files modified</th><th>Size modified (MB)</th></tr>
  <c:forEach var="name" items="${displayName}" varStatus="st">
  <tr><td>${name}</td><td>${accessCount[st.index]}</td><td>${accessCat[st.index]}</td><td>${modCount[st.index]}</td><td>${modCat[st.index]}</td></tr>
  </c:forEach>
</table>
<h2>Last 30 days</h2>
<p:fileSystemHistory historyDetails="${m.historyDetails}" targetType="${targetType}"/>
<c:url var="q" value="FileAnalysisTarget.do"><c:param name="DeviceId" value="${DeviceId}"/><c:param name="targetName" value="${targetName}"/><c:param name="targetType" value="${targetType}"/></c:url>
<p><a href="${q}&amp;actionName=getTopTenFileTypes">Top file types</a> <a href="${q}&amp;actionName=getTopTenUsers">Top users</a>
  <a href="${q}&amp;actionName=getFileRulesDetails">File rules</a></p>
</body>
</html>
</p:captureFile>
