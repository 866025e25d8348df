<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<p:captureFile capture="${param.captureFile == 'true'}" email="${email}">
<html>
<head><title>Tape drive utilization</title></head>
<body>
<h1>Tape drive utilization</h1>
<div><c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach></div>
<c:set var="level" value="${param.level == 'MediaServer' ? 'MediaServer' : 'MasterServer'}"/>
<c:set var="timerange" value="${param.timerange == '12to12' ? '12to12' : 'BW'}"/>
<form action="TapeDriveUtil.do" method="get">
  <input type="hidden" name="actionName" value="showMainPage">
  By <select name="level"><option value="MasterServer">master server</option><option value="MediaServer" ${level == 'MediaServer' ? 'selected' : ''}>media server</option></select>
  over <select name="timerange"><option value="BW">the backup window</option><option value="12to12" ${timerange == '12to12' ? 'selected' : ''}>the whole day</option></select>
  week from <input type="text" name="startday" size="10" value="<c:out value='${startday}'/>">
  <input type="submit" value="Show">
</form>
<c:url var="moveUrl" value="TapeDriveUtil.do"><c:param name="actionName" value="showMainPage"/><c:param name="level" value="${level}"/><c:param name="timerange" value="${timerange}"/><c:param name="startday" value="${startday}"/></c:url>
<p><a href="${moveUrl}&amp;moveday=-7">Previous week</a> | <a href="${moveUrl}&amp;moveday=7">Next week</a> | Times <c:out value="${StartTime}"/> to <c:out value="${EndTime}"/></p>
<table border="1">
  <c:forEach var="row" items="${dataObject.rows}">
  <tr>
    <td><c:url var="weekUrl" value="TapeDriveUtil.do"><c:param name="actionName" value="showChart"/><c:param name="level" value="${level}"/><c:param name="idstring" value="${row.name}"/><c:param name="startday" value="${startday}"/></c:url><a href="${weekUrl}"><c:out value="${row.name}"/></a></td>
    <c:forEach var="cell" items="${row.days}">
    <td><c:choose>
      <c:when test="${cell == null}">&nbsp;</c:when>
      <c:otherwise><c:url var="dayUrl" value="TapeDriveUtil.do"><c:param name="actionName" value="showChart"/><c:param name="level" value="${level}"/><c:param name="idstring" value="${row.name}"/><c:param name="day" value="${cell.day}"/><c:param name="timerange" value="${timerange}"/></c:url><a href="${dayUrl}"><img src="${cell.icon}" alt="${cell.status}" title="<c:out value='${cell.day}'/>: ${cell.status}" border="0"></a></c:otherwise>
    </c:choose></td>
    </c:forEach>
  </tr>
  </c:forEach>
</table>
<c:forEach var="section" items="${legendList}">
<p><b><c:out value="${section.title}"/></b><c:forEach var="item" items="${section.sectionItems}"> <img src="images/${item.image}" alt=""> <c:out value="${item.description}"/></c:forEach></p>
</c:forEach>
</body>
</html>
</p:captureFile>
