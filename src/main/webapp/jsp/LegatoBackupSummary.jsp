<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.List,java.util.Map,com.melnoto.chart.TrendingChartable" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="p" uri="/WEB-INF/profiler.tld" %>
<%
	// oldest save set first: its size (MB) and the rate it was written at (MB/min)
	List saveSets = (List) request.getAttribute("saveSets");
	final double[] usage = new double[saveSets.size()];
	final double[] throughput = new double[saveSets.size()];
	for (int i = 0; i < usage.length; i++) {
		Map s = (Map) saveSets.get(usage.length - 1 - i);
		double minutes = (((Number) s.get("completedTime")).longValue() - ((Number) s.get("saveTime")).longValue()) / 60000.0;
		usage[i] = ((Number) s.get("sizeKB")).doubleValue() / 1024;
		throughput[i] = minutes > 0 ? usage[i] / minutes : 0;
	}
	request.setAttribute("usageChart", new TrendingChartable() { public double[] getValues() { return usage; } });
	request.setAttribute("throughputChart", new TrendingChartable() { public double[] getValues() { return throughput; } });
%>
<jsp:useBean id="when" class="java.util.Date"/>
<html>
<head><title>Legato backup summary</title></head>
<body>
<h1>Legato backup summary</h1>
<form action="LegatoBackupSummaryServlet" method="get">
  <input type="hidden" name="DeviceId" value="<c:out value='${param.DeviceId}'/>">
  From <input type="text" name="startyear" size="4"> / <input type="text" name="startmonth" size="2"> / <input type="text" name="startdate" size="2"> <input type="text" name="starthour" size="2" value="00">:<input type="text" name="startminute" size="2" value="00">
  to <input type="text" name="endyear" size="4"> / <input type="text" name="endmonth" size="2"> / <input type="text" name="enddate" size="2"> <input type="text" name="endhour" size="2" value="23">:<input type="text" name="endminute" size="2" value="59">
  (year / month / day hour:minute) <input type="submit" value="Show">
</form>
<c:if test="${fn:length(saveSets) > 1}">
<table><tr>
  <td>Save set size (MB)<br><p:legatoUsageChart chartObj="${usageChart}" alt="Save set size"/></td>
  <td>Throughput (MB/min)<br><p:legatoThroughput chartObj="${throughputChart}" units="MB/min" alt="Throughput"/></td>
</tr></table>
</c:if>
<table border="1">
  <tr><th>Save set id</th><th>Client</th><th>Save set</th><th>Level</th><th>Status</th><th>Size (KB)</th><th>Files</th><th>Completed</th><th>Volume</th><th>Pool</th></tr>
  <c:forEach var="s" items="${saveSets}">
  <c:set target="${when}" property="time" value="${s.completedTime}"/>
  <tr>
    <td><c:out value="${s.ssid}"/></td><td><c:out value="${s.clientName}"/></td><td><c:out value="${s.saveSetName}"/></td><td><c:out value="${s.level}"/></td>
    <td><c:out value="${s.status}"/></td><td>${s.sizeKB}</td><td>${s.files}</td><td><fmt:formatDate value="${when}" type="both"/></td>
    <td><c:out value="${s.volume}"/></td><td><c:out value="${s.pool}"/></td>
  </tr>
  </c:forEach>
</table>
</body>
</html>
