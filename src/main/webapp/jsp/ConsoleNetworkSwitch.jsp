<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Network switch console</title></head>
<body>
<h1>Network switch <c:out value="${hostStatus[1]}"/></h1>
<p>IP address: <c:out value="${hostStatus[2]}"/> | Last collected: <c:out value="${hostStatus[0]}"/> ago</p>
<c:set var="s" value="${consoleStatusInfo}"/>
<h2>System</h2>
<table border="1">
  <tr><td>Name</td><td><c:out value="${s.sysName}"/></td></tr>
  <tr><td>Description</td><td><c:out value="${s.sysDescr}"/></td></tr>
  <tr><td>Object id</td><td><c:out value="${s.sysObjectId}"/></td></tr>
  <tr><td>Up time (ticks)</td><td>${s.sysUpTime}</td></tr>
  <tr><td>Contact</td><td><c:out value="${s.sysContact}"/></td></tr>
  <tr><td>Location</td><td><c:out value="${s.sysLocation}"/></td></tr>
  <tr><td>Services</td><td>${s.sysServices}</td></tr>
</table>
<h2>Network</h2>
<p>Mb per second<br><img src="output/${networkMbPerSecImagePath}" alt="Mb per second"></p>
<p>Packets per second<br><img src="output/${networkPacketsPerSecImagePath}" alt="Packets per second"></p>
<form action="ConsoleNetworkSwitch.do" method="get">
  <input type="hidden" name="DeviceId" value="<c:out value='${DeviceId}'/>">
  Events to show: <input type="text" name="eventLimit" value="<c:out value='${eventLimit}'/>"> <input type="submit" value="Refresh">
</form>
</body>
</html>
