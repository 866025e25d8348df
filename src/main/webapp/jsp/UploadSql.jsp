<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Load SQL</title></head>
<body>
<h1>Load template SQL</h1>
<c:if test="${not empty param.errorMsg}"><p class="error"><c:out value="${param.errorMsg}"/></p></c:if>
<form method="post" action="${pageContext.request.contextPath}/TemplateBuilderServlet?state=loadSql" enctype="multipart/form-data">
  <input type="file" name="sqlFile"/>
  <input type="submit" value="Load"/>
</form>
</body>
</html>
