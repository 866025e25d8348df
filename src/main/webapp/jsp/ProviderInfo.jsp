<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>SMI-S provider</title></head>
<body>
<h1>SMI-S provider</h1>
<p>Arrays of this type are reached through their SMI-S provider. Find them with a
<a href="TargetedDiscovery.do?actionName=main&amp;SMISArrayName=<c:out value="${agentName}"/>">targeted discovery</a>
of the provider, or enter the array by hand.</p>
<form method="post" action="DeviceEditServlet">
  <input type="hidden" name="deviceState" value="createDeviceContinue"/>
  <input type="hidden" name="selLicensedAgent" value="<c:out value="${param.selLicensedAgent}"/>"/>
  <input type="submit" value="Enter by hand"/>
</form>
</body>
</html>
