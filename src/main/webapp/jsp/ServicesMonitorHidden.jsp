<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Services Monitor refresh</title></head>
<body>
<meta http-equiv="refresh" content="60">
</body>
</html>
