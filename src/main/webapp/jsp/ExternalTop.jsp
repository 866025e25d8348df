<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Monitor</title></head>
<body>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<a href="${ctx}/ExternalFrameServlet?state=monitor" target="main">Summary</a> |
<a href="${ctx}/ExternalEnterpriseMonitorServlet" target="main">Host Monitor</a> |
<a href="${ctx}/ExternalBUClientGroupServlet" target="main">Backup Clients</a> |
<a href="${ctx}/ExternalNetAppSummaryServlet" target="main">NetApp</a> |
<a href="${ctx}/ExternalStatusServlet" target="main">Backup Status</a>
</body>
</html>
