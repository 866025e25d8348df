<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Agent setup parameters by agent type and policy</title></head>
<body>
<h1>Agent setup parameters by agent type and policy</h1>
<form method="get" action="AgentSetup.do">
  <input type="hidden" name="actionName" value="agentView"/>
  Agent type <select name="agentTypeId">
    <c:forEach var="a" items="${allAgents}"><option value="${a.agentTypeId}" ${a.agentTypeId == selectAgent ? 'selected' : ''}><c:out value="${a.agentName}"/></option></c:forEach>
  </select>
  Policy <select name="policyId">
    <c:forEach var="pol" items="${allPolicy}"><option value="${pol.policyId}" ${pol.policyId == selectPolicy ? 'selected' : ''}><c:out value="${pol.policyName}"/></option></c:forEach>
  </select>
  <input type="submit" value="Show"/>
</form>
<form method="post" action="AgentSetup.do">
  <input type="hidden" name="actionName" value="saveAgentMapping"/>
  <input type="hidden" name="agentTypeId" value="<c:out value="${selectAgent}"/>"/>
  <input type="hidden" name="policyId" value="<c:out value="${selectPolicy}"/>"/>
  <table border="1">
    <tr><th>Agent type uses it</th><th>Policy holds a value</th><th>Parameter</th></tr>
    <c:forEach var="sp" items="${allParams}">
    <tr><td><input type="checkbox" name="paramSelect" value="${sp.asIndex}" ${selectedParams[sp.asIndex] ? 'checked' : ''}/></td>
      <td><input type="checkbox" name="paramPolicySelect" value="${sp.asIndex}" ${selectedPolicyParams[sp.asIndex] ? 'checked' : ''}/></td>
      <td>${sp.asIndex} <c:out value="${sp.asName}"/></td></tr>
    </c:forEach>
  </table>
  <input type="submit" value="Save"/>
</form>
<p><a href="AgentSetup.do?actionName=loadAgentSetup">Agent setup parameters</a></p>
</body>
</html>
