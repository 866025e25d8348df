<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Template Fields</title></head>
<body>
<h1><c:out value="${template.name}"/>: fields</h1>
<table>
  <tr><th>Id</th><th>Display name</th><th>Column</th><th>Selected</th><th>Chartable</th><th>Order</th><th></th></tr>
  <c:forEach var="f" items="${availableFields}">
  <tr><td>${f.fieldId}</td><td><c:out value="${f.displayName}"/></td><td><c:out value="${f.actualName}"/></td><td>${f.selected}</td><td>${f.chartable}</td><td>${f.sortOrder}</td>
    <td><a href="TemplateBuilderServlet?state=editField&amp;templateId=${template.templateId}&amp;fieldId=${f.fieldId}">Edit</a>
      <a href="TemplateBuilderServlet?state=deleteField&amp;templateId=${template.templateId}&amp;fieldId=${f.fieldId}">Delete</a></td></tr>
  </c:forEach>
</table>
<a href="TemplateBuilderServlet?state=createField&amp;templateId=${template.templateId}">New field</a>
<a href="TemplateBuilderServlet?state=chooseSelectedFields&amp;templateId=${template.templateId}">Default fields</a>
<a href="TemplateBuilderServlet?state=chooseFieldsOrder&amp;templateId=${template.templateId}">Field order</a>
<a href="TemplateBuilderServlet?state=editTemplate&amp;templateId=${template.templateId}">Template</a>
</body>
</html>
