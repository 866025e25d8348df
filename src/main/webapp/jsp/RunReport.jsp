<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<html>
<head><title><c:out value="${report.reportName}"/></title></head>
<body>
<h1>Run <c:out value="${report.reportName}"/></h1>
<script type="text/javascript">
function setTimes(f) {
  var c = f.timeRange.options[f.timeRange.selectedIndex].className.split("/");
  if (c.length == 2) { f.startTime.value = c[0]; f.endTime.value = c[1]; }
  if (f.timeRange.value == "78") {
    f.startTime.value = new Date(f.startyear.value, f.startmonth.value - 1, f.startdate.value, f.starthour.value, f.startminute.value).getTime();
    f.endTime.value = new Date(f.endyear.value, f.endmonth.value - 1, f.enddate.value, f.endhour.value, f.endminute.value).getTime();
  }
  return true;
}
</script>
<form method="post" action="${pageContext.request.contextPath}/RunReportServlet" onsubmit="return setTimes(this);">
  <input type="hidden" name="runReportState" value="1"/>
  <input type="hidden" name="reportId" value="${report.reportId}"/>
  <input type="hidden" name="selectedGroup" value="<c:out value="${empty param.selectedGroup ? 'All Groups' : param.selectedGroup}"/>"/>
  <input type="hidden" name="optionTitles" value="<c:forEach var="id" items="${report.template.quickReportOptions}"><c:forEach var="f" items="${report.template.availableFields}"><c:if test="${f.fieldId == id}"><c:out value="${f.displayName}"/>,</c:if></c:forEach></c:forEach>"/>
  <label>Hosts <select name="selectedHosts" multiple="multiple" size="8">
    <option value="-1" selected="selected">All hosts</option>
    <c:forEach var="d" items="${devices}"><option value="${d.deviceID}"><c:out value="${d.hostName}"/></option></c:forEach>
  </select></label><br/>
  <label>Time range <p:timeRangeCreator reportTemplate="${report.template}" selectName="timeRange" selectId="timeRange"/></label>
  <input type="hidden" name="startTime"/><input type="hidden" name="endTime"/>
  <span>Between:
    <p:selectElementCreator selectElementName="startyear"/>-<p:selectElementCreator selectElementName="startmonth"/>-<p:selectElementCreator selectElementName="startdate"/>
    <p:selectElementCreator selectElementName="starthour"/>:<p:selectElementCreator selectElementName="startminute"/> and
    <p:selectElementCreator selectElementName="endyear"/>-<p:selectElementCreator selectElementName="endmonth"/>-<p:selectElementCreator selectElementName="enddate"/>
    <p:selectElementCreator selectElementName="endhour"/>:<p:selectElementCreator selectElementName="endminute"/></span><br/>
  <label>Rows <input type="text" name="reportRows" value="${report.numRows}" size="4"/></label>
  <label>Data <select name="data"><option>Raw</option><option>Hourly</option><option>Daily</option><option>Weekly</option><option>Monthly</option></select></label>
  <label>Format <select name="format"><option value="html">HTML</option><option value="csv">CSV</option></select></label><br/>
  <label>Time zone <select name="selectedTimeZone">
    <c:forEach var="tz" items="${timeZoneList}"><option value="${tz.timeZone.ID}"<c:if test="${tz.timeZone.ID == report.timeZone.timeZone.ID}"> selected="selected"</c:if>><c:out value="${tz.tekDisplayName}"/></option></c:forEach>
  </select></label>
  <table>
    <c:forEach var="id" items="${report.template.quickReportOptions}"><c:forEach var="f" items="${report.template.availableFields}"><c:if test="${f.fieldId == id}"><p:runReportRow title="${f.displayName}" selectedValues="${selectedHostNames}"/></c:if></c:forEach></c:forEach>
  </table>
  <input type="submit" value="Run"/>
</form>
</body>
</html>
