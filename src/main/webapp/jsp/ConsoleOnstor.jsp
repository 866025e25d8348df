<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>ONStor console</title></head>
<body>
<h1>ONStor filer <c:out value="${hostStatus[1]}"/></h1>
<p>IP address: <c:out value="${hostStatus[2]}"/> | Last collected: <c:out value="${hostStatus[0]}"/> ago</p>
<c:set var="p" value="${consoleStatusInfo}"/>
<h2>Product</h2>
<table border="1">
  <tr><td>Product</td><td><c:out value="${p.productName}"/></td></tr>
  <tr><td>Model</td><td><c:out value="${p.model}"/></td></tr>
  <tr><td>Serial number</td><td><c:out value="${p.serialNumber}"/></td></tr>
  <tr><td>Software version</td><td><c:out value="${p.softwareVersion}"/></td></tr>
  <tr><td>Cluster</td><td><c:out value="${p.clusterName}"/></td></tr>
</table>
<h2>Virtual servers</h2>
<table border="1">
  <tr><th>Name</th><th>State</th><th>IP address</th><th>Domain</th></tr>
  <c:forEach var="v" items="${vsvrInfoList}"><tr><td><c:out value="${v.VsvrName}"/></td><td><c:out value="${v.State}"/></td><td><c:out value="${v.IpAddress}"/></td><td><c:out value="${v.DomainName}"/></td></tr></c:forEach>
</table>
<h2>Volume usage (MB)</h2>
<table border="1">
  <tr><th>Total</th><th>Used</th><th>Free</th></tr>
  <tr><td>${volumeUsage.totalMB}</td><td>${volumeUsage.usedMB}</td><td>${volumeUsage.freeMB}</td></tr>
</table>
<h2>Top ten volumes</h2>
<table border="1">
  <tr><th>Volume</th><th>Total MB</th><th>Used MB</th><th>Free MB</th><th>80% full</th><th>90% full</th><th>100% full</th></tr>
  <c:forEach var="f" items="${ehducList}"><c:set var="dates" value="${ehducDatesMap[f.id.fileSystemId]}"/>
  <tr><td><c:out value="${f.id.fileSystemId}"/></td><td>${f.totalMb}</td><td>${f.usedMb}</td><td>${f.freeMb}</td><td><c:out value="${dates[0]}"/></td><td><c:out value="${dates[1]}"/></td><td><c:out value="${dates[2]}"/></td></tr></c:forEach>
</table>
<h2>Performance</h2>
<p>CPU busy (%)<br><img src="output/${cpuImagePath}" alt="CPU busy"></p>
<p>Network (MB/s)<br><img src="output/${networkImagePath}" alt="Network"></p>
<form action="ConsoleOnstor.do" method="get">
  <input type="hidden" name="DeviceId" value="<c:out value='${DeviceId}'/>">
  <input type="hidden" name="os" value="<c:out value='${os}'/>">
  Events to show: <input type="text" name="eventLimit" value="<c:out value='${eventLimit}'/>"> <input type="submit" value="Refresh">
</form>
</body>
</html>
