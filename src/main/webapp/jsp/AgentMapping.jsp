<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Agent types</title></head>
<body>
<c:set var="device" value="${agentDefaultValue != null}"/>
<h1>${device ? 'Device' : 'Agent'} setup parameters of an agent type</h1>
<form method="get" action="${device ? 'DeviceSetup.do' : 'AgentSetup.do'}">
  <input type="hidden" name="actionName" value="agentMap"/>
  <select name="agentSelect">
    <c:forEach var="a" items="${agentList}"><option value="${a.agentTypeId}" ${a.agentTypeId == selectAgent ? 'selected' : ''}><c:out value="${a.agentName}"/></option></c:forEach>
  </select>
  <input type="submit" value="Show"/>
</form>
<c:choose>
<c:when test="${device}">
<form method="post" action="DeviceSetup.do">
  <input type="hidden" name="actionName" value="saveAgentMapping"/>
  <input type="hidden" name="agentSelect" value="<c:out value="${selectAgent}"/>"/>
  <table border="1">
    <tr><th>Used</th><th>Parameter</th><th>Display name (index:name)</th><th>Default (index:value)</th><th>Unique</th><th>Correlation</th></tr>
    <c:forEach var="sp" items="${paramList}">
    <c:set var="opt" value="${agentOptionValue[sp.dsIndex]}"/>
    <tr>
      <td><input type="checkbox" name="paramSelect" value="${sp.dsIndex}" ${agentParamMap[sp.dsIndex] ? 'checked' : ''}/></td>
      <td>${sp.dsIndex} <c:out value="${sp.dsName}"/></td>
      <td><input name="alias" value="<c:out value="${sp.dsIndex}:${opt[2]}"/>"/></td>
      <td><input name="optionSelect" value="<c:out value="${sp.dsIndex}:${opt[1]}"/>"/></td>
      <td><input type="checkbox" name="duplicateSelect" value="${sp.dsIndex}:1" ${opt[3] == '1' ? 'checked' : ''}/></td>
      <td><select name="correlationSelect">
        <c:forEach var="corr" items="${correlationList}"><option value="${sp.dsIndex}:${corr.key == '0' ? '' : corr.key}" ${corr.key == opt[4] ? 'selected' : ''}><c:out value="${corr.value}"/></option></c:forEach>
      </select></td>
    </tr>
    </c:forEach>
  </table>
  <input type="submit" value="Save"/>
</form>
<p><a href="DeviceSetup.do?actionName=loadDeviceSetup">Device setup parameters</a></p>
</c:when>
<c:otherwise>
<table border="1">
  <tr><th>Used</th><th>Parameter</th><th>Default</th><th>Value for this agent type</th></tr>
  <c:forEach var="sp" items="${paramList}">
  <tr><td>${agentParamMap[sp.asIndex] ? 'Yes' : ''}</td><td>${sp.asIndex} <c:out value="${sp.asName}"/></td>
    <td><c:out value="${sp.asValue}"/></td><td><c:out value="${agentOptionValue[sp.asIndex]}"/></td></tr>
  </c:forEach>
</table>
<p><a href="AgentSetup.do?actionName=agentView&amp;agentTypeId=<c:out value="${selectAgent}"/>">Change the parameters of this agent type</a> |
<a href="AgentSetup.do?actionName=loadAgentSetup">Agent setup parameters</a></p>
</c:otherwise>
</c:choose>
</body>
</html>
