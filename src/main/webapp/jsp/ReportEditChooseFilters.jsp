<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="report" value="${sessionScope[param.timeStamp]}"/>
<html>
<head><title>Report Filters</title></head>
<body>
<h1><c:out value="${report.template.name}"/>: filters, order and name</h1>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<script type="text/javascript">
function addFilter(f) {
  var n = document.getElementById("newFilter");
  if (f.newValue.value.length > 0) {
    n.value = f.newConnector.value + " " + f.newField.value + " " + f.newOperator.value + " " + f.newValue.value.replace(/ /g, "<<SPACE>>");
    n.name = "filters";
  }
  var s = document.getElementsByName("sortBys");
  for (var i = 0; i < s.length; i++) { if (s[i].value == "") s[i].disabled = true; }
  return true;
}
</script>
<form method="post" action="${pageContext.request.contextPath}/ReportEditServlet" onsubmit="return addFilter(this);">
  <input type="hidden" name="actionName" value="<c:out value="${param.actionName}"/>"/>
  <input type="hidden" name="timeStamp" value="<c:out value="${param.timeStamp}"/>"/>
  <c:if test="${param.actionName == 'createNewReport'}"><input type="hidden" name="saveAsNew" value="true"/></c:if>
  <c:if test="${param.actionName != 'createNewReport'}"><label><input type="checkbox" name="saveAsNew" value="true"/> Save as a new report</label><br/></c:if>
  <h2>Filters</h2>
  <c:forEach var="fe" items="${report.filters}"><c:if test="${fe.userFilter}">
    <label><input type="checkbox" name="filters" checked="checked" value="<c:out value="${fe.connector} ${fe.field.fieldId} ${fe.operator} ${fn:replace(fe.value, ' ', '<<SPACE>>')}"/>"/>
      <c:out value="${fe.connector} ${fe.field.displayName} ${fe.operator} ${fe.value}"/></label><br/>
  </c:if></c:forEach>
  <select name="newConnector"><option>AND</option><option>OR</option></select>
  <select name="newField"><c:forEach var="f" items="${report.fields}"><option value="${f.fieldId}"><c:out value="${f.displayName}"/></option></c:forEach></select>
  <select name="newOperator"><option>=</option><option>&lt;&gt;</option><option>&gt;</option><option>&lt;</option><option>LIKE</option></select>
  <input type="text" name="newValue"/><input type="hidden" name="newFilterUnused" id="newFilter"/>
  <h2>Order</h2>
  <c:forEach var="f" items="${report.fields}">
    <c:set var="dir" value=""/>
    <c:forEach var="o" items="${report.orderBys}"><c:if test="${o.fieldId == f.fieldId}"><c:set var="dir" value="${o.sortOrder}"/></c:if></c:forEach>
    <c:out value="${f.displayName}"/> <select name="sortBys">
      <option value="">-</option>
      <option value="${f.fieldId} ASC"<c:if test="${dir == 'ASC'}"> selected="selected"</c:if>>ascending</option>
      <option value="${f.fieldId} DESC"<c:if test="${dir == 'DESC'}"> selected="selected"</c:if>>descending</option>
    </select><br/>
  </c:forEach>
  <h2>Report</h2>
  <label>Name <input type="text" name="reportName" value="<c:out value="${report.reportName}"/>"/></label><br/>
  <label>Description <input type="text" name="description" value="<c:out value="${report.description}"/>" size="60"/></label><br/>
  <label>Rows <input type="text" name="reportRows" value="${report.numRows > 0 ? report.numRows : report.template.numRows}" size="4"/></label><br/>
  <label>Time zone <select name="selectedTimeZone">
    <c:forEach var="tz" items="${timeZoneList}"><option value="${tz.timeZone.ID}"<c:if test="${tz.timeZone.ID == report.timeZone.timeZone.ID}"> selected="selected"</c:if>><c:out value="${tz.tekDisplayName}"/></option></c:forEach>
  </select></label><br/>
  <label>Access <select name="ReportPermission">
    <option value="1">Private</option><option value="2"<c:if test="${report.reportPermission == 2}"> selected="selected"</c:if>>Shared</option>
  </select></label><br/>
  <button type="submit" name="editReportState" value="3">Save</button>
  <button type="submit" name="editReportState" value="4">Save and run</button>
</form>
</body>
</html>
