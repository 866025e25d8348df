<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Agent setup parameters by policy</title></head>
<body>
<h1>Agent setup parameters by policy</h1>
<form method="get" action="AgentSetup.do">
  <input type="hidden" name="actionName" value="policyView"/>
  <select name="policyId">
    <c:forEach var="pol" items="${allPolicy}"><option value="${pol.policyId}" ${pol.policyId == selectPolicy ? 'selected' : ''}><c:out value="${pol.policyName}"/></option></c:forEach>
  </select>
  <input type="submit" value="Show"/>
</form>
<table border="1">
  <tr><th>Parameter</th><th>Policy holds a value</th></tr>
  <c:forEach var="sp" items="${allParams}">
  <tr><td>${sp.asIndex} <c:out value="${sp.asName}"/></td><td>${selectedParams[sp.asIndex] ? 'Yes' : ''}</td></tr>
  </c:forEach>
</table>
<p><a href="AgentSetup.do?actionName=loadAgentSetup">Agent setup parameters</a></p>
</body>
</html>
