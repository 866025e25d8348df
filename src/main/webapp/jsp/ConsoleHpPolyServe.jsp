<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>HP PolyServe console</title></head>
<body>
<h1>HP PolyServe cluster <c:out value="${hostStatus[1]}"/></h1>
<p>IP address: <c:out value="${hostStatus[2]}"/> | Last collected: <c:out value="${hostStatus[0]}"/> ago</p>
<h2>Volume usage (MB)</h2>
<table border="1">
  <tr><th>Total</th><th>Used</th><th>Free</th></tr>
  <tr><td>${volumeUsage.totalMB}</td><td>${volumeUsage.usedMB}</td><td>${volumeUsage.freeMB}</td></tr>
</table>
<h2>Volumes, dynamic volumes and disks</h2>
<table border="1">
  <tr><th></th><th>Count</th><th>Fragments / imported</th><th>Size MB</th></tr>
  <tr><td>Volumes</td><td>${totalVolList[0]}</td><td>${totalVolList[1]}</td><td>${totalVolList[2]}</td></tr>
  <tr><td>Dynamic volumes</td><td>${totalDynVolList[0]}</td><td>${totalDynVolList[1]}</td><td>${totalDynVolList[2]}</td></tr>
  <tr><td>Disks</td><td>${totalDisks[0]}</td><td>${totalDisks[1]}</td><td>${totalDisks[2]}</td></tr>
</table>
<h2>Top ten file systems</h2>
<table border="1">
  <tr><th>File system</th><th>Total MB</th><th>Used MB</th><th>Free MB</th><th>80% full</th><th>90% full</th><th>100% full</th></tr>
  <c:forEach var="f" items="${ehducList}"><c:set var="dates" value="${ehducDatesMap[f.id.fileSystemId]}"/>
  <tr><td><c:out value="${f.id.fileSystemId}"/></td><td>${f.totalMb}</td><td>${f.usedMb}</td><td>${f.freeMb}</td><td><c:out value="${dates[0]}"/></td><td><c:out value="${dates[1]}"/></td><td><c:out value="${dates[2]}"/></td></tr></c:forEach>
</table>
</body>
</html>
