<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>NAS shares</title></head>
<body>
<h1>NAS shares</h1>
<form method="get" action="NasSharesServlet">
  <select name="selectedNasDevice"><c:forEach var="d" items="${nasDevices}"><option value="${d.deviceId}" <c:if test="${param.selectedNasDevice == d.deviceId}">selected="selected"</c:if>><c:out value="${d.hostName}"/></option></c:forEach></select>
  <select name="shareType"><c:forEach var="t" items="All,CIFS,NFS"><option <c:if test="${param.shareType == t}">selected="selected"</c:if>>${t}</option></c:forEach></select>
  <label>Filter <input name="regExp" value="<c:out value="${param.regExp}"/>"/></label>
  <label><input type="checkbox" name="caseSensitive" value="on"/> Case sensitive</label>
  <input type="submit" value="Show"/>
</form>
<form method="post" action="NasSharesServlet">
  <input type="hidden" name="state" value="saveShares"/>
  <input type="hidden" name="selectedNasDeviceForSave" value="<c:out value="${param.selectedNasDevice}"/>"/>
  <input type="hidden" name="shareTypeForSave" value="<c:out value="${param.shareType}"/>"/>
  <input type="hidden" name="selectedNasDevice" value="<c:out value="${param.selectedNasDevice}"/>"/>
  <input type="hidden" name="shareType" value="<c:out value="${param.shareType}"/>"/>
  <table border="1">
    <tr><th>Preselected</th><th>Device</th><th>Share</th><th>Path</th><th>Type</th></tr>
    <c:forEach var="s" items="${availableShares}">
    <tr><td><input type="checkbox" name="selShares" value="<c:out value="${s.deviceId}|${s.shareName}|${s.sharePath}|${s.shareType}"/>" <c:if test="${s.preselected == 1}">checked="checked"</c:if>/></td>
      <td><c:out value="${s.hostName}"/></td><td><c:out value="${s.shareName}"/></td><td><c:out value="${s.sharePath}"/></td><td><c:out value="${s.shareType}"/></td></tr>
    </c:forEach>
  </table>
  <input type="submit" value="Save"/>
</form>
</body>
</html>
