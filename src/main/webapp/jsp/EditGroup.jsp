<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Group</title></head>
<body>
<h1>${groupState == 'addGroup' ? 'New group' : 'Group'}</h1>
<c:if test="${not empty duplicateException}"><p style="color:red"><c:out value="${duplicateException}"/></p></c:if>
<form method="post" action="DeviceGroupList.do">
  <input type="hidden" name="actionName" value="saveGroup"/>
  <input type="hidden" name="GroupId" value="<c:out value="${groupId}"/>"/>
  <table>
    <tr><td>Name</td><td><input name="groupName" value="<c:out value="${currGroup.groupName}"/>"/></td></tr>
    <tr><td>Description</td><td><input name="description" value="<c:out value="${currGroup.description}"/>"/></td></tr>
    <tr><td>Charge back</td><td><input name="chargeBack" value="<c:out value="${currGroup.chargeBack}"/>"/></td></tr>
    <tr><td>Members</td><td><select name="GroupType">
      <option value="None">Save the group only</option>
      <c:forEach var="t" items="${availGroupType}">
      <option value="<c:out value="${t.value[2]}"/>"><c:out value="${t.key}"/> (${t.value[0]} selected, ${t.value[1]} available)</option>
      </c:forEach>
    </select></td></tr>
  </table>
  <input type="submit" value="Save"/> <a href="DeviceGroupList.do?actionName=showMainPage">Cancel</a>
</form>
</body>
</html>
