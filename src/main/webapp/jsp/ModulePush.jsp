<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="cmd" value="${modulePush}"/>
<html>
<head><title>Push modules</title></head>
<body>
<h1>Push modules to agents</h1>
<form method="post" action="ModulePush.do">
  <p>Push name <input name="pushName" value="<c:out value="${cmd.pushName}"/>"/></p>
  <p>Modules<br/>
  <select name="agentSetupSelModules" multiple="multiple" size="8">
    <c:forEach var="m" items="${cmd.agentSetupAllModules}"><option value="${m.id}"><c:out value="${m.displayName}"/> <c:out value="${m.version}"/></option></c:forEach>
  </select></p>
  <p>Agents of
  <select name="grpDevicesBy"><option ${cmd.grpDevicesBy == 'Groups' ? 'selected' : ''}>Groups</option><option ${cmd.grpDevicesBy == 'Policies' ? 'selected' : ''}>Policies</option></select>
  <select name="filter"><option>All</option>
    <c:forEach var="f" items="${cmd.filterList}"><option ${f == cmd.filter ? 'selected' : ''}><c:out value="${f}"/></option></c:forEach>
  </select><br/>
  <select name="agentSetupSelAgents" multiple="multiple" size="8">
    <c:forEach var="a" items="${cmd.agentSetupAllAgents}"><option value="${a.deviceId}"><c:out value="${a.hostName}"/> (<c:out value="${a.deviceIPAdress}"/>)</option></c:forEach>
  </select></p>
  <input type="submit" value="Push"/>
</form>
<p><a href="ModuleList.do?actionName=showMainPage">Modules</a></p>
</body>
</html>
