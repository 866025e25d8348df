<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Default Fields</title></head>
<body>
<h1><c:out value="${template.name}"/>: fields selected by default</h1>
<form method="post" action="${pageContext.request.contextPath}/TemplateBuilderServlet">
  <input type="hidden" name="state" value="saveSelectedFields"/>
  <input type="hidden" name="templateId" value="${template.templateId}"/>
  <label>Selected <select name="fields" multiple="multiple" size="10">
    <c:forEach var="f" items="${selectedFields}"><option value="${f.fieldId}" selected="selected"><c:out value="${f.displayName}"/></option></c:forEach>
  </select></label>
  <label>Not selected <select name="availableFields" multiple="multiple" size="10">
    <c:forEach var="f" items="${availableFields}"><option value="${f.fieldId}" selected="selected"><c:out value="${f.displayName}"/></option></c:forEach>
  </select></label>
  <p>Fields highlighted in the first list become selected, those highlighted in the second unselected.</p>
  <input type="submit" value="Save"/>
</form>
</body>
</html>
