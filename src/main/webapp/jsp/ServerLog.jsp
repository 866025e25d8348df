<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>${productName} - Server log files</title></head>
<body>
<h1>Download the server log files</h1>
<form method="post" action="ServerLogServlet">
  <input type="hidden" name="state" value="${state}"/>
  <c:forEach var="component" items="${components}">
    <label><input type="checkbox" name="selLogs" value="${component}" checked="checked"/> <c:out value="${component}"/></label><br/>
  </c:forEach>
  <label><input type="radio" name="fileTypes" value="Current" checked="checked"/> Current log files</label>
  <label><input type="radio" name="fileTypes" value="All"/> All log files</label><br/>
  <input type="submit" value="Download"/>
</form>
</body>
</html>
