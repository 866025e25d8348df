<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Backup job monitor</title></head>
<body>
<c:url var="monitorUrl" value="BackupJobMonitorServlet">
  <c:param name="server" value="${param.server}"/>
  <c:param name="sortField" value="${param.sortField}"/>
  <c:param name="sortDirection" value="${param.sortDirection}"/>
</c:url>
<iframe name="monitor" src="${monitorUrl}" width="100%" height="600"></iframe>
<iframe name="hidden" src="BackupJobMonitorHiddenServlet" width="0" height="0" frameborder="0"></iframe>
</body>
</html>
