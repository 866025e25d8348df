<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<html>
<head><title>New Report</title></head>
<body>
<h1>New report: choose a template</h1>
<form method="get" action="${pageContext.request.contextPath}/ReportEditServlet">
  <input type="hidden" name="actionName" value="createNewReport"/>
  <select name="selectedOS">
    <option><c:out value="${param.selectedOS}"/></option><option>Enterprise</option>
    <c:forEach var="os" items="${osList}"><option><c:out value="${os}"/></option></c:forEach>
  </select>
  <input type="submit" value="Show"/>
</form>
<p>Category: <p:select name="category" stringOptions="${categories}" onChange="location.hash = this.value;"/></p>
<c:forEach var="cat" items="${categories}">
<h2 id="<c:out value="${cat}"/>"><c:out value="${cat}"/></h2>
<ul>
  <c:forEach var="t" items="${templates}"><c:if test="${t.category == cat}">
  <li><a href="ReportEditServlet?actionName=createNewReport&amp;editReportState=1&amp;templateId=${t.templateId}&amp;selectedOS=<c:out value="${param.selectedOS}"/>"><c:out value="${t.name}"/></a> <c:out value="${t.description}"/></li>
  </c:if></c:forEach>
</ul>
</c:forEach>
<a href="ReportEditServlet?actionName=listReports">Cancel</a>
</body>
</html>
