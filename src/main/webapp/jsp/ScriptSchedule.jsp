<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<html>
<head><title>Scheduled script</title></head>
<body>
<h1>Scheduled script</h1>
<c:if test="${not empty duplicate}"><p style="color:red"><c:out value="${duplicate}"/></p></c:if>
<c:set var="command" value="${rule.consequences[0].params.script}"/>
<c:set var="file" value="${empty scriptFileName ? fn:substringBefore(command, ' ') : scriptFileName}"/>
<form method="post" action="ScriptServlet">
  <input type="hidden" name="state" value="${empty rule ? 'schedulerule' : 'editschedulerule'}"/>
  <c:if test="${not empty rule}">
    <input type="hidden" name="ruleId" value="${rule.ruleId}"/>
    <input type="hidden" name="consequenceid" value="${empty rule.consequences ? -1 : rule.consequences[0].consequenceId}"/>
  </c:if>
  <p>Name <input name="BpaScheduleName" value="<c:out value='${empty ruleName ? rule.name : ruleName}'/>"/></p>
  <p>Script <select name="BpaScheduleBuType">
    <c:forEach var="s" items="${allscripts}"><option value="<c:out value='${s.fileName}'/>" ${s.fileName == file ? 'selected' : ''}><c:out value="${s.scriptName}"/></option></c:forEach>
  </select>
  parameters <input name="parameter" value="<c:out value='${empty scriptParameter ? fn:substringAfter(command, " ") : scriptParameter}'/>"/></p>
  <p>Schedule <input name="ScriptSchedule" value="<c:out value='${empty Schedule ? rule.recurrence : Schedule}'/>"/></p>
  <input type="submit" value="Save"/>
  <c:if test="${not empty rule}"><button type="submit" name="saveAsNew" value="true">Save as new</button></c:if>
</form>
<p><a href="RulesServlet?state=rules_list">Back to the rules</a></p>
</body>
</html>
