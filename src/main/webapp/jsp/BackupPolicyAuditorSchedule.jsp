<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<html>
<head><title>Schedule <c:out value="${BpaSchedule.name}"/></title></head>
<body>
<h1>Schedule <c:out value="${BpaSchedule.name}"/></h1>
<form action="BackupPolicyAuditorManagementServlet" method="post">
  <input type="hidden" name="BpaConsoleState" value="9">
  <input type="hidden" name="BpaPolicyType" value="BpaPolicyTypeNbu">
  <input type="hidden" name="BpaPolicyKey" value="<c:out value='${param.BpaPolicyKey}'/>">
  <input type="hidden" name="BpaScheduleOriginalName" value="<c:out value='${BpaSchedule.name}'/>">
  <p>Name <input type="text" name="BpaScheduleName" value="<c:out value='${BpaSchedule.name}'/>">
  Backup type <select name="BpaScheduleBuType"><c:forEach var="t" items="0,1,2,3,4"><option value="${t}" ${BpaSchedule.type == t ? 'selected' : ''}>${t == 0 ? 'Full' : t == 1 ? 'Differential incremental' : t == 2 ? 'Cumulative incremental' : t == 3 ? 'User backup' : 'User archive'}</option></c:forEach></select></p>
  <p>Every <input type="text" name="BpaScheduleTypeFrequencyValue" size="4" value="${fn:substringBefore(BpaSchedule.frequency / 3600, '.')}">
  <select name="BpaScheduleTypeFrequencyUnit"><option value="3600">hours</option></select></p>
  <p>Exclude the day (month 0-11,day,year) <input type="text" name="BpaScheduleExcludeDates"></p>
  <table border="1">
    <tr><th>Day</th><th>Window opens (hour : minute)</th><th>Lasts (days, hours, minutes)</th></tr>
    <c:forEach var="day" items="Sun,Mon,Tues,Wed,Thur,Fri,Sat">
    <c:set var="prop" value="${fn:toLowerCase(fn:substring(day, 0, 3))}"/>
    <c:set var="openProp" value="${prop}_open"/>
    <c:set var="closeProp" value="${prop}_close"/>
    <c:set var="open" value="${BpaSchedule[openProp]}"/>
    <c:set var="close" value="${BpaSchedule[closeProp]}"/>
    <tr>
      <td>${day}</td>
      <td><input type="text" size="2" name="BpaSchedule${day}OpenHour" value="${fn:substringBefore((open - open % 3600) / 3600, '.')}"> :
          <input type="text" size="2" name="BpaSchedule${day}OpenMin" value="${fn:substringBefore((open % 3600 - open % 60) / 60, '.')}"></td>
      <td><input type="text" size="2" name="BpaSchedule${day}DurationDays" value="${fn:substringBefore((close - close % 86400) / 86400, '.')}">
          <input type="text" size="2" name="BpaSchedule${day}DurationHours" value="${fn:substringBefore((close % 86400 - close % 3600) / 3600, '.')}">
          <input type="text" size="2" name="BpaSchedule${day}DurationMins" value="${fn:substringBefore((close % 3600 - close % 60) / 60, '.')}"></td>
    </tr>
    </c:forEach>
  </table>
  <input type="submit" value="Keep the schedule">
</form>
</body>
</html>
