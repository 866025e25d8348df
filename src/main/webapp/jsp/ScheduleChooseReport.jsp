<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Choose a Report</title></head>
<body>
<h1>Choose a report to schedule</h1>
<form method="get" action="${pageContext.request.contextPath}/ScheduleReportServlet">
  <input type="hidden" name="scheduleState" value="chooseReportForSchedule"/>
  <input type="hidden" name="scheduleId" value="<c:out value="${param.scheduleId}"/>"/>
  <select name="quickReport"><option value="quickReports">Quick reports</option><option value="myReports">My reports</option><option value="sharedReports">Shared reports</option></select>
  <select name="selectedOS">
    <option><c:out value="${selectedOS}"/></option>
    <c:forEach var="os" items="${osList}"><option><c:out value="${os}"/></option></c:forEach>
  </select>
  <input type="submit" value="Show"/>
</form>
<table>
  <c:forEach var="r" items="${reports}">
  <tr><td><a href="ScheduleReportServlet?scheduleState=createScheduledReport&amp;scheduleId=<c:out value="${param.scheduleId}"/>&amp;reportId=${r.reportId}"><c:out value="${r.reportName}"/></a></td>
    <td><c:out value="${r.description}"/></td></tr>
  </c:forEach>
</table>
</body>
</html>
