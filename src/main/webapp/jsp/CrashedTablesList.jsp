<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Crashed tables</title></head>
<body>
<table border="1"><tr><th>Table</th></tr><c:forEach var="t" items="${crashedTables}"><tr><td><c:out value="${t}"/></td></tr></c:forEach></table>
</body>
</html>
