<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Getting started</title></head>
<body>
<h1>Getting started</h1>
<p>No devices are registered yet. <a href="${pageContext.request.contextPath}/GettingStarted.do?actionName=main">Add the first devices</a>.</p>
</body>
</html>
