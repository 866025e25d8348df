<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Threshold rule</title></head>
<body>
<h1>Threshold rule</h1>
<c:if test="${not empty DuplicateException}"><p style="color:red"><c:out value="${DuplicateException}"/></p></c:if>
<form method="post" action="RulesServlet">
  <input type="hidden" name="ruleId" value="${param.ruleId}"/>
  <p>Name <input name="ruleName" value="${param.ruleName}"/></p>
  <p>Section <select name="ruleSection">
    <c:forEach var="s" items="${ruleSections}"><option value="${s.id}" ${s.id == param.ruleSection ? 'selected' : ''}><c:out value="${s.name}"/></option></c:forEach>
  </select>
  Category <select name="rule_category">
    <c:forEach var="cat" items="${ruleCategories}"><option value="${cat.id}" ${cat.id == param.rule_category ? 'selected' : ''}><c:out value="${cat.name}"/></option></c:forEach>
  </select>
  <button type="submit" name="state" value="refreshThreshold">Refresh</button></p>
  <p>When <select name="ruleField">
    <c:forEach var="f" items="${ruleFields}"><option value="${f.id}" ${f.id == param.ruleField ? 'selected' : ''}><c:out value="${f.name}"/></option></c:forEach>
  </select>
  <select name="ruleOperator">
    <option value="&gt;" ${param.ruleOperator == '>' ? 'selected' : ''}>greater than</option>
    <option value="&lt;" ${param.ruleOperator == '<' ? 'selected' : ''}>less than</option>
    <option value="=" ${param.ruleOperator == '=' ? 'selected' : ''}>equal to</option>
    <option value="!=" ${param.ruleOperator == '!=' ? 'selected' : ''}>not equal to</option>
  </select>
  <input name="ruleValue" value="${param.ruleValue == 'null' ? '' : param.ruleValue}"/>
  for <input name="duration" value="${param.duration}" size="6"/> seconds</p>
  <c:if test="${not empty ruleInstances or not empty ruleChosenInstances}">
  <p>Instances <select name="ruleChosenInstances" multiple="multiple" size="6">
    <c:forEach var="i" items="${ruleChosenInstances}"><option selected="selected"><c:out value="${i}"/></option></c:forEach>
    <c:forEach var="i" items="${ruleInstances}"><option><c:out value="${i}"/></option></c:forEach>
  </select> <label><input type="checkbox" name="ruleClearInstances" value="1"/> clear on refresh</label></p>
  </c:if>
  <c:if test="${not empty VmList or not empty selectedVmList}">
  <p>Virtual machines <select name="selectedVirtulaMcs" multiple="multiple" size="6">
    <c:forEach var="v" items="${selectedVmList}"><option selected="selected"><c:out value="${v}"/></option></c:forEach>
    <c:forEach var="v" items="${VmList}"><option><c:out value="${v}"/></option></c:forEach>
  </select></p>
  </c:if>
  <p>Action
  <label><input type="radio" name="actionChoice" value="2" ${param.actionChoice != '4' ? 'checked' : ''}/> raise an event</label>
  <label><input type="radio" name="actionChoice" value="4" ${param.actionChoice == '4' ? 'checked' : ''}/> run the script</label>
  <select name="ACTION_SCRIPT"><c:forEach var="s" items="${allscripts}"><option value="${s.fileName}"><c:out value="${s.scriptName}"/></option></c:forEach></select>
  with parameters <input name="ACTION_PARAM"/>
  <input type="hidden" name="thresholdActionScript" value="${param.thresholdActionScript}"/></p>
  <button type="submit" name="state" value="save_rule">Save</button>
</form>
<p><a href="RulesServlet?state=rules_list">Back to the rules</a></p>
</body>
</html>
