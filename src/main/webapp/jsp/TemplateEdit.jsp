<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Edit Template</title></head>
<body>
<h1>Template ${template.templateId}: <c:out value="${template.name}"/></h1>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<form method="post" action="${pageContext.request.contextPath}/TemplateBuilderServlet">
  <input type="hidden" name="state" value="saveTemplateThree"/>
  <input type="hidden" name="templateId" value="${template.templateId}"/>
  <label>Name <input type="text" name="name" value="<c:out value="${template.name}"/>"/></label>
  <label>Category <input type="text" name="Category" value="<c:out value="${template.category}"/>"/></label><br/>
  <label>Description <input type="text" name="description" value="<c:out value="${template.description}"/>" size="80"/></label><br/>
  <label>OS <select name="selectedOsList" multiple="multiple" size="6">
    <c:forEach var="o" items="${template.osList}"><option selected="selected"><c:out value="${o}"/></option></c:forEach>
    <c:forEach var="o" items="${availableOsList}"><option><c:out value="${o}"/></option></c:forEach>
  </select></label>
  <label>OS text <input type="text" name="osString" value="<c:out value="${template.osString}"/>"/></label><br/>
  <label>Raw table <input type="text" name="rawTable" value="<c:out value="${template.rawTableName}"/>" size="60"/></label><br/>
  <label>Summary table <input type="text" name="summaryTable" value="<c:out value="${template.summaryTableName}"/>" size="60"/></label><br/>
  <label>Join <textarea name="join" rows="3" cols="80"><c:out value="${template.joinStatement}"/></textarea></label><br/>
  <label>Filter <input type="text" name="filter" value="<c:out value="${template.filter}"/>" size="80"/></label><br/>
  <label>Tables <select name="selectedTables" multiple="multiple"><c:forEach var="t" items="${template.tables}"><option value="${t.tableId}" selected="selected"><c:out value="${t.tableName}"/></option></c:forEach></select></label><br/>
  <label>Data (0 raw and summary, 1 summary, 2 raw) <input type="text" name="data" value="${template.data}" size="2"/></label>
  <label>Charting <select name="charting"><option value="f">no</option><option value="t"<c:if test="${template.chartable}"> selected="selected"</c:if>>yes</option></select></label><br/>
  <label>Loop for <input type="text" name="loopFor" value="<c:out value="${template.loopFor}"/>"/></label>
  <label>Charting series <input type="text" name="chartingSeries" value="<c:out value="${template.chartingSeries}"/>"/></label><br/>
  <label>Query type <input type="text" name="queryType" value="${template.queryType}" size="2"/></label>
  <label>Group by <input type="text" name="groupBy" value="<c:out value="${template.groupBy}"/>"/></label>
  <label>Group by (current) <input type="text" name="groupByCurrent" value="<c:out value="${template.groupByCurrent}"/>"/></label><br/>
  <label>Time ranges <input type="text" name="selectedTimeRanges" value="<c:forEach var="i" items="${template.timeRangeIndexes}" varStatus="st">${i}<c:if test="${not st.last}">,</c:if></c:forEach>"/></label>
  <label>Schedule time ranges <input type="text" name="selectedScheduleTimeRanges" value="<c:forEach var="i" items="${template.scheduleTimeRangeIndexes}" varStatus="st">${i}<c:if test="${not st.last}">,</c:if></c:forEach>"/></label>
  <label>Summary units <input type="text" name="summaryUnitIndexes" value="<c:forEach var="i" items="${template.summaryUnits}" varStatus="st">${i}<c:if test="${not st.last}">,</c:if></c:forEach>"/></label>
  <label>Default time range <input type="text" name="defaultTimeRangeValue" value="${template.defaultTimeRange}" size="3"/></label><br/>
  <label>Default sort (id ASC|DESC, ...) <input type="text" name="defaultSortBy" value="<c:forEach var="o" items="${template.defaultSortBy}" varStatus="st">${o.fieldId} ${o.sortOrder}<c:if test="${not st.last}">,</c:if></c:forEach>"/></label><br/>
  <label>Default field to chart <select name="defaultFieldToChart"><option value=""></option>
    <c:forEach var="f" items="${template.availableFields}"><option value="${f.fieldId}"<c:if test="${template.defaultFieldToChart.fieldId == f.fieldId}"> selected="selected"</c:if>><c:out value="${f.displayName}"/></option></c:forEach>
  </select></label>
  <label>Quick report options <select name="fields" multiple="multiple" size="5">
    <c:forEach var="f" items="${template.availableFields}"><c:set var="sel" value="${false}"/><c:forEach var="q" items="${template.quickReportOptions}"><c:if test="${q == f.fieldId}"><c:set var="sel" value="${true}"/></c:if></c:forEach>
    <option value="${f.fieldId}"<c:if test="${sel}"> selected="selected"</c:if>><c:out value="${f.displayName}"/></option></c:forEach>
  </select></label><br/>
  <label>Device type <input type="text" name="deviceType" value="${template.deviceType}" size="2"/></label>
  <label>Device column <input type="text" name="deviceString" value="<c:out value="${template.deviceString}"/>"/></label>
  <label>Time column <input type="text" name="timeField" value="<c:out value="${template.timeField}"/>"/></label><br/>
  <label>Display <input type="text" name="display" value="${template.display}" size="2"/></label>
  <label>Rows <input type="text" name="numRows" value="${template.numRows}" size="4"/></label>
  <label>Access <input type="text" name="access" value="${template.access}" size="2"/></label>
  <label>Current data <input type="text" name="currentData" value="${template.currentData}" size="2"/></label>
  <label>Data keys (0/1) <input type="text" name="hasDataKeys" value="${template.hasDataKeys ? 1 : 0}" size="2"/></label>
  <label><input type="checkbox" name="limitRows"<c:if test="${template.limitRows}"> checked="checked"</c:if>/> Limit rows</label>
  <label>Sortable <select name="sortable"><option value="true">yes</option><option value="false"<c:if test="${not template.sortable}"> selected="selected"</c:if>>no</option></select></label><br/>
  <input type="submit" value="Save"/>
</form>
<a href="TemplateBuilderServlet?state=listFields&amp;templateId=${template.templateId}">Fields</a>
<a href="TemplateBuilderServlet?state=createQuickReport&amp;templateId=${template.templateId}&amp;os=<c:out value="${template.osList[0]}"/>">Create quick report</a>
<a href="TemplateBuilderServlet">All templates</a>
</body>
</html>
