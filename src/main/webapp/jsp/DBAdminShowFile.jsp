<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title><c:out value="${title}"/></title></head>
<body>
<h1><c:out value="${title}"/></h1>
<c:if test="${not empty message}"><p><c:out value="${message}"/></p></c:if>
<pre><c:out value="${fileContents}"/></pre>
<c:if test="${title == 'Query Log'}">
<form method="post" action="DatabaseAdmin">
  <input type="hidden" name="state" value="insertQueryLogComment"/>
  <input type="hidden" name="userName" value="<c:out value="${sessionScope.sessionCurrentUser.loginName}"/>"/>
  <label>Comment <input type="text" name="comment" size="60"/></label>
  <input type="submit" value="Add to the query log"/>
</form>
</c:if>
<p><a href="DatabaseAdmin">All tables</a></p>
</body>
</html>
