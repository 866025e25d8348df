<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Scripts</title></head>
<body>
<h1>Scripts</h1>
<c:if test="${not empty duplicate}"><p style="color:red"><c:out value="${duplicate}"/></p></c:if>
<table border="1">
  <tr><th>Script</th><th>Description</th><th>File</th><th></th></tr>
  <c:forEach var="s" items="${allscripts}">
  <tr>
    <td><a href="ScriptUpload.do?scriptId=${s.scriptId}"><c:out value="${s.scriptName}"/></a></td>
    <td><c:out value="${s.description}"/></td>
    <td><a href="ScriptList.do?actionName=downloadScript&amp;scriptid=${s.scriptId}"><c:out value="${s.fileName}"/></a></td>
    <td><a href="Script.do?scriptid=${s.scriptId}">Edit the file</a>
      <a href="ScriptList.do?actionName=deleteScript&amp;scriptid=${s.scriptId}" onclick="return confirm('Delete this script?')">Delete</a></td>
  </tr>
  </c:forEach>
</table>
<p><a href="ScriptUpload.do">Upload a script</a> <a href="ScriptServlet?state=schedulerulecreate">Schedule a script</a></p>
</body>
</html>
