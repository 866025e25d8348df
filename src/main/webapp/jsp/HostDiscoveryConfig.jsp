<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Host discovery</title></head>
<body>
<h1>Host discovery</h1>
<p>One address, or a range written "start -&gt; end". Empty a field to remove it.</p>
<form method="post" action="HostDiscoveryConfig.do">
  <input type="hidden" name="_includedIpAddresses" value=""/>
  <input type="hidden" name="_excludedIpAddresses" value=""/>
  <h2>Addresses to discover</h2>
  <c:forEach var="ip" items="${hostDiscoveryConfig.includedIpAddresses}"><input name="includedIpAddresses" value="<c:out value="${ip}"/>"/><br/></c:forEach>
  <input name="includedIpAddresses" value=""/>
  <h2>Addresses to skip</h2>
  <c:forEach var="ip" items="${hostDiscoveryConfig.excludedIpAddresses}"><input name="excludedIpAddresses" value="<c:out value="${ip}"/>"/><br/></c:forEach>
  <input name="excludedIpAddresses" value=""/>
  <p><input type="submit" value="Save"/></p>
</form>
<p><a href="DiscoverHostListServlet?deviceState=discoverHosts">Discovered hosts</a></p>
</body>
</html>
