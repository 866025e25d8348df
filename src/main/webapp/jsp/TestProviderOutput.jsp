<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Provider test</title></head>
<body>
<h1>Provider test</h1>
<div><c:out value="${param.confirmOutput}"/></div>
<p><a href="DeviceConfigServlet?state=configDevice&amp;DeviceId=<c:out value="${param.DeviceId}"/>">Back to the configuration</a></p>
</body>
</html>
