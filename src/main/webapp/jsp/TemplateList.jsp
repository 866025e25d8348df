<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Report Templates</title></head>
<body>
<h1>Report Templates (<c:out value="${param.dbName}"/> on <c:out value="${param.dbHost}"/>)</h1>
<table>
  <tr><th>Id</th><th>Name</th><th>Category</th><th>OS</th><th></th></tr>
  <c:forEach var="t" items="${templates}">
  <tr><td>${t.templateId}</td>
    <td><a href="TemplateBuilderServlet?state=editTemplate&amp;templateId=${t.templateId}"><c:out value="${t.name}"/></a></td>
    <td><c:out value="${t.category}"/></td><td><c:out value="${t.osList}"/></td>
    <td><a href="TemplateBuilderServlet?state=listFields&amp;templateId=${t.templateId}">Fields</a>
      <a href="TemplateBuilderServlet?state=deleteTemplate&amp;templateId=${t.templateId}">Delete</a></td></tr>
  </c:forEach>
</table>
<a href="TemplateBuilderServlet?state=createTemplate&amp;os=All">New template</a>
<a href="TemplateBuilderServlet?state=exportTemplates">Export templates</a>
<a href="TemplateBuilderServlet?state=exportQuickReports">Export quick reports</a>
<a href="jsp/UploadSql.jsp">Load SQL</a>
</body>
</html>
