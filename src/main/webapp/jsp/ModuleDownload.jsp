<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Module data</title></head>
<body>
<h1>${pageTitle.html}</h1>
<c:if test="${not empty errorMessage}"><p style="color:red"><c:out value="${errorMessage}"/></p></c:if>
<form method="post" action="ModuleServlet">
  <input type="hidden" name="state" value="state_savemod"/>
  <input type="hidden" name="DeviceId" value="${DeviceId}"/>
  <p>Modules:<br/>
  <select name="selectedModules" multiple="multiple" size="8">
    <c:forEach var="m" items="${availModules}"><option><c:out value="${m}"/></option></c:forEach>
    <c:forEach var="m" items="${selectedModule}"><option selected="selected"><c:out value="${m}"/></option></c:forEach>
  </select></p>
  <p><label><input type="radio" name="fileTypes" value="AllFiles" checked="checked"/> All files</label>
  <label><input type="radio" name="fileTypes" value="Selected"/> These files:</label>
  <label><input type="checkbox" name="fileTypeLogs"/> logs</label>
  <select name="logtype"><option value="all">all logs</option><option value="current">current log only</option></select>
  <label><input type="checkbox" name="fileTypeXml"/> configuration</label>
  <label><input type="checkbox" name="fileTypeData"/> data</label></p>
  <input type="submit" value="Download"/>
</form>
</body>
</html>
