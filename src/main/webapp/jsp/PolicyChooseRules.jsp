<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Policy rules</title></head>
<body>
<h1>Rules of policy <c:out value="${policy.policyName}"/></h1>
<form method="post" action="PolicyServlet">
  <input type="hidden" name="state" value="saveRules"/>
  <input type="hidden" name="policyId" value="${policy.policyId}"/>
  <c:forEach var="r" items="${selectedRules}"><label><input type="checkbox" name="selectedRules" value="${r.ruleId}" checked="checked"/> <c:out value="${r.name}"/></label><br/></c:forEach>
  <c:forEach var="r" items="${availableRules}"><label><input type="checkbox" name="selectedRules" value="${r.ruleId}"/> <c:out value="${r.name}"/></label><br/></c:forEach>
  <p><input type="submit" value="Save"/></p>
</form>
<p><a href="PolicyServlet?state=editPolicy&amp;policyId=${policy.policyId}">Back to the policy</a></p>
</body>
</html>
