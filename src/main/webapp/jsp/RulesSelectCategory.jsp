<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>New rule</title></head>
<body>
<h1>Choose the type of the new rule</h1>
<ul>
  <c:forEach var="t" items="${empty ruleTypes ? attr_catList : ruleTypes}">
  <c:choose>
    <c:when test="${t.typeId == 1}"><c:url var="u" value="/FileRulesServlet?rule_state=create_rule"/></c:when>
    <c:when test="${t.typeId == 2}"><c:url var="u" value="/WindowsEventLogsServlet?state=create_rule"/></c:when>
    <c:when test="${t.typeId == 3}"><c:url var="u" value="/ThresholdRule.do?actionName=editTabMenu"/></c:when>
    <c:when test="${t.typeId == 4}"><c:url var="u" value="/DirectoryAnalysisRuleServlet?rule_state=create_rule"/></c:when>
    <c:when test="${t.typeId == 5}"><c:url var="u" value="/ScriptServlet?state=schedulerulecreate"/></c:when>
    <c:otherwise><c:url var="u" value="/AssetChangeRule.do?actionName=createNewRule"/></c:otherwise>
  </c:choose>
  <li><a href="${u}"><c:out value="${t.typeName}"/></a></li>
  </c:forEach>
</ul>
<p><a href="RulesList.do?actionName=listRules">Back to the rules</a></p>
</body>
</html>
