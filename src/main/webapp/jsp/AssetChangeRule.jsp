<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Asset change rule</title>
<script type="text/javascript">
function refill(f, buildCategory) {
  var x = new XMLHttpRequest();
  x.onload = function() {
    var parts = x.responseText.split("~");
    f.ruleChosenInstancesList.options.length = 0;
    f.ruleChosenVMsList.options.length = 0;
    for (var i = 0; i < parts.length; i++) {
      var r = JSON.parse(parts[i]), j;
      if (r.categoryList) { f.rule_category.options.length = 0; for (j = 0; j < r.categoryList.length; j++) f.rule_category.options.add(new Option(r.categoryList[j].name, r.categoryList[j].id + "|" + r.categoryList[j].name)); }
      if (r.conditionsList) { f.ruleField.options.length = 0; for (j = 0; j < r.conditionsList.length; j++) { var c = r.conditionsList[j]; f.ruleField.options.add(new Option(c.name, c.id + "|" + c.type + "|" + c.name)); } }
      if (r.instancesList) for (j = 0; j < r.instancesList.length; j++) f.ruleChosenInstancesList.options.add(new Option(r.instancesList[j].name));
      if (r.vmList) for (j = 0; j < r.vmList.length; j++) f.ruleChosenVMsList.options.add(new Option(r.vmList[j].name));
    }
  };
  var category = f.rule_category.value.split("|")[0];
  x.open("GET", "AssetChangeRule.do?actionName=getConfigValues&sectionId=" + f.ruleSection.value + "&categoryId=" + category + "&buildCategory=" + buildCategory);
  x.send();
}
function joinSelected(from, to) {
  var v = [];
  for (var i = 0; i < from.options.length; i++) if (from.options[i].selected) v.push(from.options[i].value);
  to.value = v.join(",");
}
</script>
</head>
<body>
<h1>Asset change rule</h1>
<c:set var="a" value="${AssetRule}"/>
<c:if test="${not empty DuplicateException}"><p style="color:red"><c:out value="${DuplicateException}"/></p></c:if>
<c:if test="${empty a.ruleSections}"><p>No rule sections are available for the installed licence.</p></c:if>
<form method="post" action="AssetChangeRule.do" onsubmit="joinSelected(this.ruleChosenInstancesList, this.ruleChosenInstances); joinSelected(this.ruleChosenVMsList, this.ruleChosenVMs)">
  <input type="hidden" name="actionName" value="saveRule"/>
  <input type="hidden" name="ruleId" value="${a.ruleId}"/>
  <input type="hidden" name="rule_state" value="${a.rule_state}"/>
  <input type="hidden" name="ruleChosenInstances"/>
  <input type="hidden" name="ruleChosenVMs"/>
  <p>Name <input name="ruleName" value="<c:out value='${a.ruleName}'/>"/></p>
  <p>Section <select name="ruleSection" onchange="refill(this.form, true)">
    <c:forEach var="s" items="${a.ruleSections}"><option value="${s.id}" ${s.id == a.ruleSection ? 'selected' : ''}><c:out value="${s.name}"/></option></c:forEach>
  </select>
  Category <select name="rule_category" onchange="refill(this.form, false)">
    <c:forEach var="cat" items="${a.ruleCategories}"><option value="${cat.id}|<c:out value='${cat.name}'/>" ${cat.id == a.rule_category ? 'selected' : ''}><c:out value="${cat.name}"/></option></c:forEach>
  </select></p>
  <p>Property <select name="ruleField">
    <c:forEach var="f" items="${a.ruleFields}"><option value="${f.id}|${f.type}|<c:out value='${f.name}'/>" ${f.id == a.ruleField ? 'selected' : ''}><c:out value="${f.name}"/></option></c:forEach>
  </select>
  on <select name="property"><option>Creation</option><option>Deletion</option><option>Change</option></select></p>
  <p>Instances <select name="ruleChosenInstancesList" multiple="multiple" size="6">
    <c:forEach var="i" items="${a.ruleChosenInstances}"><option selected="selected"><c:out value="${i}"/></option></c:forEach>
    <c:forEach var="i" items="${a.ruleInstances}"><option><c:out value="${i}"/></option></c:forEach>
  </select>
  Virtual machines <select name="ruleChosenVMsList" multiple="multiple" size="6">
    <c:forEach var="v" items="${a.ruleChosenVMs}"><option selected="selected"><c:out value="${v}"/></option></c:forEach>
    <c:forEach var="v" items="${a.ruleVMs}"><option><c:out value="${v}"/></option></c:forEach>
  </select></p>
  <p>Action
  <label><input type="radio" name="actionChoice" value="2" ${a.actionChoice != '4' ? 'checked' : ''}/> raise an event</label>
  <c:if test="${a.isScriptEnabled}">
  <label><input type="radio" name="actionChoice" value="4" ${a.actionChoice == '4' ? 'checked' : ''}/> run the script</label>
  <select name="ACTION_SCRIPT"><c:forEach var="s" items="${a.allscripts}"><option value="${s.fileName}"><c:out value="${s.scriptName}"/></option></c:forEach></select>
  with parameters <input name="ACTION_PARAM"/>
  </c:if>
  <input type="hidden" name="thresholdActionScript" value="<c:out value='${a.thresholdActionScript}'/>"/></p>
  <input type="submit" value="Save"/>
</form>
<p><a href="RulesList.do?actionName=listRules">Back to the rules</a></p>
</body>
</html>
