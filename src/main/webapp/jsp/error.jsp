<%@ page contentType="text/html; charset=UTF-8" isErrorPage="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>${productName} - Error</title></head>
<body>
<h1>An error occurred</h1>
<p class="error"><c:out value="${requestScope.exception}" default="${pageContext.exception}"/></p>
</body>
</html>
