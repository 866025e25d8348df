<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>${productName} - Unauthorized</title></head>
<body>
<h1>Unauthorized access</h1>
<p>You are not allowed to open this page. Please ask an administrator.</p>
</body>
</html>
