<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Targeted discovery</title></head>
<body>
<h1>Targeted discovery: <c:out value="${param.SMISArrayName}"/></h1>
<form method="post" action="TargetedDiscovery.do">
  <input type="hidden" name="agentTypeId" value="1601"/>
  <input type="hidden" name="deviceType" value="<c:out value="${param.SMISArrayName}"/>"/>
  <table>
    <tr><td>Provider IP address</td><td><input name="ipAddress" list="providerIPs"/>
      <datalist id="providerIPs"><c:forEach var="o" items="${providerIPList}"><option value="<c:out value="${o.value}"/>"><c:out value="${o.label}"/></option></c:forEach></datalist>
      <c:out value="${IPAddress_Description}"/></td></tr>
    <tr><td>User name</td><td><input name="userName" value="<c:out value="${userName}"/>"/> <c:out value="${Username_Description}"/></td></tr>
    <tr><td>Password</td><td><input type="password" name="password" value="<c:out value="${password}"/>"/> <c:out value="${Password_Description}"/></td></tr>
  </table>
  <button type="submit" name="actionName" value="testConnection">Test the connection</button>
  <button type="submit" name="actionName" value="discover">Discover</button>
</form>
<p><a href="DiscoveryResults.do?actionName=discoveryResultsArrays">Discovered arrays</a></p>
</body>
</html>
