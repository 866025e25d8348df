<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Tab Menu Test</title></head>
<body>
<p>The tab menu tables can be read.</p>
</body>
</html>
