<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Capacity Planning</title></head>
<body>
<c:url var="planner" value="/VCConsoleServlet"><c:param name="state" value="capacityPlan"/><c:param name="field" value="${param.field}"/></c:url>
<iframe name="text" src="${planner}" width="100%" height="95%"></iframe>
</body>
</html>
