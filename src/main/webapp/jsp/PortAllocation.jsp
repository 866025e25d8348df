<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- Shown by PortAllocation.do (command portAllocation) and by PortAllocationServlet (Group, cus). --%>
<c:choose>
  <c:when test="${not empty portAllocation}"><c:set var="grp" value="${portAllocation.group}"/><c:set var="units" value="${portAllocation.cus}"/><c:set var="target" value="PortAllocation.do"/></c:when>
  <c:otherwise><c:set var="grp" value="${Group}"/><c:set var="units" value="${cus}"/><c:set var="target" value="PortAllocationServlet"/></c:otherwise>
</c:choose>
<html>
<head><title>Port allocation</title></head>
<body>
<h1>Ports of <c:out value="${grp.groupName}"/></h1>
<form method="post" action="${target}">
  <input type="hidden" name="GroupId" value="${grp.groupId}"/>
  <input type="hidden" name="state" value="save"/>
  <c:set var="n" value="0"/>
  <table border="1">
    <tr><th>Switch</th><th>Unit</th><th>Port</th><th>Name</th><th>Type</th><th>State</th><th>Group</th><th>Allocation</th></tr>
    <c:forEach var="cu" items="${units}">
      <c:forEach var="port" items="${cu.ports}">
        <c:set var="n" value="${n + 1}"/>
        <c:set var="key" value="${cu.deviceId}_${cu.cuId}_${port.portIndex}_"/>
        <tr><td><c:out value="${cu.hostName}"/></td><td><c:out value="${cu.name}"/></td><td>${port.portIndex}</td><td><c:out value="${port.portName}"/></td>
          <td><c:out value="${port.portType}"/></td><td><c:out value="${port.state}"/></td><td><c:out value="${port.groupName}"/></td>
          <td><select name="hiddenport${n}">
            <option value="<c:out value="${key}"/>${port.groupId}">unchanged</option>
            <option value="<c:out value="${key}"/>${grp.groupId}">this group</option>
            <option value="<c:out value="${key}"/>0">free</option>
          </select></td></tr>
      </c:forEach>
    </c:forEach>
  </table>
  <input type="submit" value="Save"/>
</form>
</body>
</html>
