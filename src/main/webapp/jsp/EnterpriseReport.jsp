<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<p:captureFile capture="${param.captureFile == 'true'}" email="${email}">
<html>
<head><title><c:out value="${template.templateName}"/></title></head>
<body>
<h1>${titleIcon} ${pageTitle}</h1>
<div><c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach></div>
${tabMenu}
<h1><c:out value="${template.templateName}"/></h1>
<form method="get" action="${pageContext.request.contextPath}/EnterpriseReportServlet">
  <input type="hidden" name="templateId" value="${template.templateId}"/>
  <input type="hidden" name="os" value="<c:out value="${filters.os}"/>"/>
  <input type="hidden" name="DeviceId" value="<c:out value="${filters.deviceId}"/>"/>
  <label>Group <select name="groupId">
    <option value="All">All Groups</option>
    <c:forEach var="g" items="${groups}"><option value="${g.groupId}"<c:if test="${filters.groupId == g.groupId}"> selected="selected"</c:if>><c:out value="${g.groupName}"/></option></c:forEach>
  </select></label>
  <input type="submit" value="Show"/>
</form>
<div><c:forEach var="v" items="${viewStrings}" varStatus="st"><c:out value="${viewStringFields[st.index]}"/>: <c:out value="${v}"/> </c:forEach></div>
<c:set var="dir" value="${param.sortDirection == 'ASC' ? 'DESC' : 'ASC'}"/>
<table>
  <tr><c:forEach var="col" items="${results.columns}"><th><a href="EnterpriseReportServlet?templateId=${template.templateId}&amp;groupId=<c:out value="${filters.groupId}"/>&amp;os=<c:out value="${filters.os}"/>&amp;DeviceId=<c:out value="${filters.deviceId}"/>&amp;sortField=${col.fieldId}&amp;sortDirection=${dir}"><c:out value="${col.displayName}"/></a></th></c:forEach></tr>
  <c:forEach var="row" items="${results.rows}">
  <tr><c:forEach var="v" items="${row}"><td><c:out value="${v}"/></td></c:forEach></tr>
  </c:forEach>
  <c:if test="${empty results.rows}"><tr><td>No Data Available</td></tr></c:if>
</table>
</body>
</html>
</p:captureFile>
