<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Choose the clients of the policy</title></head>
<body>
<h1>Choose the clients of the policy</h1>
<ul>
  <c:forEach var="cl" items="${BpaPolicyAvailableClients}"><li><c:out value="${cl.name}"/></li></c:forEach>
</ul>
<c:if test="${empty BpaPolicyAvailableClients}"><p>No clients are available.</p></c:if>
<p><a href="BackupPolicyAuditorManagementServlet?BpaConsoleState=2&amp;BpaPolicyKey=<c:out value='${param.BpaPolicyKey}'/>">Back to the policies</a></p>
</body>
</html>
