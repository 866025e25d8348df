<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>DNS Monitor</title></head>
<body>
<c:choose>
  <c:when test="${not empty param.DeviceId}"><c:url var="dnsUrl" value="/ConsoleDNSServlet"><c:param name="DeviceId" value="${param.DeviceId}"/></c:url></c:when>
  <c:otherwise><c:url var="dnsUrl" value="/DNSMonitorServlet"/></c:otherwise>
</c:choose>
<iframe name="text" src="${dnsUrl}" width="100%" height="95%"></iframe>
</body>
</html>
