<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Sub group</title><script type="text/javascript" src="${pageContext.request.contextPath}/js/optionLists.js"></script></head>
<body>
<h1>Backup client sub group</h1>
<form:form commandName="subGroups" method="post" action="SubGroups.do" onsubmit="return selectAll('selClients', 'selUsers')">
  <p><form:errors path="*"/></p>
  <form:hidden path="groupState"/>
  <c:if test="${not empty subGroups.subGroup.groupId}"><input type="hidden" name="GroupId" value="${subGroups.subGroup.groupId}"/><form:hidden path="subGroup.groupId"/></c:if>
  <label>Name <form:input path="subGroup.groupName"/></label><br/>
  <label>Description <form:input path="subGroup.description"/></label><br/>
  <label>Charge back <form:input path="subGroup.chargeBack"/></label><br/>
  <label>Group <form:select path="subGroup.superGroupId"><form:option value="" label="(none)"/><form:options items="${availSuperGroups}" itemValue="groupId" itemLabel="groupName"/></form:select></label><br/>
  <label>Backup window from <form:select path="subGroup.backupWindowStartTime"><form:options items="${backupWindowHours}"/></form:select></label>
  <label>to <form:select path="subGroup.backupWindowEndTime"><form:options items="${backupWindowHours}"/></form:select></label>
  <label>time zone <form:select path="subGroup.backupWindowTimeZoneId"><form:options items="${timeZoneList}" itemValue="value" itemLabel="label"/></form:select></label><br/>
  <label>Expected backup frequency <form:select path="subGroup.clientBackupFrequency"><c:forEach var="f" items="${backupFrequency}" varStatus="s"><form:option value="${backupFrquencyValues[s.index]}" label="${f}"/></c:forEach></form:select></label>
  <table><tr><th>Backup clients</th><th></th><th>In the sub group</th></tr><tr><td>
  <select id="availClients" multiple="multiple" size="12"><c:forEach var="d" items="${subGroups.availBackupClients}"><option value="${d.deviceId}"><c:out value="${d.deviceHostName}"/></option></c:forEach></select>
  </td><td><input type="button" value="&gt;&gt;" onclick="moveOptions('availClients', 'selClients')"/><br/><input type="button" value="&lt;&lt;" onclick="moveOptions('selClients', 'availClients')"/></td><td>
  <select id="selClients" name="selectedBackupClientsList" multiple="multiple" size="12"><c:forEach var="d" items="${subGroups.selectedBackupClients}"><option value="${d.deviceId}"><c:out value="${d.deviceHostName}"/></option></c:forEach></select>
  </td></tr>
  <tr><th>Users</th><th></th><th>Of the sub group</th></tr><tr><td>
  <select id="allUsers" multiple="multiple" size="8"><c:forEach var="u" items="${subGroups.allUsers}"><option value="${u.id.userId}"><c:out value="${u.id.loginName}"/></option></c:forEach></select>
  </td><td><input type="button" value="&gt;&gt;" onclick="moveOptions('allUsers', 'selUsers')"/><br/><input type="button" value="&lt;&lt;" onclick="moveOptions('selUsers', 'allUsers')"/></td><td>
  <select id="selUsers" name="selectedUsersList" multiple="multiple" size="8"><c:forEach var="u" items="${subGroups.selectedUsers}"><option value="${u.id.userId}"><c:out value="${u.id.loginName}"/></option></c:forEach></select>
  </td></tr></table>
  <input type="submit" value="Save"/>
</form:form>
</body>
</html>
