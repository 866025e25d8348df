<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Modules</title></head>
<body>
<h1>Modules</h1>
<form method="post" action="ModuleList.do">
  <input type="hidden" name="actionName" value="deleteMod"/>
  <table border="1">
    <tr><th></th><th>Module</th><th>Name</th><th>Version</th><th>Type</th></tr>
    <c:forEach var="m" items="${allModules}">
    <tr><td><input type="checkbox" name="ModuleId" value="${m.id}"/></td><td><c:out value="${m.displayName}"/></td>
      <td><c:out value="${m.name}"/></td><td><c:out value="${m.version}"/></td><td>${m.type}</td></tr>
    </c:forEach>
  </table>
  <input type="submit" value="Delete the selected modules" onclick="return confirm('Delete the selected modules?');"/>
</form>
<p><a href="Module.do?actionName=showMainPage">Add a module</a> | <a href="ModulePush.do">Push modules to agents</a></p>
</body>
</html>
