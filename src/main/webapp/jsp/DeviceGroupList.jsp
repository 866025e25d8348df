<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Groups</title></head>
<body>
<h1>Groups</h1>
<table border="1">
  <tr><th>Group</th><th>Description</th><th>Sub groups</th><th></th></tr>
  <c:forEach var="g" items="${allDeviceGroups}">
  <tr>
    <td><a href="DeviceGroupList.do?actionName=editGroup&amp;GroupId=${g.groupId}"><c:out value="${g.groupName}"/></a></td>
    <td><c:out value="${g.description}"/></td>
    <td><c:forEach var="s" items="${subGroups}"><c:if test="${s.superGroupId == g.groupId}">
      <c:out value="${s.groupName}"/> <a href="DeviceGroupList.do?actionName=deleteSubGroup&amp;GroupId=${s.groupId}" onclick="return confirm('Delete this sub group?');">Delete</a><br/>
    </c:if></c:forEach></td>
    <td><a href="DeviceGroupList.do?actionName=deleteGroup&amp;GroupId=${g.groupId}" onclick="return confirm('Delete this group?');">Delete</a></td>
  </tr>
  </c:forEach>
</table>
<p><a href="DeviceGroupList.do?actionName=addGroup">Add a group</a>
<c:if test="${hasSuperGroups}"> | <a href="SubGroups.do">Add a sub group</a></c:if></p>
</body>
</html>
