<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Enterprise Reports</title></head>
<body>
<iframe name="text" src="${pageContext.request.contextPath}/TabMenuServlet?os=Enterprise" width="100%" height="95%"></iframe>
</body>
</html>
