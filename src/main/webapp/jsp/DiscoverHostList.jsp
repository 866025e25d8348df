<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Discovered hosts</title></head>
<body>
<h1>Discovered hosts</h1>
<c:if test="${not empty DuplicateException}"><p style="color:red"><c:out value="${DuplicateException}"/></p></c:if>
<table border="1">
  <tr><th>Name</th><th>IP address</th><th>Operating system</th></tr>
  <c:forEach var="h" items="${AllDiscoveredHosts}">
  <tr><td><c:out value="${h.name}"/></td><td><c:out value="${h.ipAddresss}"/></td><td><c:out value="${h.fullOsDescription}"/></td></tr>
  </c:forEach>
</table>
<p><a href="DeviceListServlet">Resources</a></p>
</body>
</html>
