<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Real time console</title></head>
<body>
<c:url var="rtUrl" value="/ConsoleRealTimeHostServlet">
  <c:param name="DeviceId" value="${param.DeviceId}"/>
  <c:param name="eventLimit" value="${param.eventLimit}"/>
</c:url>
<iframe name="console" src="${rtUrl}" width="100%" height="95%"></iframe>
</body>
</html>
