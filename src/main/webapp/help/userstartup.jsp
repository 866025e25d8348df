<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Getting started</title></head>
<body>
<h1>Getting started</h1>
<p>No devices are assigned to your account yet. Ask an administrator to add you to a group that holds devices.</p>
</body>
</html>
