<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>${productName} - Login failed</title></head>
<body>
<p class="error">Login failed. Please check the user name and password in the settings.</p>
<a href="${orionStmSettingsUrl}">Settings</a>
</body>
</html>
