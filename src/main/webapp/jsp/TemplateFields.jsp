<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Template Fields</title></head>
<body>
<h1><c:out value="${template.name}"/>: fields</h1>
<p>Check the columns to leave out of the template.</p>
<form method="post" action="${pageContext.request.contextPath}/TemplateBuilderServlet">
  <input type="hidden" name="state" value="saveTemplateTwo"/>
  <input type="hidden" name="templateId" value="${template.templateId}"/>
  <c:forEach var="f" items="${fields}">
    <label><input type="checkbox" name="availableFields" value="<c:out value="${f.actualName}"/>"/> <c:out value="${f.displayName}"/></label><br/>
  </c:forEach>
  <input type="submit" value="Next"/>
</form>
</body>
</html>
