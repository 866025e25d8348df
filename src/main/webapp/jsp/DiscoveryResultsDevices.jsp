<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Discovery results</title></head>
<body>
<h1>Discovery results</h1>
<table border="1">
  <tr><td><a href="DiscoveryResults.do?actionName=discoveryResultsVcenter">VMware objects</a></td><td>${vmWareObjectCount}</td></tr>
  <tr><td><a href="DiscoveryResults.do?actionName=discoveryResultsArrays">Storage arrays</a></td><td>${arraysObjectCount}</td></tr>
  <tr><td><a href="DiscoveryResults.do?actionName=discoveryResultsSwitches">Switches</a></td><td>${switchesObjectCount}</td></tr>
</table>
<p><a href="DiscoveryResults.do?actionName=discoveryResultsESX">VMware ESX hosts</a></p>
</body>
</html>
