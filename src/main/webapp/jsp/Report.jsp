<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<p:captureFile capture="${param.captureFile == 'true'}" email="${email}">
<html>
<head><title><c:out value="${report.reportName}"/></title></head>
<body>
<h1>${titleIcon} ${pageTitle}</h1>
<div><c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach></div>
${tabMenu}
<h1><c:out value="${chartTitle}"/></h1>
<p>Chart data (<c:out value="${chartLeftAxis}"/><c:if test="${not empty chartRightAxis}">, <c:out value="${chartRightAxis}"/></c:if>):
  <a href="${pageContext.request.contextPath}/RunReportServlet?jsonId=${jsonIdSessionAttr}">JSON</a></p>
<c:if test="${not empty chartableFields and not empty param.DeviceId}">
  <%-- the chosen field (the template's default at first), series value and time range --%>
  <c:set var="f0" value="${chartableFields[0]}"/>
  <c:forEach var="f" items="${chartableFields}"><c:if test="${f.fieldId == (empty param.fieldToChart ? template.defaultFieldToChart.fieldId : param.fieldToChart)}"><c:set var="f0" value="${f}"/></c:if></c:forEach>
  <c:set var="one" value="${not empty param.value and param.value != 'All' and param.value != 'None Available' and not fn:startsWith(param.value, 'Top ')}"/>
  <c:catch var="quickChartError"><c:choose>
    <c:when test="${f0.units == '%' and one}"><p:quickChartExtend templateId="${template.templateId}" fieldToChart="${f0.actualName}" deviceId="${param.DeviceId}" timePeriod="${endTime - startTime}" summaryUnit="${summaryUnit}" seriesField="${seriesField}" seriesValue="${param.value}" title="${f0.displayName}" isPercentage="true"/></c:when>
    <c:when test="${f0.units == '%'}"><p:quickChartExtend templateId="${template.templateId}" fieldToChart="${f0.actualName}" deviceId="${param.DeviceId}" timePeriod="${endTime - startTime}" summaryUnit="${summaryUnit}" title="${f0.displayName}" isPercentage="true"/></c:when>
    <c:when test="${one}"><p:quickChart templateId="${template.templateId}" fieldToChart="${f0.actualName}" deviceId="${param.DeviceId}" timePeriod="${endTime - startTime}" summaryUnit="${summaryUnit}" seriesField="${seriesField}" seriesValue="${param.value}" title="${f0.displayName}"/></c:when>
    <c:otherwise><p:quickChart templateId="${template.templateId}" fieldToChart="${f0.actualName}" deviceId="${param.DeviceId}" timePeriod="${endTime - startTime}" summaryUnit="${summaryUnit}" title="${f0.displayName}"/></c:otherwise>
  </c:choose></c:catch>
</c:if>
<form method="get" action="${pageContext.request.contextPath}/RunReportServlet">
  <input type="hidden" name="runReportState" value="4"/>
  <input type="hidden" name="templateId" value="${template.templateId}"/>
  <c:if test="${not empty param.DeviceId}"><input type="hidden" name="DeviceId" value="<c:out value="${param.DeviceId}"/>"/></c:if>
  <c:if test="${not empty param.os}"><input type="hidden" name="os" value="<c:out value="${param.os}"/>"/></c:if>
  <c:if test="${not empty param.groupId}"><input type="hidden" name="groupId" value="<c:out value="${param.groupId}"/>"/></c:if>
  <input type="hidden" name="category" value="<c:out value="${param.category}"/>"/>
  <label>Chart <select name="fieldToChart">
    <c:forEach var="f" items="${chartableFields}"><option value="${f.fieldId}"<c:if test="${param.fieldToChart == f.fieldId}"> selected="selected"</c:if>><c:out value="${f.displayName}"/></option></c:forEach>
  </select></label>
  <label><c:out value="${chartingSeriesFields}"/> <select name="value">
    <option>All</option>
    <c:forEach var="v" items="${values}"><option<c:if test="${param.value == v}"> selected="selected"</c:if>><c:out value="${v}"/></option></c:forEach>
  </select></label>
  <label>Time range <select name="timeRangeIndex">
    <c:forEach var="i" items="${timeRangeIndexes}"><option value="${i}"<c:if test="${param.timeRangeIndex == i}"> selected="selected"</c:if>><c:out value="${empty timeRanges[i] ? i : timeRanges[i]}"/></option></c:forEach>
  </select></label>
  <label>Data <c:out value="${summaryUnit}"/></label>
  <input type="submit" value="Chart"/>
</form>
<c:url var="tableUrl" value="/RunReportServlet"><c:param name="runReportState" value="4"/><c:param name="chart" value="false"/><c:param name="templateId" value="${template.templateId}"/>
  <c:if test="${not empty param.DeviceId}"><c:param name="DeviceId" value="${param.DeviceId}"/></c:if><c:if test="${not empty param.groupId}"><c:param name="groupId" value="${param.groupId}"/></c:if>
  <c:if test="${not empty param.os}"><c:param name="os" value="${param.os}"/></c:if></c:url>
<a href="<c:out value="${tableUrl}"/>">Table</a>
</body>
</html>
</p:captureFile>
