<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Windows event log rule</title></head>
<body>
<h1>Windows event log rule</h1>
<c:if test="${not empty DuplicateException}"><p style="color:red"><c:out value="${DuplicateException}"/></p></c:if>
<c:set var="w" value="${winEventObject}"/>
<c:set var="internal" value="${state == 'edit_rule' || rule_internal_state == 'edit_rule' ? 'edit_rule' : 'create_rule'}"/>
<form method="post" action="WindowsEventLogsServlet">
  <input type="hidden" name="ruleId" value="${ruleId}"/>
  <input type="hidden" name="rule_internal_state" value="${internal}"/>
  <p>Name <input name="ruleName" value="<c:out value='${ruleName}'/>"/></p>
  <p>Log <select name="winEventLog">
    <c:forEach var="v" items="${winEventLogList}"><option ${v == winEventLog ? 'selected' : ''}><c:out value="${v}"/></option></c:forEach>
  </select>
  <c:if test="${not empty winEventSourceList}">Source <select name="winEventSource">
    <c:forEach var="v" items="${winEventSourceList}"><option ${v == winEventSource ? 'selected' : ''}><c:out value="${v}"/></option></c:forEach>
  </select></c:if>
  <c:if test="${not empty winEventIdList}">Event id <select name="winEventId">
    <c:forEach var="v" items="${winEventIdList}"><option ${v == winEventId ? 'selected' : ''}><c:out value="${v}"/></option></c:forEach>
  </select></c:if>
  <button type="submit" name="state" value="refresh">Refresh</button></p>
  <table border="1">
    <tr><th></th><th>Error</th><th>Warning</th><th>Information</th><th>Success audit</th><th>Failure audit</th></tr>
    <tr><td>Record</td>
      <td><input type="checkbox" name="winEventRecordError" ${w.recordEventError == 1 ? 'checked' : ''}/></td>
      <td><input type="checkbox" name="winEventRecordWarning" ${w.recordEventWarning == 1 ? 'checked' : ''}/></td>
      <td><input type="checkbox" name="winEventRecordInfo" ${w.recordEventInfo == 1 ? 'checked' : ''}/></td>
      <td><input type="checkbox" name="winEventRecordSuccessAudit" ${w.recordEventSuccessAudit == 1 ? 'checked' : ''}/></td>
      <td><input type="checkbox" name="winEventRecordFailureAudit" ${w.recordEventFailureAudit == 1 ? 'checked' : ''}/></td></tr>
    <tr><td>Notify</td>
      <td><input type="checkbox" name="winEventNotifyError" ${w.notifyEventError == 1 ? 'checked' : ''}/></td>
      <td><input type="checkbox" name="winEventNotifyWarning" ${w.notifyEventWarning == 1 ? 'checked' : ''}/></td>
      <td><input type="checkbox" name="winEventNotifyInfo" ${w.notifyEventInfo == 1 ? 'checked' : ''}/></td>
      <td><input type="checkbox" name="winEventNotifySuccessAudit" ${w.notifyEventSuccessAudit == 1 ? 'checked' : ''}/></td>
      <td><input type="checkbox" name="winEventNotifyFailureAudit" ${w.notifyEventFailureAudit == 1 ? 'checked' : ''}/></td></tr>
  </table>
  <p><button type="submit" name="state" value="save_rule">Save</button>
  <c:if test="${internal == 'edit_rule'}"><button type="submit" name="saveAsNew" value="true">Save as new</button></c:if></p>
</form>
<p><a href="RulesServlet?state=rules_list">Back to the rules</a></p>
</body>
</html>
