<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<html>
<head><title><spring:message code="${title}"/></title></head>
<body>
<h1><spring:message code="${title}"/></h1>
<form method="get" action="SearchDevices.do">
  <input type="hidden" name="actionName" value="getDevices"/>
  <input type="hidden" name="startIndex" value="0"/>
  <input type="hidden" name="results" value="50"/>
  <input type="hidden" name="sort" value="<c:out value="${searchTemplate.initialRequestSortField}"/>"/>
  <input type="hidden" name="dir" value="asc"/>
  <spring:message code="${searchTermLabel}"/> <input name="query"/>
  <input type="submit" value="Search"/>
</form>
<p>Results list
<c:forEach var="col" items="${searchTemplate.columnDefs}" varStatus="s"><c:out value="${col.label}"/>${s.last ? '' : ', '}</c:forEach>.</p>
</body>
</html>
