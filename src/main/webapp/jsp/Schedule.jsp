<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="path" value="${empty param.schedulePath ? 'schedulePathSchedule' : param.schedulePath}"/>
<html>
<head><title>Report Schedule</title></head>
<body>
<h1>Report Schedule</h1>
<c:if test="${not empty DuplicateException}"><p class="error"><c:out value="${DuplicateException}"/></p></c:if>
<form method="post" action="${pageContext.request.contextPath}/ScheduleReportServlet">
  <input type="hidden" name="scheduleState" value="${empty schedule ? 'saveSchedule' : 'updateSchedule'}"/>
  <input type="hidden" name="scheduleId" value="${empty schedule ? 0 : schedule.scheduleId}"/>
  <input type="hidden" name="schedulePath" value="<c:out value="${path}"/>"/>
  <input type="hidden" name="reportId" value="<c:out value="${param.reportId}"/>"/>
  <label>Name <input type="text" name="name" value="<c:out value="${schedule.name}"/>"/></label><br/>
  <p>Current frequency: <c:out value="${empty schedule ? frequency : schedule.frequency}"/></p>
  <label>Frequency <select name="frequency"><option>Daily</option><option>Weekly</option><option>Monthly</option></select></label><br/>
  Days (weekly):
  <c:forEach var="d" items="Sun,Mon,Tue,Wed,Thu,Fri,Sat" varStatus="st">
    <label><input type="checkbox" name="day${st.count}" value="${st.count}"/> ${d}</label>
  </c:forEach><br/>
  <label>Day of the month (monthly) <input type="text" name="monthlyDay" value="1" size="2"/></label><br/>
  <label>Time <input type="text" name="hourToRun" value="${empty hourToRun ? '06' : hourToRun}" size="2"/>:<input type="text" name="minuteToRun" value="${empty minuteToRun ? '00' : minuteToRun}" size="2"/></label><br/>
  <label>Recipients <select name="selectedRecipients" multiple="multiple" size="6">
    <c:forEach var="r" items="${selectedRecipients}"><option selected="selected"><c:out value="${r}"/></option></c:forEach>
    <c:forEach var="r" items="${availableRecipients}"><option><c:out value="${r}"/></option></c:forEach>
  </select></label><br/>
  <label>Publish <select name="schedulePublish">
    <option value="1">Link to the published report</option>
    <option value="2"<c:if test="${schedule.publish == 2}"> selected="selected"</c:if>>As attachment</option>
    <option value="3"<c:if test="${schedule.publish == 3}"> selected="selected"</c:if>>In the message body</option>
  </select></label>
  <input type="hidden" name="allFAReps" value="-1"/>
  <input type="hidden" name="allFAReps2" value="-1"/><br/>
  <label>E-mail <select name="scheduleEmail">
    <option value="1">One e-mail for all reports</option>
    <option value="2"<c:if test="${schedule.email == 2}"> selected="selected"</c:if>>One e-mail per report</option>
  </select></label><br/>
  <input type="submit" value="Save"/>
</form>
<c:if test="${not empty schedule}">
<h2>Reports of this schedule</h2>
<table>
  <tr><th>Name</th><th>Report</th><th></th></tr>
  <c:forEach var="r" items="${schedule.scheduledReports}">
  <tr>
    <td><a href="ScheduleReportServlet?scheduleState=createScheduledReport&amp;scheduleId=${schedule.scheduleId}&amp;reportId=${r.reportId}&amp;scheduledReportId=${r.scheduledReportId}"><c:out value="${r.scheduledReportName}"/></a></td>
    <td><c:out value="${r.reportName}"/></td>
    <td><a href="ScheduleReportServlet?scheduleState=executionOrder&amp;scheduleId=${schedule.scheduleId}&amp;scheduledReportId=${r.scheduledReportId}&amp;order=up">Up</a>
      <a href="ScheduleReportServlet?scheduleState=executionOrder&amp;scheduleId=${schedule.scheduleId}&amp;scheduledReportId=${r.scheduledReportId}&amp;order=down">Down</a>
      <a href="ScheduleReportServlet?scheduleState=deleteScheduledReport&amp;scheduleId=${schedule.scheduleId}&amp;scheduledReportId=${r.scheduledReportId}">Delete</a></td>
  </tr>
  </c:forEach>
</table>
<a href="ScheduleReportServlet?scheduleState=chooseReportForSchedule&amp;scheduleId=${schedule.scheduleId}">Add a report</a>
</c:if>
<a href="ScheduleReportServlet?scheduleState=listAllSchedules&amp;schedulePath=schedulePathSchedule">All schedules</a>
</body>
</html>
