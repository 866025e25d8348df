<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<html>
<head><title>Uptime</title></head>
<body>
<h1>Uptime</h1>
<form method="get" action="${pageContext.request.contextPath}/UptimeServlet">
  <label>Period <select name="selectedTimeRange">
    <option value="1">Last week</option>
    <option value="2"<c:if test="${selectedTimeRange == '2'}"> selected="selected"</c:if>>Last month</option>
    <option value="3"<c:if test="${selectedTimeRange == '3'}"> selected="selected"</c:if>>Last year</option>
  </select></label>
  <label>By <select name="summaryBy">
    <option value="DeviceHostName">Host</option>
    <option value="HostOS"<c:if test="${summaryBy == 'HostOS'}"> selected="selected"</c:if>>Operating system</option>
  </select></label>
  <input type="submit" value="Show"/>
</form>
<c:set var="dir" value="${param.sortDirection == 'DESC' ? 'ASC' : 'DESC'}"/>
<table>
  <tr><th><a href="UptimeServlet?selectedTimeRange=${selectedTimeRange}&amp;summaryBy=${summaryBy}&amp;sortField=${summaryBy}&amp;sortDirection=${dir}">Name</a></th>
    <th><a href="UptimeServlet?selectedTimeRange=${selectedTimeRange}&amp;summaryBy=${summaryBy}&amp;sortField=upTimePercent&amp;sortDirection=${dir}">Uptime</a></th></tr>
  <c:forEach var="u" items="${summariesTable}">
  <tr><td><c:out value="${u.name}"/></td><td><fmt:formatNumber value="${u.upTimePercent}" type="percent" maxFractionDigits="2"/></td></tr>
  </c:forEach>
  <c:if test="${empty summariesTable}"><tr><td colspan="2">No Data Available</td></tr></c:if>
</table>
</body>
</html>
