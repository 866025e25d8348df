<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Policy</title></head>
<body>
<h1>Policy <c:out value="${policy.policyName}"/></h1>
<h2>Agent settings</h2>
<ul>
  <c:forEach var="s" items="${agentSetupSectionList}">
  <li><a href="PolicyServlet?state=editSection&amp;policyId=${policy.policyId}&amp;agentSetupSection=<c:out value='${s.name}'/>"><c:out value="${s.description}"/></a></li>
  </c:forEach>
</ul>
<ul>
  <li><a href="PolicyServlet?state=chooseRules&amp;policyId=${policy.policyId}">Rules</a></li>
  <li><a href="PolicyServlet?state=chooseHosts&amp;policyId=${policy.policyId}">Hosts</a></li>
  <li><a href="FileActionAssignmentServlet?state=fileActionAssign&amp;policyId=${policy.policyId}">File actions</a></li>
  <li><a href="PolicyServlet?state=pushPolicy&amp;policyId=${policy.policyId}">Push to its hosts</a></li>
</ul>
<p><a href="PolicyServlet">Back to the policies</a></p>
</body>
</html>
