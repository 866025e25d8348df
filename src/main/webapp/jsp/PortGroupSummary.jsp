<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Port group summary</title></head>
<body>
<h1>Port groups</h1>
<p>Period: <c:out value="${param.time}"/> (<c:out value="${param.start}"/> - <c:out value="${param.end}"/>)</p>
<ul>
<c:forEach var="g" items="${groups}"><li><a href="PortGroupSummaryServlet?GroupId=${g.groupId}"><c:out value="${g.groupName}"/></a></li></c:forEach>
</ul>
<c:if test="${not empty cus}">
<table border="1">
  <tr><th>Switch</th><th>Unit</th><th>Port</th><th>Name</th><th>Type</th><th>State</th><th>Status</th><th>WWN</th><th>Speed</th><th>Group</th></tr>
  <c:forEach var="cu" items="${cus}"><c:forEach var="port" items="${cu.ports}">
  <tr><td><c:out value="${cu.hostName}"/></td><td><c:out value="${cu.name}"/></td><td>${port.portIndex}</td><td><c:out value="${port.portName}"/></td>
    <td><c:out value="${port.portType}"/></td><td><c:out value="${port.state}"/></td><td><c:out value="${port.status}"/></td><td><c:out value="${port.wwn}"/></td>
    <td><c:out value="${port.speed}"/></td><td><c:out value="${port.groupName}"/></td></tr>
  </c:forEach></c:forEach>
</table>
</c:if>
</body>
</html>
