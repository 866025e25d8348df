<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Policy hosts</title></head>
<body>
<h1>Hosts of policy <c:out value="${policy.policyName}"/></h1>
<form method="post" action="PolicyServlet">
  <input type="hidden" name="state" value="saveHosts"/>
  <input type="hidden" name="policyId" value="${policy.policyId}"/>
  <c:forEach var="d" items="${selectedHosts}"><input type="hidden" name="availableHosts" value="${d.deviceId}"/><label><input type="checkbox" name="selectedHosts" value="${d.deviceId}" checked="checked"/> <c:out value="${d.hostName}"/></label><br/></c:forEach>
  <c:forEach var="d" items="${availableHosts}"><label><input type="checkbox" name="selectedHosts" value="${d.deviceId}"/> <c:out value="${d.hostName}"/></label><br/></c:forEach>
  <p>Hosts taken out of this policy go back to the default policy of the class.</p>
  <p><input type="submit" value="Save"/></p>
</form>
<p><a href="PolicyServlet?state=editPolicy&amp;policyId=${policy.policyId}">Back to the policy</a></p>
</body>
</html>
