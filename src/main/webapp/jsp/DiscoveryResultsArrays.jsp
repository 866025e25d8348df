<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Discovery results - storage arrays</title></head>
<body>
<h1>Discovery results - storage arrays</h1>
<p>Storage arrays found: ${arraysObjectCount}</p>
<p><a href="DiscoveryResults.do?actionName=getDiscoveredNodesResults&amp;type=ARRAY&amp;providerIp=<c:out value="${providerIp}"/>">Discovered storage arrays (JSON)</a></p>
<form method="post" action="DiscoveryResults.do">
  <input type="hidden" name="actionName" value="createDevice"/>
  Node ids <input name="id"/> agent (device id) <input name="agent"/>
  <input type="submit" value="Add as resources"/>
</form>
<p><a href="DiscoveryResults.do?actionName=getAgents&amp;type=ARRAY">Agents that can collect them (JSON)</a> |
<a href="DiscoveryResults.do?actionName=discoveryResultsDevices">All discovery results</a></p>
</body>
</html>
