<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Backup policy <c:out value="${BpaPolicy.name}"/></title></head>
<body>
<h1>Backup policy <c:out value="${BpaPolicy.name}"/></h1>
<c:if test="${param.BpaPolicyNotSaved == 'true'}"><p>The policy is not saved yet.</p></c:if>
<form action="BackupPolicyAuditorManagementServlet" method="post">
  <input type="hidden" name="BpaPolicyType" value="BpaPolicyTypeNbu">
  <input type="hidden" name="BpaPolicyKey" value="<c:out value='${param.BpaPolicyKey}'/>">
  <table border="1">
    <tr><td>Name</td><td><input type="text" name="BpaPolicyName" value="<c:out value='${BpaPolicy.name}'/>"></td></tr>
    <tr><td>Server</td><td><select name="BpaPolicyServer">
      <c:forEach var="d" items="${BpaPolicyAvailableServers}"><option value="${d.deviceId}" ${d.deviceId == BpaPolicy.device.deviceId ? 'selected' : ''}><c:out value="${d.hostName}"/></option></c:forEach>
    </select></td></tr>
    <tr><td>Active</td><td><select name="BpaPolicyActive"><option value="1">Yes</option><option value="0" ${BpaPolicy.active == 0 ? 'selected' : ''}>No</option></select></td></tr>
    <tr><td>Clients</td><td><select name="BpaPolicySelectedClients" multiple size="8">
      <c:forEach var="cl" items="${BpaPolicy.clients}"><option value="${cl.id}_<c:out value='${cl.name}'/>" selected><c:out value="${cl.name}"/></option></c:forEach>
      <c:forEach var="cl" items="${BpaPolicyAvailableClients}"><option value="${cl.id}_<c:out value='${cl.name}'/>"><c:out value="${cl.name}"/></option></c:forEach>
    </select></td></tr>
    <tr><td>Schedules</td><td>
      <c:forEach var="s" items="${BpaPolicy.schedules}"><label><input type="radio" name="BpaScheduleName" value="<c:out value='${s.key}'/>"> <c:out value="${s.key}"/></label><br></c:forEach>
      <button type="submit" name="BpaConsoleState" value="8">Edit the schedule</button>
      <button type="submit" name="BpaConsoleState" value="10">Remove the schedule</button>
      <button type="submit" name="BpaConsoleState" value="5">Add a schedule</button>
    </td></tr>
  </table>
  <button type="submit" name="BpaConsoleState" value="6">Save the policy</button>
</form>
<p><a href="BackupPolicyAuditorManagementServlet?BpaConsoleState=2&amp;BpaPolicyKey=<c:out value='${param.BpaPolicyKey}'/>">Back to the policies</a></p>
</body>
</html>
