<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Run SQL</title></head>
<body>
<h1>Run SQL statements</h1>
<form method="post" action="RunScriptServlet">
  <input type="hidden" name="state" value="executeQuery"/>
  <p>Statements, each ending with ; and a line break:</p>
  <textarea name="query" rows="10" cols="100"><c:out value="${param.query}"/></textarea>
  <p><input type="submit" value="Run"/></p>
</form>
<c:if test="${not empty results}">
<table border="1">
  <tr><c:forEach var="col" items="${cols}"><th><c:out value="${col}"/></th></c:forEach></tr>
  <c:forEach var="row" items="${results}">
  <tr><c:forEach var="v" items="${row}"><td><c:out value="${v}"/></td></c:forEach></tr>
  </c:forEach>
</table>
</c:if>
</body>
</html>
