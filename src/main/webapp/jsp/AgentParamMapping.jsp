<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- setupParam: the form's AgentSetupCommand (AgentParam.do) or the parameter itself (AgentSetup.do editParam) --%>
<c:set var="cmd" value="${setupParam['class'].simpleName == 'AgentSetupCommand' ? setupParam : null}"/>
<c:set var="sp" value="${cmd != null ? cmd.spAgentSetup : setupParam}"/>
<c:set var="o" value="${agentSetupStaticOption}"/>
<html>
<head><title>Agent setup parameter</title></head>
<body>
<h1>Agent setup parameter</h1>
<form method="post" action="AgentParam.do">
  <c:if test="${sp.asIndex != null}"><input type="hidden" name="asIndex" value="${sp.asIndex}"/></c:if>
  <table>
    <tr><td>Index</td><td><input name="spAgentSetup.asIndex" value="${sp.asIndex}"/> (empty: the next free one)</td></tr>
    <tr><td>Name</td><td><input name="spAgentSetup.asName" value="<c:out value="${sp.asName}"/>"/></td></tr>
    <tr><td>Section</td><td><select name="spAgentSetup.asSection">
      <c:forEach var="s" items="${allSections}"><option ${s.asSection == sp.asSection ? 'selected' : ''}><c:out value="${s.asSection}"/></option></c:forEach></select></td></tr>
    <tr><td>Display name</td><td><input name="spAgentSetup.asDisplayName" value="<c:out value="${sp.asDisplayName}"/>"/></td></tr>
    <tr><td>Description</td><td><textarea name="spAgentSetup.asDescription"><c:out value="${sp.asDescription}"/></textarea></td></tr>
    <tr><td>Input type</td><td><select name="spAgentSetup.asInputType">
      <c:forEach var="v" items="${o.inputTypes}"><option ${v == sp.asInputType ? 'selected' : ''}>${v}</option></c:forEach></select></td></tr>
    <tr><td>Data type</td><td><select name="spAgentSetup.asDataType">
      <c:forEach var="v" items="${o.dataTypes}"><option ${v == sp.asDataType ? 'selected' : ''}>${v}</option></c:forEach></select></td></tr>
    <tr><td>Option names</td><td><input name="spAgentSetup.asDefaultNames" value="<c:out value="${sp.asDefaultNames}"/>"/></td></tr>
    <tr><td>Option values</td><td><input name="spAgentSetup.asDefaultValues" value="<c:out value="${sp.asDefaultValues}"/>"/></td></tr>
    <tr><td>Default value</td><td><input name="spAgentSetup.asValue" value="<c:out value="${sp.asValue}"/>"/></td></tr>
    <tr><td>Units</td><td><input name="spAgentSetup.asUnits" value="<c:out value="${sp.asUnits}"/>"/></td></tr>
    <tr><td>Exposed</td><td><select name="spAgentSetup.asExposed">
      <c:forEach var="v" items="${o.exposed}"><option ${v == sp.asExposed ? 'selected' : ''}>${v}</option></c:forEach></select></td></tr>
    <tr><td>Display row</td><td><input name="spAgentSetup.asDisplayRow" value="${sp.asDisplayRow}"/></td></tr>
    <tr><td>Encrypted (0/1)</td><td><input name="spAgentSetup.asEncrypted" value="${sp.asEncrypted}"/></td></tr>
    <tr><td>JavaScript</td><td><textarea name="spAgentSetup.asJavascript"><c:out value="${sp.asJavascript}"/></textarea></td></tr>
    <c:if test="${allAgents != null}">
    <tr><td>Agent types</td><td>
      <c:forEach var="a" items="${allAgents}">
        <c:set var="on" value=""/>
        <c:forEach var="id" items="${cmd.spAgentSetupToAgentTypes}"><c:if test="${id == a.agentTypeId}"><c:set var="on" value="checked"/></c:if></c:forEach>
        <label><input type="checkbox" name="agentSelect" value="${a.agentTypeId}" ${on}/> <c:out value="${a.agentName}"/></label><br/>
      </c:forEach></td></tr>
    <tr><td>Policies with their own value</td><td>
      <c:forEach var="pol" items="${allPolicy}">
        <c:set var="on" value=""/>
        <c:forEach var="id" items="${cmd.spAgentValuesList}"><c:if test="${id == pol.policyId}"><c:set var="on" value="checked"/></c:if></c:forEach>
        <label><input type="checkbox" name="policySelect" value="${pol.policyId}" ${on}/> <c:out value="${pol.policyName}"/></label><br/>
      </c:forEach></td></tr>
    <tr><td>Values by agent type<br/>(agent type id:value)</td><td>
      <c:forEach var="d" items="${cmd.spAgentDefaultValues}"><input name="multiAgentSelect" value="<c:out value="${d.agentTypeId}:${d.asValue}"/>"/><br/></c:forEach>
      <input name="multiAgentSelect" value=""/></td></tr>
    </c:if>
  </table>
  <input type="submit" value="Save"/> <a href="AgentSetup.do?actionName=loadAgentSetup">Cancel</a>
</form>
</body>
</html>
