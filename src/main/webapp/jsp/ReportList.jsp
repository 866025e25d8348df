<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Reports</title></head>
<body>
<h1>Reports</h1>
<div>
  <a href="ReportList.do?actionName=listReports&amp;reportListState=0">My Reports</a>
  <a href="ReportList.do?actionName=listReports&amp;reportListState=1">Shared Reports</a>
  <a href="ReportList.do?actionName=listReports&amp;reportListState=2">Quick Reports</a>
  <a href="ReportList.do?actionName=createNewReport">New Report</a>
  <a href="ScheduleReportServlet?scheduleState=listAllSchedules&amp;schedulePath=schedulePathSchedule">Schedules</a>
  <c:if test="${not empty deprecatedKBLink}"><a href="<c:out value="${deprecatedKBLink}"/>">Deprecated reports</a></c:if>
</div>
<form method="get" action="ReportList.do">
  <input type="hidden" name="actionName" value="listReports"/>
  <input type="hidden" name="reportListState" value="${reportListState}"/>
  <select name="reportListOs">
    <option><c:out value="${reportListOs}"/></option>
    <option>All</option><option>Enterprise</option>
    <c:forEach var="os" items="${osList}"><option><c:out value="${os}"/></option></c:forEach>
  </select>
  <label><input type="checkbox" name="showOnlyFavorites"<c:if test="${onlyShowFavorites}"> checked="checked"</c:if>/> Favorites only</label>
  <input type="submit" value="Show"/>
</form>
<table>
  <tr><th colspan="${colSpan}"><c:out value="${reportLevel}"/></th></tr>
  <c:forEach var="r" items="${reportList}">
  <tr>
    <td><a href="RunReportServlet?runReportState=0&amp;reportId=${r.reportId}"><c:out value="${r.reportName}"/></a></td>
    <td><c:out value="${r.description}"/></td>
    <td><a href="ReportList.do?actionName=scheduleReport&amp;reportId=${r.reportId}&amp;reportListState=${reportListState}">Schedule</a></td>
    <td><a href="ReportList.do?actionName=toggleFavorite&amp;reportId=${r.reportId}">Favorite</a></td>
    <c:if test="${colSpan == 7}">
    <td><a href="ReportList.do?actionName=editReport&amp;reportId=${r.reportId}">Edit</a></td>
    <td><a href="ReportList.do?actionName=deleteReport&amp;reportId=${r.reportId}&amp;reportListState=${reportListState}">Delete</a></td>
    </c:if>
  </tr>
  </c:forEach>
</table>
</body>
</html>
