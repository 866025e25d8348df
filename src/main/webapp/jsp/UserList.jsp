<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>${productName} - Users</title></head>
<body>
<h1>Users</h1>
<c:if test="${sspValue == 'true'}"><p>Users log in through LDAP.</p></c:if>
<table border="1">
  <tr><th>Login name</th><th>Name</th><th>Role</th><th></th></tr>
  <c:forEach var="u" items="${allUsers}">
  <tr>
    <td><a href="UserInfo.do?actionName=showMainPage&amp;UserId=${u.id.userId}"><c:out value="${u.id.loginName}"/></a></td>
    <td><c:out value="${u.userName}"/></td>
    <td>${u.isAdmin == 1 ? 'Root Administrator' : u.isAdmin == 3 ? 'Group Administrator' : u.isAdmin == 7 ? 'Read Only Administrator' : 'User'}</td>
    <td><c:if test="${u.id.userId != sessionScope.sessionCurrentUser.userId}"><a href="UserList.do?actionName=deleteAccount&amp;userId=${u.id.userId}" onclick="return confirm('Delete this user?');">Delete</a></c:if></td>
  </tr>
  </c:forEach>
</table>
<p><a href="UserAcct.do">Add a user</a></p>
</body>
</html>
