<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Host Monitor</title></head>
<body>
<iframe name="monitor" src="${pageContext.request.contextPath}/EnterpriseMonitorServlet" width="100%" height="95%"></iframe>
</body>
</html>
