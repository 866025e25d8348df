<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<c:set var="sr" value="${scheduledReport}"/>
<html>
<head><title>Scheduled Report</title></head>
<body>
<h1>Schedule <c:out value="${schedule.name}"/>: <c:out value="${report.reportName}"/></h1>
<form method="post" action="${pageContext.request.contextPath}/ScheduleReportServlet">
  <input type="hidden" name="scheduleState" value="${empty sr ? 'saveScheduledReport' : 'updateScheduledReport'}"/>
  <input type="hidden" name="scheduleId" value="${schedule.scheduleId}"/>
  <input type="hidden" name="reportId" value="${report.reportId}"/>
  <input type="hidden" name="scheduledReportId" value="${empty sr ? 0 : sr.scheduledReportId}"/>
  <input type="hidden" name="optionTitles" value="<c:forEach var="t" items="${optionTitles}" varStatus="st"><c:out value="${t}"/><c:if test="${not st.last}">,</c:if></c:forEach>"/>
  <label>Name <input type="text" name="scheduledReportName" value="<c:out value="${empty sr ? report.reportName : sr.scheduledReportName}"/>"/></label><br/>
  <label>Time range <select name="timePeriodIndex">
    <c:forEach var="tp" items="${timePeriods}"><option value="${tp.index}"<c:if test="${sr.timePeriodIndex == tp.index}"> selected="selected"</c:if>><c:out value="${tp.name}"/></option></c:forEach>
    <option value="-1">None</option>
  </select></label><br/>
  <label>Time zone <select name="selectedTimeZone">
    <c:forEach var="tz" items="${timeZoneList}"><option value="${tz.timeZone.ID}"<c:if test="${tz.timeZone.ID == timeZone}"> selected="selected"</c:if>><c:out value="${tz.tekDisplayName}"/></option></c:forEach>
  </select></label><br/>
  <label>Data <select name="data"><option>Raw</option><option>Hourly</option><option>Daily</option><option>Weekly</option><option>Monthly</option></select></label>
  <label>Format <select name="format"><option value="html">HTML</option><option value="csv">CSV</option></select></label><br/>
  <label>Chart <select name="fieldToChart" multiple="multiple">
    <c:forEach var="f" items="${chartableFields}"><option value="${f.fieldId}"><c:out value="${f.displayName}"/></option></c:forEach>
  </select></label>
  <label>Number of charts <input type="text" name="numberOfCharts" value="${empty sr ? 1 : sr.numberOfCharts}" size="2"/></label>
  <label><input type="checkbox" name="sendChartsOnly"<c:if test="${sr.sendChartsOnly}"> checked="checked"</c:if>/> Charts only</label><br/>
  <label>Rows <input type="text" name="reportRows" value="${empty sr ? template.numRows : sr.maxRows}" size="4"/></label><br/>
  <label>Group <select name="selectedGroup">
    <option>All Groups</option>
    <c:forEach var="g" items="${selectedGroup}"><option><c:out value="${g.groupName}"/></option></c:forEach>
  </select></label><br/>
  <label>Hosts <select name="hostname" multiple="multiple" size="6">
    <c:forEach var="d" items="${devices}"><option value="${d.deviceID}"><c:out value="${d.hostName}"/></option></c:forEach>
  </select></label>
  <table>
    <c:forEach var="t" items="${optionTitles}"><p:runReportRow title="${t}"/></c:forEach>
  </table>
  <input type="submit" value="Save"/>
</form>
</body>
</html>
