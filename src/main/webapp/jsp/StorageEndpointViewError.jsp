<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Storage endpoint</title></head>
<body>
<h1>Storage endpoint</h1>
<p class="error"><c:out value="${errorMsg}"/></p>
</body>
</html>
