<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Module log</title></head>
<body>
<h1>${pageTitle.html}</h1>
<form method="get" action="ModuleServlet" target="moduleLog">
  <input type="hidden" name="state" value="state_displayloglines"/>
  <input type="hidden" name="DeviceId" value="${DeviceId}"/>
  Module
  <select name="ModuleName">
    <c:forEach var="m" items="${availModules}"><option ${m == selectedModule ? 'selected' : ''}><c:out value="${m}"/></option></c:forEach>
  </select>
  Lines <input name="numOfLines" value="100" size="5"/>
  Page <input name="pageNum" value="1" size="3"/>
  <input type="submit" value="Show"/>
</form>
<iframe name="moduleLog" width="100%" height="500"></iframe>
</body>
</html>
