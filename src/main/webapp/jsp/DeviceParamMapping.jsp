<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- setupParam: the form's DeviceSetupCommand (DeviceParam.do) or the parameter itself (DeviceSetup.do editParam) --%>
<c:set var="sp" value="${setupParam['class'].simpleName == 'DeviceSetupCommand' ? setupParam.spDeviceSetup : setupParam}"/>
<c:set var="o" value="${deviceSetupStaticOption}"/>
<html>
<head><title>Device setup parameter</title></head>
<body>
<h1>Device setup parameter</h1>
<form method="post" action="DeviceParam.do">
  <c:if test="${not empty param.dsIndex}"><input type="hidden" name="dsIndex" value="<c:out value="${param.dsIndex}"/>"/></c:if>
  <input type="hidden" name="spDeviceSetup.dsIndex" value="${sp.dsIndex}"/>
  <table>
    <tr><td>Index</td><td>${sp.dsIndex}</td></tr>
    <tr><td>Name</td><td><input name="spDeviceSetup.dsName" value="<c:out value="${sp.dsName}"/>"/></td></tr>
    <tr><td>Display name</td><td><input name="spDeviceSetup.dsDisplayName" value="<c:out value="${sp.dsDisplayName}"/>"/></td></tr>
    <tr><td>Section</td><td><input name="spDeviceSetup.dsSectionName" value="<c:out value="${sp.dsSectionName}"/>"/></td></tr>
    <tr><td>Description</td><td><textarea name="spDeviceSetup.dsDescription"><c:out value="${sp.dsDescription}"/></textarea></td></tr>
    <tr><td>Input type</td><td><select name="spDeviceSetup.dsInputType">
      <c:forEach var="v" items="${o.inputTypes}"><option ${v == sp.dsInputType ? 'selected' : ''}>${v}</option></c:forEach></select></td></tr>
    <tr><td>Data type</td><td><select name="spDeviceSetup.dsDataType">
      <c:forEach var="v" items="${o.dataTypes}"><option ${v == sp.dsDataType ? 'selected' : ''}>${v}</option></c:forEach></select></td></tr>
    <tr><td>Option values</td><td><input name="spDeviceSetup.dsOptionValues" value="<c:out value="${sp.dsOptionValues}"/>"/></td></tr>
    <tr><td>Option names</td><td><input name="spDeviceSetup.dsOptionNames" value="<c:out value="${sp.dsOptionNames}"/>"/></td></tr>
    <tr><td>May be empty</td><td><select name="spDeviceSetup.dsAllowNull">
      <c:forEach var="v" items="${o.allowNull}"><option ${v == sp.dsAllowNull ? 'selected' : ''}>${v}</option></c:forEach></select></td></tr>
    <tr><td>Exposed</td><td><select name="spDeviceSetup.dsExposed">
      <c:forEach var="v" items="${o.exposed}"><option ${v == sp.dsExposed ? 'selected' : ''}>${v}</option></c:forEach></select></td></tr>
    <tr><td>Encrypted</td><td><select name="spDeviceSetup.dsEncrypted">
      <c:forEach var="v" items="${o.encrypted}"><option ${v == sp.dsEncrypted ? 'selected' : ''}>${v}</option></c:forEach></select></td></tr>
    <tr><td>Level</td><td><input name="spDeviceSetup.dsLevel" value="<c:out value="${sp.dsLevel}"/>"/></td></tr>
    <tr><td>Value type</td><td><input name="spDeviceSetup.dsValueType" value="<c:out value="${sp.dsValueType}"/>"/></td></tr>
    <tr><td>JavaScript</td><td><textarea name="spDeviceSetup.dsJavascript"><c:out value="${sp.dsJavascript}"/></textarea></td></tr>
  </table>
  <input type="submit" value="Save"/> <a href="DeviceSetup.do?actionName=loadDeviceSetup">Cancel</a>
</form>
</body>
</html>
