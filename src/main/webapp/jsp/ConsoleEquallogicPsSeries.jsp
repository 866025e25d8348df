<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>EqualLogic PS series console</title></head>
<body>
<h1>EqualLogic PS series group <c:out value="${hostStatus[1]}"/></h1>
<p>IP address: <c:out value="${hostStatus[2]}"/> | Last collected: <c:out value="${hostStatus[0]}"/> ago</p>
<h2>Group</h2>
<c:set var="a" value="${consoleStatusGroupAssetInfo}"/>
<c:set var="s" value="${consoleStatusGroupConfigInfo}"/>
<table border="1">
  <tr><td>Group name</td><td><c:out value="${a.groupName}"/></td></tr>
  <tr><td>Group IP address</td><td><c:out value="${a.groupIpAddress}"/></td></tr>
  <tr><td>Location</td><td><c:out value="${a.location}"/></td></tr>
  <tr><td>Contact</td><td><c:out value="${a.contact}"/></td></tr>
  <tr><td>Description</td><td><c:out value="${a.description}"/></td></tr>
  <tr><td>Firmware</td><td><c:out value="${a.firmwareVersion}"/></td></tr>
  <tr><td>Members</td><td>${a.totalMembers}</td></tr>
  <tr><td>Status</td><td><c:out value="${s.groupStatus}"/></td></tr>
  <tr><td>Volumes</td><td>${s.volumeCount}</td></tr>
  <tr><td>Snapshots</td><td>${s.snapshotCount}</td></tr>
  <tr><td>Replicas</td><td>${s.replicaCount}</td></tr>
  <tr><td>NTP server</td><td><c:out value="${s.ntpServer}"/></td></tr>
  <tr><td>SMTP server</td><td><c:out value="${s.smtpServer}"/></td></tr>
</table>
<h2>Usage (MB)</h2>
<table border="1">
  <tr><th>Total</th><th>Used</th><th>Free</th></tr>
  <tr><td>${consoleGroupUsageInfo.totalMB}</td><td>${consoleGroupUsageInfo.usedMB}</td><td>${consoleGroupUsageInfo.freeMB}</td></tr>
</table>
<h2>Storage pools</h2>
<table border="1">
  <tr><th>Pool</th><th>Total MB</th><th>Used MB</th><th>Free MB</th><th>Members</th><th>Volumes</th></tr>
  <c:forEach var="p" items="${poolList}"><tr><td><c:out value="${p.PoolName}"/></td><td>${p.TotalMB}</td><td>${p.UsedMB}</td><td>${p.FreeMB}</td><td>${p.MemberCount}</td><td>${p.VolumeCount}</td></tr></c:forEach>
</table>
<h2>Top ten volumes</h2>
<table border="1">
  <tr><th>Volume</th><th>Pool</th><th>Size MB</th><th>Used MB</th><th>Status</th></tr>
  <c:forEach var="v" items="${volumeList}"><tr><td><c:out value="${v.VolumeName}"/></td><td><c:out value="${v.PoolName}"/></td><td>${v.SizeMB}</td><td>${v.UsedMB}</td><td><c:out value="${v.Status}"/></td></tr></c:forEach>
</table>
<h2>Performance</h2>
<p>Total latency<br><img src="output/${totalLatencyImagePath}" alt="Total latency"></p>
<p>Total operations per second<br><img src="output/${totalOpsPerSecImagePath}" alt="Total operations per second"></p>
<form action="ConsoleEquallogicPsSeries.do" method="get">
  <input type="hidden" name="DeviceId" value="<c:out value='${DeviceId}'/>">
  Events to show: <input type="text" name="eventLimit" value="<c:out value='${eventLimit}'/>"> <input type="submit" value="Refresh">
</form>
</body>
</html>
