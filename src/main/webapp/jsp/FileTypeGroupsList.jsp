<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>File type groups</title></head>
<body>
<h1>File type groups</h1>
<table border="1">
  <tr><th>Group</th><th></th></tr>
  <c:forEach var="g" items="${allFTGroups}">
  <tr><td><a href="FileType.do?GroupId=${g.groupId}"><c:out value="${g.groupName}"/></a></td>
    <td><a href="FileTypeGroupsList.do?actionName=deleteFileTypeGrp&amp;GroupId=${g.groupId}" onclick="return confirm('Delete this group?')">Delete</a></td></tr>
  </c:forEach>
</table>
<p><a href="FileType.do">New group</a></p>
<form method="post" action="FileTypeGroupsList.do">
  <input type="hidden" name="actionName" value="addFileType"/>
  <input type="hidden" name="GroupId" value="-1"/>
  <label>New file type <input name="addFileType"/></label> <label>into a new group <input name="groupName"/></label>
  <input type="submit" value="Add"/>
</form>
</body>
</html>
