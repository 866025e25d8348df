<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<jsp:useBean id="when" class="java.util.Date"/>
<html>
<head><title>Monitor summary</title></head>
<body>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:if test="${lastTime > 0}"><c:set target="${when}" property="time" value="${lastTime}"/><p>Last refreshed <fmt:formatDate value="${when}" type="both"/></p></c:if>
<h2><a href="${ctx}/ExternalBUClientGroupServlet">Backup clients</a></h2>
<c:choose>
<c:when test="${empty clients}"><p>No backup server is monitored.</p></c:when>
<c:otherwise>
<table border="1"><tr><th>Clients</th><th>Successful</th><th>Failed</th><th>Running</th><th>Not run</th></tr>
<tr><td>${clients.numClients}</td><td>${clients.numSuccessful}</td><td>${clients.numFailed}</td><td>${clients.numRunning}</td><td>${clients.numNotRun}</td></tr>
</table>
</c:otherwise>
</c:choose>
<h2><a href="${ctx}/ExternalNetAppSummaryServlet">NetApp file systems</a></h2>
<table border="1"><tr><th>Normal</th><th>Warning</th><th>Critical</th></tr>
<tr><td>${netAppFSStatus[0]}</td><td>${netAppFSStatus[1]}</td><td>${netAppFSStatus[2]}</td></tr>
</table>
<p><a href="${ctx}/ExternalEnterpriseMonitorServlet">Host Monitor</a></p>
</body>
</html>
