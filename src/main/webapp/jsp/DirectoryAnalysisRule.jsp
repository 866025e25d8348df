<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Directory analysis rule</title></head>
<body>
<h1>Directory analysis rule</h1>
<c:if test="${not empty DuplicateException}"><p style="color:red"><c:out value="${DuplicateException}"/></p></c:if>
<c:set var="d" value="${directory_rules}"/>
<form method="post" action="DirectoryAnalysisRuleServlet" onsubmit="this.selectedFARepMove.value = this.selectedFARepCopy.value = this.selectedDARepCompressMoveSel.value = this.selectedDARepCompressMoveRemoteSel.value = this.rep.value">
  <input type="hidden" name="rule_state" value="save_rule"/>
  <input type="hidden" name="rule_internal_state" value="${rule_state == 'edit_rule' ? 'edit_rule' : 'create_rule'}"/>
  <input type="hidden" name="ruleId" value="${ruleId}"/>
  <input type="hidden" name="selectedFARepMove" value="-1"/><input type="hidden" name="selectedFARepCopy" value="-1"/>
  <input type="hidden" name="selectedDARepCompressMoveSel" value="-1"/><input type="hidden" name="selectedDARepCompressMoveRemoteSel" value="-1"/>
  <p>Name <input name="ruleName" value="<c:out value='${d.ruleName}'/>"/></p>
  <p>Report <select name="limitType"><option ${d.limitType == 'All' ? 'selected' : ''}>All</option><option ${d.limitType == 'Top' ? 'selected' : ''}>Top</option></select>
    <input name="limitSize" value="${empty d ? 0 : d.limitSize}" size="6"/> directories matching the pattern
    <input name="pattern" value="<c:out value='${empty d ? pattern : d.pattern}'/>"/></p>
  <p>Nested: at least <input name="fileCount" value="${empty d || d.dirCount < 0 ? 'N' : d.dirCount}" size="6"/> directories,
    <input name="MinFileCount" value="${empty d || d.fileCount < 0 ? 'N' : d.fileCount}" size="6"/> files,
    <input name="MinFileSize" value="${empty d ? 0 : d.totalSize}" size="6"/> MB,
    <input name="MinPercentage" value="${empty d ? 0 : d.percentage}" size="4"/> % of the volume,
    accessed <input name="MinDaysAgeCreated" value="${empty d ? 0 : d.ageAccessTime}" size="4"/> and modified
    <input name="MinDaysAgeModified" value="${empty d ? 0 : d.ageModifiedTime}" size="4"/> days ago or more (N: no limit)</p>
  <p>In the directory itself: at least <input name="MinFileCountCurDir" value="${empty d || d.curDirFileCount < 0 ? 'N' : d.curDirFileCount}" size="6"/> files,
    <input name="MinFileSizeCurDir" value="${empty d ? 0 : d.curDirFileSize}" size="6"/> MB,
    <input name="MinPercentageCurDir" value="${empty d ? 0 : d.percentageCurrent}" size="4"/> %,
    accessed <input name="MinDaysAgeCreatedCurDir" value="${empty d ? 0 : d.curDirAgeAccessTime}" size="4"/> and modified
    <input name="MinDaysAgeModifiedCurDir" value="${empty d ? 0 : d.curDirModifiedTime}" size="4"/> days ago or more</p>
  <p>Schedule <input name="schedule" value="<c:out value='${schedule}'/>"/></p>
  <p>Action <select name="actionChoice">
    <c:forEach var="o" items="None,Move (local),Move to a repository,Delete,Copy (local),Copy to a repository,Compress and move (local),Compress and move to a repository" varStatus="st">
      <option value="${st.index}" ${st.index == actionChoice ? 'selected' : ''}>${o}</option>
    </c:forEach>
  </select>
  repository <select name="rep"><option value="-1">none</option>
    <c:forEach var="r" items="${allFAReps}"><option value="${r.id}" ${r.id == farepId ? 'selected' : ''}><c:out value="${r.displayName}"/></option></c:forEach>
  </select></p>
  <p><button type="submit" name="alldone" value="true">Save</button> <button type="submit" name="alldone" value="false">Apply</button>
  <c:if test="${rule_state == 'edit_rule'}"><button type="submit" name="saveAsNew" value="true">Save as new</button></c:if>
  <input type="hidden" name="alldone" value="false"/></p>
</form>
<p><a href="RulesServlet?state=rules_list">Back to the rules</a></p>
</body>
</html>
