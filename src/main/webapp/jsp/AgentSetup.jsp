<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="p" uri="/WEB-INF/profiler.tld" %>
<jsp:useBean id="descriptionSb" class="java.lang.StringBuffer"/>
<html>
<head><title>Agent setup</title><script type="text/javascript" src="${pageContext.request.contextPath}/js/popups.js"></script>
<script type="text/javascript" src="${pageContext.request.contextPath}/js/deviceSettings.js"></script></head>
<body>
<c:choose>
<c:when test="${agentSetupList != null}">
<%-- one device's agent settings (DeviceConfigServlet) --%>
<h1>Agent setup</h1>
<c:if test="${closeWindow}"><script>window.close();</script></c:if>
<form name="saveAgentConfig" method="post" action="DeviceConfigServlet">
  <input type="hidden" name="state" value="saveDevice"/>
  <input type="hidden" name="DeviceId" value="<c:out value="${DeviceId}"/>"/>
  <input type="hidden" name="selectedGrpBy" value="<c:out value="${selectedGrpBy}"/>"/>
  <input type="hidden" name="filter" value="<c:out value="${filter}"/>"/>
  <input type="hidden" name="closeOnCancel" value="<c:out value="${param.closeOnCancel}"/>"/>
  <c:if test="${fromLanding}"><input type="hidden" name="pageFrom" value="GettingStarted"/></c:if>
  <table>
    <p:agentSetup agentSetupList="${agentSetupList}" descriptionSb="${descriptionSb}" showSectionName="true"/>
  </table>
  <input type="submit" value="Save"/>
  <%-- back where DeviceConfigServlet goes after a save --%>
  <c:url var="cancelUrl" value="DeviceListServlet"><c:param name="deviceState" value="cancelDevice"/>
    <c:if test="${not empty filter}"><c:param name="selectedGrpBy" value="${selectedGrpBy}"/><c:param name="filter" value="${filter}"/></c:if>
  </c:url>
  <a href="<c:out value="${fromLanding ? 'GettingStarted.do?actionName=main' : cancelUrl}"/>">Cancel</a>
</form>
${descriptionSb}
<c:forEach var="asp" items="${agentSetupList}">
  <c:if test="${asp.asIndex == 3105}"><c:set var="providerIp" value="${asp.asValue}"/></c:if>
  <c:if test="${asp.asIndex == 3106}"><c:set var="providerPort" value="${asp.asValue}"/></c:if>
  <c:if test="${asp.asIndex == 3107}"><c:set var="providerHttpsPort" value="${asp.asValue}"/></c:if>
  <c:if test="${asp.asIndex == 3102}"><c:set var="providerNamespace" value="${asp.asValue}"/></c:if>
  <c:if test="${asp.asIndex == 3103}"><c:set var="providerUser" value="${asp.asValue}"/></c:if>
  <c:if test="${asp.asIndex == 3104}"><c:set var="providerPassword" value="${asp.asValue}"/></c:if>
</c:forEach>
<c:if test="${providerIp != null}">
<h2>Test the provider</h2>
<form method="post" action="DeviceConfigServlet">
  <input type="hidden" name="state" value="confirmConfig"/>
  <input type="hidden" name="DeviceId" value="<c:out value="${DeviceId}"/>"/>
  <input type="hidden" name="confirmProtocol" value="http"/>
  <input type="hidden" name="confirmClassName" value=""/>
  IP address <input name="confirmIPAddress" value="<c:out value="${providerIp}"/>"/>
  HTTP port <input name="confirmHTTPPort" value="<c:out value="${providerPort}"/>"/>
  HTTPS port <input name="confirmHTTPSPort" value="<c:out value="${providerHttpsPort}"/>"/>
  Namespace <input name="confirmNamespace" value="<c:out value="${providerNamespace}"/>"/>
  User <input name="confirmUserName" value="<c:out value="${providerUser}"/>"/>
  Password <input type="password" name="confirmCredential" value="<c:out value="${providerPassword}"/>"/>
  <input type="submit" value="Test"/>
</form>
</c:if>
</c:when>
<c:otherwise>
<%-- the agent setup parameter definitions (AgentSetup.do, AgentParam.do) --%>
<h1>Agent setup parameters</h1>
<table border="1">
  <tr><th>Index</th><th>Name</th><th>Section</th><th>Display name</th><th>Input</th><th>Default</th><th>Exposed</th><th></th></tr>
  <c:forEach var="sp" items="${paramList}">
  <tr>
    <td>${sp.asIndex}</td><td><c:out value="${sp.asName}"/></td><td><c:out value="${sp.asSection}"/></td>
    <td><c:out value="${sp.asDisplayName}"/></td><td><c:out value="${sp.asInputType}"/></td><td><c:out value="${sp.asValue}"/></td>
    <td><c:out value="${sp.asExposed}"/></td>
    <td><a href="AgentParam.do?asIndex=${sp.asIndex}">Edit</a>
      <a href="AgentSetup.do?actionName=deleteParam&amp;asIndex=${sp.asIndex}" onclick="return confirm('Delete this parameter?');">Delete</a></td>
  </tr>
  </c:forEach>
</table>
<p><a href="AgentParam.do">Add a parameter</a> | <a href="AgentSection.do">Add a section</a> |
<a href="AgentSetup.do?actionName=agentMap">Agent types</a> | <a href="AgentSetup.do?actionName=agentView">Parameters by agent type and policy</a> |
<a href="AgentSetup.do?actionName=policyView">Parameters by policy</a> | <a href="AgentSetup.do?actionName=exportSetup">Export</a></p>
<form method="post" action="AgentSetup.do?actionName=importSetup" enctype="multipart/form-data">
  Import <input type="file" name="file"/> <input type="submit" value="Import"/>
</form>
</c:otherwise>
</c:choose>
</body>
</html>
