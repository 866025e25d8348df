<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Quantum monitor</title></head>
<body>
<h1>Quantum monitor</h1>
<form action="QuantumMonitorServlet" method="get">
  Status <select name="status">
    <option value="0">All</option><option value="1" ${param.status == '1' ? 'selected' : ''}>Good</option><option value="2" ${param.status == '2' ? 'selected' : ''}>Warning</option><option value="3" ${param.status == '3' ? 'selected' : ''}>Failed</option>
  </select>
  <input type="submit" value="Show">
</form>
<table border="1">
  <tr>
    <c:forEach var="f" items="DeviceHostName,IPAddress,HostOS,Model,SerialNumber,Version,Status">
    <th><a href="QuantumMonitorServlet?status=${param.status}&amp;orderFld=${f}&amp;orderDir=${param.orderFld == f && param.orderDir == 'ASC' ? 'DESC' : 'ASC'}">${f}</a></th>
    </c:forEach>
  </tr>
  <c:forEach var="q" items="${devices}">
  <tr>
    <td><c:out value="${q.hostName}"/></td><td><c:out value="${q.ipAddress}"/></td><td><c:out value="${q.os}"/></td><td><c:out value="${q.model}"/></td>
    <td><c:out value="${q.serialNumber}"/></td><td><c:out value="${q.softwareRevision}"/></td><td>${q.statusString}</td>
  </tr>
  </c:forEach>
</table>
</body>
</html>
