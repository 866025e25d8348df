<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Threshold rule</title>
<script type="text/javascript">
function load(action, query, fill) {
  var x = new XMLHttpRequest();
  x.onload = function() { fill(JSON.parse(x.responseText)); };
  x.open("GET", "ThresholdRule.do?actionName=" + action + "&" + query);
  x.send();
}
function options(select, items, value, label) {
  select.options.length = 0;
  for (var i = 0; i < items.length; i++) select.options.add(new Option(items[i][label], items[i][value]));
}
function sectionChanged(f) {
  load("getCategoryForSection", "sectionId=" + f.sectionSelect.value, function(r) {
    options(f.categorySelect, r.categoryForSection, "id", "category");
    categoryChanged(f);
  });
}
function categoryChanged(f) {
  load("getFieldsForCategory", "sectionId=" + f.sectionSelect.value + "&categoryId=" + f.categorySelect.value, function(r) {
    var h = r.header, inst = [], vms = [];
    options(f.fieldsForCategory, h[0].fieldsForCategory, "id", "field");
    for (var i = 1; i < h.length; i++) { if (h[i].instancesList) inst = h[i].instancesList; if (h[i].vmList) vms = h[i].vmList; }
    options(f.selectedFields, inst, "name", "name");
    options(f.selectedVM, vms, "name", "name");
  });
}
</script>
</head>
<body>
<h1>Threshold rule</h1>
<c:set var="t" value="${thresholdRule}"/>
<form method="post" action="ThresholdRule.do">
  <input type="hidden" name="actionName" value="saveRule"/>
  <input type="hidden" name="ruleId" value="${rule_state == 'edit_rule' ? t.ruleId : -1}"/>
  <p>Name <input name="ruleName" value="<c:out value='${t.ruleName}'/>"/></p>
  <p>Section <select name="sectionSelect" onchange="sectionChanged(this.form)">
    <c:forEach var="s" items="${sectionList}"><option value="${s.sectionId}" ${s.sectionId == t.ruleSectionId ? 'selected' : ''}><c:out value="${s.sectionName}"/></option></c:forEach>
  </select>
  Category <select name="categorySelect" onchange="categoryChanged(this.form)">
    <c:forEach var="cat" items="${categoryList}"><option value="${cat.id}" ${cat.id == t.ruleCategoryId ? 'selected' : ''}><c:out value="${cat.name}"/></option></c:forEach>
  </select></p>
  <p>When <select name="fieldsForCategory">
    <c:forEach var="f" items="${fieldList}"><option value="${f.id}" ${f.id == t.ruleFieldId ? 'selected' : ''}><c:out value="${f.name}"/></option></c:forEach>
  </select>
  <select name="operator">
    <c:forEach var="e" items="${thresholdFieldType}"><c:forEach var="o" items="${e.value}"><option value="<c:out value='${o.value}'/>" ${o.value == t.operator ? 'selected' : ''}><c:out value="${o.label}"/></option></c:forEach></c:forEach>
  </select>
  <input name="ruleValue" value="<c:out value='${t.value}'/>"/>
  for <select name="duration">
    <c:forEach var="d" items="${thresholdRuleDuration}"><option value="${d.value}" ${d.value == t.duration ? 'selected' : ''}><c:out value="${d.label}"/></option></c:forEach>
  </select></p>
  <p>Instances <select name="selectedFields" multiple="multiple" size="6">
    <c:forEach var="i" items="${selectedInstanceList}"><option selected="selected"><c:out value="${i}"/></option></c:forEach>
    <c:forEach var="i" items="${instanceList}"><option><c:out value="${i}"/></option></c:forEach>
  </select>
  Virtual machines <select name="selectedVM" multiple="multiple" size="6">
    <c:forEach var="v" items="${selectedVM}"><option selected="selected"><c:out value="${v}"/></option></c:forEach>
    <c:forEach var="v" items="${vmList}"><option><c:out value="${v}"/></option></c:forEach>
  </select></p>
  <p>Action
  <label><input type="radio" name="actionType" value="2" ${t.actionType != 4 ? 'checked' : ''}/> raise an event</label>
  <input type="hidden" name="actionParam" value="3"/>
  <c:if test="${isScriptEnabled}">
  <label><input type="radio" name="actionType" value="4" ${t.actionType == 4 ? 'checked' : ''}/> run the script</label>
  <select name="actionParam"><c:forEach var="s" items="${scriptList}"><option value="${s.fileName}"><c:out value="${s.scriptName}"/></option></c:forEach></select>
  with parameters <input name="ACTION_PARAM"/>
  </c:if></p>
  <input type="submit" value="Save"/>
  <c:if test="${rule_state == 'edit_rule'}"><button type="submit" name="saveAsNew" value="true">Save as new</button></c:if>
</form>
<p><a href="RulesList.do?actionName=listRules">Back to the rules</a></p>
</body>
</html>
