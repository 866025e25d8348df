<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<html>
<head><title>File rule</title></head>
<body>
<h1>File rule</h1>
<c:if test="${not empty DuplicateException}"><p style="color:red"><c:out value="${DuplicateException}"/></p></c:if>
<c:if test="${not empty newFileTypeMessage}"><p><c:out value="${newFileTypeMessage}"/></p></c:if>
<c:set var="r" value="${fileRule}"/>
<c:set var="unit" value="${empty r.memSizeUnit ? 'MB' : r.memSizeUnit}"/>
<c:set var="factor" value="${unit == 'KB' ? 1024 : unit == 'MB' ? 1048576 : unit == 'GB' ? 1073741824 : 1}"/>
<form method="post" action="FileRulesServlet" onsubmit="this.selectedFARepMove.value = this.selectedFARepCopy.value = this.rep.value">
  <input type="hidden" name="rule_state" value="save_rule"/>
  <input type="hidden" name="rule_internal_state" value="${rule_state == 'edit_rule' ? 'edit_rule' : 'create_rule'}"/>
  <input type="hidden" name="ruleId" value="${ruleId}"/>
  <input type="hidden" name="policyPage" value="${param.policyPage}"/>
  <input type="hidden" name="selectedFARepMove" value="-1"/><input type="hidden" name="selectedFARepCopy" value="-1"/>
  <p>Name <input name="ruleName" value="<c:out value='${r.ruleName}'/>"/></p>
  <p>Report <select name="limitType"><option ${r.limitType == 'All' ? 'selected' : ''}>All</option><option ${r.limitType == 'Top' ? 'selected' : ''}>Top</option></select>
    <input name="fileCount" value="${empty r ? 0 : r.fileCount}" size="6"/> files</p>
  <p>Size <select name="operatorSize"><c:forEach var="o" items="None,>=,<=,=,between"><option ${o == r.operatorSize ? 'selected' : ''}><c:out value="${o}"/></option></c:forEach></select>
    <input name="sizeValueFirst" size="6" value="<c:if test='${r.minSize >= 0}'><fmt:formatNumber value='${(r.operatorSize == "<=" ? r.maxSize : r.minSize) / factor}' pattern='0'/></c:if>"/>
    and <input name="sizeValueSecond" size="6" value="<c:if test='${r.operatorSize == "between"}'><fmt:formatNumber value='${r.maxSize / factor}' pattern='0'/></c:if>"/>
    <select name="memSizeUnit"><c:forEach var="u" items="KB,MB,GB"><option ${u == unit ? 'selected' : ''}>${u}</option></c:forEach></select></p>
  <c:forEach var="age" items="Accessed,Modified,Created">
  <c:set var="op" value="${age == 'Accessed' ? r.operatorAccess : age == 'Modified' ? r.operatorModified : r.operatorCreated}"/>
  <c:set var="min" value="${age == 'Accessed' ? r.minAccess : age == 'Modified' ? r.minModifiedAge : r.minCreatedAge}"/>
  <c:set var="max" value="${age == 'Accessed' ? r.maxAccess : age == 'Modified' ? r.maxModifiedAge : r.maxCreatedAge}"/>
  <c:set var="n" value="${age == 'Accessed' ? 'accessed' : age == 'Modified' ? 'modified' : 'created'}"/>
  <p>${age} (days ago) <select name="operator${age}"><c:forEach var="o" items="None,>=,<=,between"><option ${o == op ? 'selected' : ''}><c:out value="${o}"/></option></c:forEach></select>
    <input name="${n}ValueFirst" size="6" value="${min < 0 ? '' : op == '<=' ? max : min}"/>
    and <input name="${n}ValueSecond" size="6" value="${op == 'between' ? max : ''}"/></p>
  </c:forEach>
  <p>Path matching <input name="filePathRegex" value="<c:out value='${r.filePathRegex}'/>"/></p>
  <p>File types <select name="selFileTypes" multiple="multiple" size="6">
    <c:forEach var="t" items="${r.fileTypes}"><option selected="selected"><c:out value="${t}"/></option></c:forEach>
    <c:forEach var="t" items="${availFileTypes}"><option><c:out value="${t}"/></option></c:forEach>
  </select>
  Owners <select name="selFileOwners" multiple="multiple" size="6">
    <c:forEach var="o" items="${r.fileOwners}"><option selected="selected"><c:out value="${o}"/></option></c:forEach>
    <c:forEach var="o" items="${availFileOwners}"><option><c:out value="${o}"/></option></c:forEach>
  </select></p>
  <p>Action <select name="actionChoice">
    <c:forEach var="o" items="None,Move (local),Move to a repository,Delete,Copy (local),Copy to a repository" varStatus="st">
      <option value="${st.index}" ${st.index == actionChoice ? 'selected' : ''}>${o}</option>
    </c:forEach>
  </select>
  repository <select name="rep"><option value="-1">none</option>
    <c:forEach var="rep" items="${allFAReps}"><option value="${rep.id}" ${rep.id == farepId ? 'selected' : ''}><c:out value="${rep.displayName}"/></option></c:forEach>
  </select></p>
  <p><button type="submit" name="alldone" value="true">Save</button> <button type="submit" name="alldone" value="false">Apply</button>
  <c:if test="${rule_state == 'edit_rule'}"><button type="submit" name="saveAsNew" value="true">Save as new</button></c:if>
  <input type="hidden" name="alldone" value="false"/></p>
</form>
<form method="post" action="FileRulesServlet">
  <input type="hidden" name="rule_state" value="${rule_state == 'edit_rule' ? 'edit_rule' : 'create_rule'}"/>
  <input type="hidden" name="ruleId" value="${ruleId}"/>
  <p>New file type <input name="addFileType"/> <input type="submit" value="Add"/></p>
</form>
<p><a href="RulesServlet?state=rules_list">Back to the rules</a></p>
</body>
</html>
