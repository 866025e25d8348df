<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<% pageContext.setAttribute("model", new com.melnoto.presentation.reports.models.ViewDataModel(request)); %>
<html>
<head><title>View Data</title>
<script type="text/javascript">
function move(from, to) {
  for (var i = from.options.length - 1; i >= 0; i--) {
    if (from.options[i].selected) { var o = from.options[i]; from.remove(i); o.selected = false; to.add(o); }
  }
}
function selectAll(f) {
  for (var i = 0; i < f.selectedFields.options.length; i++) f.selectedFields.options[i].selected = true;
  return true;
}
</script>
</head>
<body>
<h1>View Data</h1>
<form name="selectForm" method="post" action="${pageContext.request.contextPath}/ViewDataServlet" onsubmit="return selectAll(this);">
  <input type="hidden" name="state" value="run"/>
  <input type="hidden" name="templateId" value="<c:out value="${model.templateId}"/>"/>
  <input type="hidden" name="DeviceId" value="<c:out value="${model.deviceId}"/>"/>
  <input type="hidden" name="fieldToChart" value="<c:out value="${model.fieldToChart}"/>"/>
  <input type="hidden" name="value" value="<c:out value="${model.value}"/>"/>
  <input type="hidden" name="filter" value="<c:out value="${model.filter}"/>"/>
  <input type="hidden" name="groupFilter" value="<c:out value="${model.groupFilter}"/>"/>
  <input type="hidden" name="groupId" value="<c:out value="${model.groupId}"/>"/>
  <input type="hidden" name="storageGroupId" value="<c:out value="${model.storageGroupId}"/>"/>
  <input type="hidden" name="vmGroupId" value="<c:out value="${model.vmGroupId}"/>"/>
  <input type="hidden" name="esxGroupId" value="<c:out value="${model.esxGroupId}"/>"/>
  <table><tr>
    <td>Available<br/><c:set var="m" value="${model.availableFieldsModel}"/><%@ include file="selectModel.jspf" %></td>
    <td>Shown<br/><c:set var="m" value="${model.selectedFieldsModel}"/><%@ include file="selectModel.jspf" %></td>
  </tr></table>
  <label>Sort by <c:set var="m" value="${model.sortBysModel}"/><%@ include file="selectModel.jspf" %></label><br/>
  <label>Time range <c:set var="m" value="${model.timeRangeModel}"/><%@ include file="selectModel.jspf" %></label>
  <label>Data <c:set var="m" value="${model.dataModel}"/><%@ include file="selectModel.jspf" %></label>
  <label>Rows <c:set var="m" value="${model.reportRowsModel}"/><%@ include file="selectModel.jspf" %></label>
  <label>Format <select name="format"><option value="html">HTML</option><option value="csv">CSV</option></select></label><br/>
  <input type="submit" value="View"/>
</form>
</body>
</html>
