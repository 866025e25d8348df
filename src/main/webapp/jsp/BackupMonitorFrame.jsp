<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Backup monitor</title></head>
<body>
<c:url var="monitorUrl" value="BackupMonitorServlet">
  <c:param name="type" value="${param.type}"/>
  <c:param name="DeviceId" value="${param.DeviceId}"/>
  <c:param name="groupName" value="${param.groupName}"/>
  <c:param name="sortField" value="${param.sortField}"/>
  <c:param name="sortDirection" value="${param.sortDirection}"/>
</c:url>
<iframe name="monitor" src="${monitorUrl}" width="100%" height="600"></iframe>
<iframe name="hidden" src="BackupMonitorHiddenServlet" width="0" height="0" frameborder="0"></iframe>
</body>
</html>
