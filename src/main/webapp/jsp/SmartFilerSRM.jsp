<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>SmartFiler SRM</title></head>
<body>
<h1>SnapDiff changes of the NetApp filers</h1>
<h2>Filers and volumes of a group</h2>
<form action="SmartFilerSRM.do" method="get">
  <input type="hidden" name="actionName" value="getFilersAndVolumes">
  Group: <select name="groupId"><option value="ALL">All</option>
  <c:forEach var="g" items="${SmartFilerSRM.GroupsForUser}"><option value="${g.groupId}"><c:out value="${g.groupName}"/></option></c:forEach></select>
  <input type="submit" value="Show">
</form>
<h2>Volumes of a filer</h2>
<form action="SmartFilerSRM.do" method="get">
  <input type="hidden" name="actionName" value="getVolumesForFiler">
  <input type="hidden" name="groupId" value="ALL">
  Filer: <select name="deviceId"><option value="ALL">All</option>
  <c:forEach var="f" items="${SmartFilerSRM.FilersForUser}"><option value="${f[0]}"><c:out value="${f[1]}"/></option></c:forEach></select>
  <input type="submit" value="Show">
</form>
<h2>Volume changes</h2>
<form action="SmartFilerSRM.do" method="get">
  <input type="hidden" name="actionName" value="getVolumeChangeSummary">
  Group: <select name="groupId"><option value="ALL">All</option>
  <c:forEach var="g" items="${SmartFilerSRM.GroupsForUser}"><option value="${g.groupId}"><c:out value="${g.groupName}"/></option></c:forEach></select>
  Filer: <select name="deviceId"><option value="ALL">All</option>
  <c:forEach var="f" items="${SmartFilerSRM.FilersForUser}"><option value="${f[0]}"><c:out value="${f[1]}"/></option></c:forEach></select>
  Volume: <select name="volumeName"><option value="ALL">All</option>
  <c:forEach var="v" items="${SmartFilerSRM.FilerVolumes}"><option value="<c:out value='${v}'/>"><c:out value="${v}"/></option></c:forEach></select><br>
  From (month 0-11, day, year, hour, minute): <input type="text" name="startTime" value="0-1-2024-0-0">
  To: <input type="text" name="endTime" value="11-31-2030-23-59"><br>
  Start row: <input type="text" name="startIndex" value="0"> Rows: <input type="text" name="results" value="10">
  Sort by: <input type="text" name="sort" value="EndTime"> <select name="dir"><option value="desc">Descending</option><option value="asc">Ascending</option></select>
  <input type="submit" value="Show">
</form>
<h2>Changed files of a volume</h2>
<form action="SmartFilerSRM.do" method="get">
  <input type="hidden" name="actionName" value="getChangeDetails">
  Filer: <select name="deviceId">
  <c:forEach var="f" items="${SmartFilerSRM.FilersForUser}"><option value="${f[0]}"><c:out value="${f[1]}"/></option></c:forEach></select>
  Volume: <select name="volume">
  <c:forEach var="v" items="${SmartFilerSRM.FilerVolumes}"><option value="<c:out value='${v}'/>"><c:out value="${v}"/></option></c:forEach></select><br>
  From (ms): <input type="text" name="startTime" value="0"> To (ms): <input type="text" name="endTime" value="4102444800000">
  Start row: <input type="text" name="startIndex" value="0"> Rows: <input type="text" name="results" value="10">
  Sort by: <input type="text" name="sort" value="FileName"> <select name="dir"><option value="asc">Ascending</option><option value="desc">Descending</option></select>
  <input type="submit" value="Show">
</form>
</body>
</html>
