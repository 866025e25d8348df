<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>SnapMirror dashboard</title></head>
<body>
<h1>SnapMirror dashboard</h1>
<h2>Relationships by state</h2>
<table border="1">
  <tr><th>Status</th><th>Relationships</th></tr>
  <c:forEach var="s" items="${SnapDashBoard.snapMirrorStatus}"><tr><td><c:out value="${s.Status}"/></td><td>${s.Count}</td></tr></c:forEach>
</table>
<h2>Relationships</h2>
<form action="netAppSnapDashBoard.do" method="get">
  <input type="hidden" name="actionName" value="getSnapMirrorStatusInfo">
  Group: <select name="groupId"><option value="ALL">All</option>
  <c:forEach var="g" items="${SnapDashBoard.GroupsForUser}"><option value="${g.groupId}"><c:out value="${g.groupName}"/></option></c:forEach></select>
  Filer: <select name="deviceId"><option value="ALL">All</option>
  <c:forEach var="f" items="${SnapDashBoard.FilersForUser}"><option value="${f[0]}"><c:out value="${f[1]}"/></option></c:forEach></select>
  Status: <select name="status"><option value="ALL">All</option>
  <c:forEach var="s" items="${SnapDashBoard.snapMirrorStatus}"><option value="<c:out value='${s.Status}'/>"><c:out value="${s.Status}"/></option></c:forEach></select><br>
  Start row: <input type="text" name="startIndex" value="0"> Rows: <input type="text" name="results" value="10">
  Sort by: <input type="text" name="sort" value="Source"> <select name="dir"><option value="asc">Ascending</option><option value="desc">Descending</option></select>
  <input type="submit" value="Show">
</form>
<h2>Filers of a group</h2>
<form action="netAppSnapDashBoard.do" method="get">
  <input type="hidden" name="actionName" value="getFilersForGroup">
  Group: <select name="groupId"><option value="ALL">All</option>
  <c:forEach var="g" items="${SnapDashBoard.GroupsForUser}"><option value="${g.groupId}"><c:out value="${g.groupName}"/></option></c:forEach></select>
  <input type="submit" value="Show">
</form>
<h2>Schedule of a relationship</h2>
<form action="netAppSnapDashBoard.do" method="get">
  <input type="hidden" name="actionName" value="getScheduleInfo">
  Filer: <select name="deviceId">
  <c:forEach var="f" items="${SnapDashBoard.FilersForUser}"><option value="${f[0]}"><c:out value="${f[1]}"/></option></c:forEach></select>
  Source: <input type="text" name="source"> Destination: <input type="text" name="destination">
  <input type="submit" value="Show">
</form>
<h2>Lag trend</h2>
<form action="netAppSnapDashBoard.do" method="get">
  <input type="hidden" name="actionName" value="generateChart"><input type="hidden" name="templateId" value="900">
  Filer: <select name="deviceId">
  <c:forEach var="f" items="${SnapDashBoard.FilersForUser}"><option value="${f[0]}"><c:out value="${f[1]}"/></option></c:forEach></select>
  Source - Destination: <input type="text" name="value" value="All">
  <input type="submit" value="Chart">
</form>
<c:forEach var="section" items="${legendList}">
<h2><c:out value="${section.title}"/></h2>
<ul><c:forEach var="item" items="${section.sectionItems}"><li><img src="images/${item.image}" alt=""> <c:out value="${item.description}"/></li></c:forEach></ul>
</c:forEach>
</body>
</html>
