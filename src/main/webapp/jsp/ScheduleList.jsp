<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<html>
<head><title>Report Schedules</title></head>
<body>
<h1>Report Schedules</h1>
<table>
  <tr><th>Name</th><th>Frequency</th><th>Recipients</th><th>Reports</th><th></th></tr>
  <c:forEach var="s" items="${schedules}">
  <tr>
    <td><a href="ScheduleReportServlet?scheduleState=editSchedule&amp;scheduleId=${s.scheduleId}&amp;schedulePath=schedulePathSchedule"><c:out value="${s.name}"/></a></td>
    <td><c:out value="${s.frequency}"/></td>
    <td><c:out value="${s.recipients}"/></td>
    <td>${fn:length(s.scheduledReports)}</td>
    <td><a href="ScheduleReportServlet?scheduleState=runSchedule&amp;scheduleId=${s.scheduleId}&amp;schedulePath=schedulePathSchedule">Run now</a>
      <a href="ScheduleReportServlet?scheduleState=deleteSchedule&amp;scheduleId=${s.scheduleId}&amp;schedulePath=schedulePathSchedule">Delete</a></td>
  </tr>
  </c:forEach>
</table>
<a href="ScheduleReportServlet?scheduleState=createSchedule&amp;schedulePath=schedulePathSchedule">New schedule</a>
</body>
</html>
