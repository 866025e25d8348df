<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>SnapMirror chart</title></head>
<body>
<c:set var="d" value="${ChartDetails}"/>
<h1>SnapMirror trend</h1>
<img src="output/${d.imageName}" width="${d.imageWidth}" height="${d.imageHeight}" alt="Chart">
<form action="netAppSnapDashBoard.do" method="get">
  <input type="hidden" name="actionName" value="generateChart">
  <input type="hidden" name="templateId" value="<c:out value='${d.templateId}'/>">
  <input type="hidden" name="deviceId" value="${d.deviceId}">
  <input type="hidden" name="value" value="<c:out value='${d.value}'/>">
  <input type="hidden" name="fieldToChartSelectIndex" value="<c:out value='${d.fieldToChartSelectIndex}'/>">
  <input type="hidden" name="timeRangeSelectIndex" value="<c:out value='${d.timeRangeSelectIndex}'/>">
  Field: <input type="text" name="fieldToChart" value="<c:out value='${d.fieldToChart}'/>">
  Time range: <input type="text" name="timeRangeIndex" value="<c:out value='${d.timeRangeIndex}'/>">
  <input type="submit" value="Chart">
</form>
</body>
</html>
