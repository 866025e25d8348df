<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="s" value="${setupParam.spAgentSetupSection}"/>
<html>
<head><title>Agent setup section</title></head>
<body>
<h1>Agent setup section</h1>
<form method="post" action="AgentSection.do">
  <table>
    <tr><td>Section</td><td><input name="spAgentSetupSection.asSection" value="<c:out value="${s.asSection}"/>"/></td></tr>
    <tr><td>Description</td><td><input name="spAgentSetupSection.asSectionDescription" value="<c:out value="${s.asSectionDescription}"/>"/></td></tr>
    <tr><td>Display order</td><td><input name="spAgentSetupSection.displayOrder" value="${s.displayOrder}"/></td></tr>
    <tr><td>Administrators only</td><td><select name="spAgentSetupSection.adminOnly">
      <option value="0">No</option><option value="1" ${s.adminOnly == 1 ? 'selected' : ''}>Yes</option></select></td></tr>
  </table>
  <input type="submit" value="Save"/> <a href="AgentSetup.do?actionName=loadAgentSetup">Cancel</a>
</form>
</body>
</html>
