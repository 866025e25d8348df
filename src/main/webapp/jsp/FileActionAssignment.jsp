<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>File action assignment</title></head>
<body>
<h1>File actions of policy <c:out value="${policy.policyName}"/></h1>
<p><a href="FileActionAssignmentServlet?state=fileActionAssign&amp;policyId=${policy.policyId}&amp;volumeType=0">Local file systems</a>
  <a href="FileActionAssignmentServlet?state=fileActionAssign&amp;policyId=${policy.policyId}&amp;volumeType=1">Remote shares</a></p>
<form method="post" action="FileActionAssignmentServlet">
  <input type="hidden" name="state" value="fileActionSave"/>
  <input type="hidden" name="policyId" value="${policy.policyId}"/>
  <input type="hidden" name="volumeType" value="${param.volumeType}"/>
  <p>Volumes whose files the actions may touch:</p>
  <select name="assignedNames" multiple="multiple" size="10">
    <c:forEach var="a" items="${assignedNames}"><option selected="selected" value="<c:out value='${a.deviceId}|${a.name}|${empty a.shareIp ? "N/A" : a.shareIp}|${empty a.directoryPattern ? ".*" : a.directoryPattern}'/>"><c:out value="${a.hostName} ${a.name} ${a.directoryPattern}"/></option></c:forEach>
    <c:forEach var="a" items="${availableNames}"><option value="<c:out value='${a.deviceId}|${a.name}|${empty a.shareIp ? "N/A" : a.shareIp}|.*'/>"><c:out value="${a.hostName} ${a.name}"/></option></c:forEach>
  </select>
  <p><input type="submit" value="Save"/></p>
</form>
<p><a href="PolicyServlet?state=editPolicy&amp;policyId=${policy.policyId}">Back to the policy</a></p>
</body>
</html>
