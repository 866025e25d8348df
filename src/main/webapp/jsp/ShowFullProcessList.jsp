<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Database process list</title></head>
<body>
<table border="1"><c:forEach var="row" items="${processList}" varStatus="i">
<c:if test="${i.first}"><tr><c:forEach var="e" items="${row}"><th><c:out value="${e.key}"/></th></c:forEach></tr></c:if>
<tr><c:forEach var="e" items="${row}"><td><c:out value="${e.value}"/></td></c:forEach></tr>
</c:forEach></table>
</body>
</html>
