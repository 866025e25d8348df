<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="report" value="${sessionScope[param.timeStamp]}"/>
<html>
<head><title>Report Fields</title></head>
<body>
<h1><c:out value="${report.template.name}"/>: choose the fields</h1>
<form method="post" action="${pageContext.request.contextPath}/ReportEditServlet">
  <input type="hidden" name="actionName" value="<c:out value="${param.actionName}"/>"/>
  <input type="hidden" name="editReportState" value="2"/>
  <input type="hidden" name="timeStamp" value="<c:out value="${param.timeStamp}"/>"/>
  <c:forEach var="f" items="${report.template.availableFields}">
    <c:set var="checked" value="${empty report.fields and f.selected}"/>
    <c:forEach var="s" items="${report.fields}"><c:if test="${s.fieldId == f.fieldId}"><c:set var="checked" value="${true}"/></c:if></c:forEach>
    <label><input type="checkbox" name="selectedFields" value="${f.fieldId}"<c:if test="${checked}"> checked="checked"</c:if>/> <c:out value="${f.displayName}"/></label><br/>
  </c:forEach>
  <input type="submit" value="Next"/>
</form>
<a href="ReportEditServlet?actionName=listReports&amp;timeStamp=<c:out value="${param.timeStamp}"/>">Cancel</a>
</body>
</html>
