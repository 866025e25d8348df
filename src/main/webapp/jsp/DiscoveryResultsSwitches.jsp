<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Discovery results - switches</title></head>
<body>
<h1>Discovery results - switches</h1>

<p><a href="DiscoveryResults.do?actionName=getDiscoveredNodesResults&amp;type=SWITCH">Discovered switches (JSON)</a></p>
<form method="post" action="DiscoveryResults.do">
  <input type="hidden" name="actionName" value="createDevice"/>
  Node ids <input name="id"/> agent (device id) <input name="agent"/>
  <input type="submit" value="Add as resources"/>
</form>
<p><a href="DiscoveryResults.do?actionName=getAgents&amp;type=SWITCH">Agents that can collect them (JSON)</a> |
<a href="DiscoveryResults.do?actionName=discoveryResultsDevices">All discovery results</a></p>
</body>
</html>
