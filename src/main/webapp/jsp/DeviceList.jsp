<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Resources</title></head>
<body>
<h1>Resources</h1>
<c:if test="${closeWindow}"><script>window.close();</script></c:if>
<form method="get" action="DeviceListServlet">
  <input type="hidden" name="selectedGrpBy" value="<c:out value="${selectedGrpBy}"/>"/>
  Operating system:
  <select name="filter">
    <option value="None">All</option>
    <c:forEach var="os" items="${FilterList}">
    <option value="<c:out value="${os}"/>" ${os == filter ? 'selected' : ''}><c:out value="${os}"/></option>
    </c:forEach>
  </select>
  <input type="submit" value="Filter"/>
</form>
<table border="1">
  <tr><th>Name</th><th>IP address</th><th>Operating system</th><th>Active</th><th></th></tr>
  <c:forEach var="d" items="${allDevices}">
  <tr>
    <td><a href="DeviceEditServlet?deviceState=editDevice&amp;DeviceId=${d.deviceId}"><c:out value="${d.hostName}"/></a></td>
    <td><c:out value="${d.deviceIPAdress}"/></td>
    <td><c:out value="${d.os}"/></td>
    <td><a href="DeviceListServlet?deviceState=changeActive&amp;DeviceId=${d.deviceId}">${d.active == 1 ? 'Yes' : 'No'}</a></td>
    <td>
      <a href="DeviceConfigServlet?state=configDevice&amp;DeviceId=${d.deviceId}">Configure</a>
      <a href="ModuleServlet?state=state_downloadmod&amp;DeviceId=${d.deviceId}">Module data</a>
      <a href="ModuleServlet?state=state_viewmodulelog&amp;DeviceId=${d.deviceId}">Module logs</a>
      <a href="DeviceListServlet?deviceState=deleteDevice&amp;DeviceId=${d.deviceId}" onclick="return confirm('Delete this resource?');">Delete</a>
    </td>
  </tr>
  </c:forEach>
</table>
<form method="post" action="DeviceEditServlet">
  <input type="hidden" name="deviceState" value="createDevice"/>
  Add a resource of type
  <select name="selLicensedAgent">
    <c:forEach var="a" items="${licensedAgents}">
    <option value="${a.agentTypeId}"><c:out value="${a.agentName}"/></option>
    </c:forEach>
  </select>
  <select name="AddDeviceType"><option value="Manual">entered by hand</option><option value="Discovery">found by discovery</option></select>
  <input type="submit" value="Add"/>
</form>
<p><a href="SearchDevices.do?actionName=search">Search resources</a> |
<a href="DiscoverHostListServlet?deviceState=discoverHosts">Discovered hosts</a> |
<a href="HostDiscoveryConfig.do">Host discovery</a></p>
</body>
</html>
