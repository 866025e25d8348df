<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Policy settings</title></head>
<body>
<h1><c:out value="${policy.policyName}"/>: <c:out value="${agentSetupSection.description}"/></h1>
<form method="post" action="PolicyServlet">
  <input type="hidden" name="state" value="saveSection"/>
  <input type="hidden" name="policyId" value="${policy.policyId}"/>
  <table>
  <c:forEach var="p" items="${agentSetupList}">
    <tr><td title="<c:out value='${p.asDescription}'/>"><c:out value="${p.asDisplayName}"/></td>
      <td><input type="${p.asInputType == 'password' ? 'password' : 'text'}" name="param_${p.asIndex}" value="<c:out value='${p.policyValue}'/>"/> <c:out value="${p.asUnits}"/></td></tr>
  </c:forEach>
  </table>
  <p><label><input type="checkbox" name="overrideAgentValues"/> also replace the values set on the hosts</label></p>
  <input type="submit" value="Save"/>
</form>
<p><a href="PolicyServlet?state=editPolicy&amp;policyId=${policy.policyId}">Back to the policy</a></p>
</body>
</html>
