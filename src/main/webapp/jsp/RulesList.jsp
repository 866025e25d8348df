<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Rules</title></head>
<body>
<h1>Rules</h1>
<c:if test="${not empty DuplicateException}"><p style="color:red"><c:out value="${DuplicateException}"/></p></c:if>
<form method="get" action="RulesList.do">
  <input type="hidden" name="actionName" value="listRules"/>
  <select name="ruleTypeId">
    <option value="0">All rule types</option>
    <c:forEach var="t" items="${types}"><option value="${t.typeId}" ${t.typeId == selectedTypeId ? 'selected' : ''}><c:out value="${t.typeName}"/></option></c:forEach>
  </select>
  <input type="submit" value="Show"/>
</form>
<table border="1">
  <tr><th>Rule</th><th>Type</th><th></th></tr>
  <c:forEach var="r" items="${rules}">
  <tr>
    <td><a href="RulesServlet?state=rules_edit&amp;attr_ruleId=${r.ruleId}&amp;attr_rulecat=${r.typeId}"><c:out value="${r.ruleName}"/></a></td>
    <td><c:out value="${r.typeName}"/></td>
    <td><a href="RulesList.do?actionName=deleteRule&amp;attr_ruleId=${r.ruleId}&amp;attr_rulecat=${r.typeId}" onclick="return confirm('Delete this rule?')">Delete</a></td>
  </tr>
  </c:forEach>
</table>
<p><a href="RulesList.do?actionName=newRuleChooseType">New rule</a></p>
</body>
</html>
