<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>New Template</title></head>
<body>
<h1>New report template</h1>
<form method="post" action="${pageContext.request.contextPath}/TemplateBuilderServlet">
  <input type="hidden" name="state" value="saveTemplateOne"/>
  <input type="hidden" name="os" value="<c:out value="${os}"/>"/>
  <label>Name <input type="text" name="name"/></label><br/>
  <label>Category <select name="Category"><c:forEach var="c" items="${templateCategories}"><option><c:out value="${c}"/></option></c:forEach></select></label><br/>
  <label>OS <select name="selectedOsList" multiple="multiple" size="6">
    <option selected="selected"><c:out value="${os}"/></option>
    <c:forEach var="o" items="${availableOsList}"><option><c:out value="${o}"/></option></c:forEach>
  </select></label><br/>
  <label>Raw table <select name="rawTable"><c:forEach var="t" items="${tables}"><option><c:out value="${t}"/></option></c:forEach></select></label><br/>
  <label>Summary table <select name="summaryTable"><option value=""></option><c:forEach var="t" items="${tables}"><option><c:out value="${t}"/></option></c:forEach></select></label><br/>
  <input type="submit" value="Next"/>
</form>
</body>
</html>
