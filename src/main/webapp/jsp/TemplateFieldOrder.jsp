<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Field Order</title></head>
<body>
<h1><c:out value="${template.name}"/>: field order</h1>
<p>The fields highlighted are ordered as listed, first to last.</p>
<form method="post" action="${pageContext.request.contextPath}/TemplateBuilderServlet">
  <input type="hidden" name="state" value="saveFieldsOrder"/>
  <input type="hidden" name="templateId" value="${template.templateId}"/>
  <select name="fields" multiple="multiple" size="15">
    <c:forEach var="f" items="${orderedFields}"><option value="${f.fieldId}" selected="selected"><c:out value="${f.displayName}"/></option></c:forEach>
    <c:forEach var="f" items="${unorderedFields}"><option value="${f.fieldId}"><c:out value="${f.displayName}"/></option></c:forEach>
  </select>
  <input type="submit" value="Save"/>
</form>
</body>
</html>
