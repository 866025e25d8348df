<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Choose a Schedule</title></head>
<body>
<h1>Choose a schedule for the report</h1>
<table>
  <c:forEach var="s" items="${schedules}">
  <tr><td><a href="ScheduleReportServlet?scheduleState=createScheduledReport&amp;scheduleId=${s.scheduleId}&amp;reportId=<c:out value="${param.reportId}"/>"><c:out value="${s.name}"/></a></td>
    <td><c:out value="${s.frequency}"/></td></tr>
  </c:forEach>
</table>
<a href="ScheduleReportServlet?scheduleState=createSchedule&amp;schedulePath=schedulePathReport&amp;reportId=<c:out value="${param.reportId}"/>">New schedule</a>
</body>
</html>
