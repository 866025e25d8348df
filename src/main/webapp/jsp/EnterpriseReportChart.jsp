<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title><c:out value="${map.title}"/></title></head>
<body>
<h1><c:out value="${map.title}"/></h1>
<form method="get" action="${pageContext.request.contextPath}/EnterpriseReportChartServlet">
  <input type="hidden" name="templateId" value="<c:out value="${param.templateId}"/>"/>
  <input type="hidden" name="groupBy" value="<c:out value="${param.groupBy}"/>"/>
  <input type="hidden" name="table" value="<c:out value="${param.table}"/>"/>
  <input type="hidden" name="displayValue" value="<c:out value="${map.displayValue}"/>"/>
  <c:forEach var="f" items="${filters}"><input type="hidden" name="${f.key}" value="<c:out value="${f.value}"/>"/></c:forEach>
  <select name="timePeriodIndex">
    <c:forEach var="tp" items="${timePeriods}"><option value="${tp.index}"<c:if test="${timePeriodIndex == tp.index}"> selected="selected"</c:if>><c:out value="${tp.name}"/></option></c:forEach>
  </select>
  <input type="submit" value="Show"/>
</form>
<img src="${pageContext.request.contextPath}/output/<c:out value="${map.fileName}"/>" width="${map.width}" height="${map.height}" alt="<c:out value="${map.title}"/>"/>
</body>
</html>
