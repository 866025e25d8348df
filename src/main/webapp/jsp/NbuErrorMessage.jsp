<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>NetBackup status code <c:out value="${param.exitCode}"/></title></head>
<body>
<h1>Status code <c:out value="${param.exitCode}"/></h1>
<table border="1">
  <tr><td>Message</td><td><c:out value="${message}"/></td></tr>
  <tr><td>Recommended action</td><td><c:out value="${action}"/></td></tr>
</table>
</body>
</html>
