<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Services Monitor</title></head>
<body>
<iframe name="monitor" src="${pageContext.request.contextPath}/ServicesMonitorServlet?state=servicesMonitor" width="100%" height="90%"></iframe>
<iframe name="hidden" src="${pageContext.request.contextPath}/ServicesMonitorServlet?state=servicesMonitorHidden" width="0" height="0"></iframe>
</body>
</html>
