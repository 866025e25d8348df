<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Device setup parameters</title></head>
<body>
<h1>Device setup parameters</h1>
<table border="1">
  <tr><th>Index</th><th>Name</th><th>Section</th><th>Display name</th><th>Input</th><th>Data type</th><th>Exposed</th><th></th></tr>
  <c:forEach var="sp" items="${paramList}">
  <tr>
    <td>${sp.dsIndex}</td><td><c:out value="${sp.dsName}"/></td><td><c:out value="${sp.dsSectionName}"/></td>
    <td><c:out value="${sp.dsDisplayName}"/></td><td><c:out value="${sp.dsInputType}"/></td><td><c:out value="${sp.dsDataType}"/></td>
    <td><c:out value="${sp.dsExposed}"/></td>
    <td><a href="DeviceParam.do?dsIndex=${sp.dsIndex}">Edit</a>
      <a href="DeviceSetup.do?actionName=deleteParam&amp;dsIndex=${sp.dsIndex}" onclick="return confirm('Delete this parameter?');">Delete</a></td>
  </tr>
  </c:forEach>
</table>
<p><a href="DeviceParam.do">Add a parameter</a> | <a href="DeviceSetup.do?actionName=agentMap">Agent types</a> |
<a href="DeviceSetup.do?actionName=exportSetup">Export</a></p>
<form method="post" action="DeviceSetup.do?actionName=importSetup" enctype="multipart/form-data">
  Import <input type="file" name="file"/> <input type="submit" value="Import"/>
</form>
</body>
</html>
