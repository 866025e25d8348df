<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<html>
<head><title>Backup policies</title></head>
<body>
<h1>Backup policies</h1>
<p><a href="BackupPolicyAuditorManagementServlet?BpaConsoleState=1">Missed schedules</a> |
 <a href="BackupPolicyAuditorManagementServlet?BpaConsoleState=3&amp;BpaPolicyType=BpaPolicyTypeNbu">New NetBackup policy</a></p>
<table border="1">
  <tr><th>Policy</th><th>Server</th><th>Active</th><th>Clients</th><th>Schedules</th><th></th></tr>
  <c:forEach var="pol" items="${BpaPolicyList}">
  <tr>
    <td><a href="BackupPolicyAuditorManagementServlet?BpaConsoleState=7&amp;BpaPolicyId=${pol.id}"><c:out value="${pol.name}"/></a></td>
    <td><c:out value="${pol.device.hostName}"/></td>
    <td>${pol.active == 1 ? 'Yes' : 'No'}</td>
    <td>${fn:length(pol.clients)}</td>
    <td><c:forEach var="s" items="${pol.schedules}"><c:out value="${s.key}"/> </c:forEach></td>
    <td><a href="BackupPolicyAuditorManagementServlet?BpaConsoleState=11&amp;BpaPolicyType=BpaPolicyTypeNbu&amp;BpaPolicyId=${pol.id}" onclick="return confirm('Delete this policy?');">Delete</a></td>
  </tr>
  </c:forEach>
</table>
</body>
</html>
