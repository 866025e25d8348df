<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<html>
<head><title>${state} Field</title></head>
<body>
<h1>${state} field ${field.fieldId}</h1>
<form method="post" action="${pageContext.request.contextPath}/TemplateBuilderServlet">
  <input type="hidden" name="state" value="saveField"/>
  <input type="hidden" name="fieldId" value="${field.fieldId}"/>
  <input type="hidden" name="templateId" value="${field.templateId}"/>
  <label>Column <input type="text" name="actualName" value="<c:out value="${field.actualName}"/>" size="60"/></label><br/>
  <label>Display name <input type="text" name="displayName" value="<c:out value="${field.displayName}"/>"/></label><br/>
  <label>Description <input type="text" name="description" value="<c:out value="${field.description}"/>" size="60"/></label><br/>
  <label>Units <input type="text" name="units" value="<c:out value="${field.units}"/>"/></label><br/>
  <label>Selected <select name="selected"><option value="t">yes</option><option value="f"<c:if test="${not field.selected}"> selected="selected"</c:if>>no</option></select></label><br/>
  <c:forEach var="flag" items="chartable,pieChartable,groupable,trendable,rulable,forecastable,alwaysInclude">
    <label><c:out value="${flag}"/> <select name="${flag}"><option value="0">no</option><option value="1"<c:if test="${field[flag]}"> selected="selected"</c:if>>yes</option></select></label>
  </c:forEach><br/>
  <c:forEach var="num" items="conversionMethodIndex:conversionMethod,dataType:data,currentHistoricalType:currentHistoricalType,rawSummaryType:rawSummaryType,summaryFunction:summaryFunction,summaryFunctionCurrent:summaryFunctionCurrent,dataKeyTypeId:dataKeyTypeId,access:access,sortOrder:order">
    <c:set var="prop" value="${fn:substringBefore(num, ':')}"/>
    <label><c:out value="${fn:substringAfter(num, ':')}"/> <input type="text" name="${fn:substringAfter(num, ':')}" value="${field[prop]}" size="4"/></label>
  </c:forEach><br/>
  <input type="submit" value="Save"/>
</form>
<a href="TemplateBuilderServlet?state=listFields&amp;templateId=${field.templateId}">Fields</a>
</body>
</html>
