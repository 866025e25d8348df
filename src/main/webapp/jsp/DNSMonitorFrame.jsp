<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>DNS Monitor</title></head>
<body>
<iframe name="text" src="${pageContext.request.contextPath}/DNSMonitorServlet" width="100%" height="95%"></iframe>
</body>
</html>
