<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<html>
<head><title>Filer assignment</title>
<script type="text/javascript">
/* Filers left without a proxy agent are posted as availableNetApps, the others as selectedNetApps "filer|agent". */
function prepare(f) {
	var sels = f.getElementsByTagName('select');
	for (var i = 0; i < sels.length; i++) {
		var v = sels[i].value.split('|');
		if (v[1] == '0') {
			var h = document.createElement('input');
			h.type = 'hidden'; h.name = 'availableNetApps'; h.value = v[0];
			f.appendChild(h);
			sels[i].disabled = true;
		}
	}
	return true;
}
</script></head>
<body>
<h1>Filer assignment</h1>
<c:choose>
<c:when test="${not empty SaveFilerAssignement}">
<p>The filer assignments are saved.</p>
<p><a href="NetAppFilersAssignment.do?actionName=viewNetAppFilerAssignment&amp;filerAgentTypeID=<c:out value="${param.filerAgentTypeID}"/>&amp;selectedDFMDeviceID=<c:out value="${param.selectedDFMDeviceID}"/>&amp;refreshTreeMenu=true">Back</a></p>
</c:when>
<c:otherwise>
<c:set var="fa" value="${FilerAssignement}"/>
<form method="get" action="NetAppFilersAssignment.do">
  <input type="hidden" name="actionName" value="viewNetAppFilerAssignment"/>
  <input type="hidden" name="filerAgentTypeID" value="<c:out value="${param.filerAgentTypeID}"/>"/>
  <label>Operations Manager <select name="selectedDFMDeviceID"><c:forEach var="d" items="${fa.DFMServers}"><option value="${d.deviceId}" <c:if test="${fa.SelectedDevice == d.deviceId}">selected="selected"</c:if>><c:out value="${d.hostName}"/></option></c:forEach></select></label>
  <label>Filter <input name="regExp" value="<c:out value="${param.regExp}"/>"/></label>
  <label><input type="checkbox" name="caseSensitive" value="true" <c:if test="${param.caseSensitive == 'true'}">checked="checked"</c:if>/> Case sensitive</label>
  <input type="submit" value="Show"/>
</form>
<form method="post" action="NetAppFilersAssignment.do" onsubmit="return prepare(this)">
  <input type="hidden" name="actionName" value="saveFilerAssignments"/>
  <input type="hidden" name="filerAgentTypeID" value="<c:out value="${param.filerAgentTypeID}"/>"/>
  <input type="hidden" name="selectedDFMDeviceID" value="<c:out value="${fa.SelectedDevice}"/>"/>
  <input type="hidden" name="regExp" value="<c:out value="${param.regExp}"/>"/>
  <input type="hidden" name="caseSensitive" value="<c:out value="${param.caseSensitive}"/>"/>
  <table border="1">
    <tr><th>Filer</th><th>Assigned to</th><th>Proxy agent</th></tr>
    <c:forEach var="n" items="${fa.availablNetApps}">
    <tr><td><c:out value="${n.hostName}"/></td>
      <td><c:if test="${n.parentDeviceId > 0 and n.parentDeviceId < fn:length(fa.hostNames)}"><c:out value="${fa.hostNames[n.parentDeviceId]}"/></c:if></td>
      <td><select name="selectedNetApps"><option value="${n.deviceId}|0">Not assigned</option>
        <c:forEach var="h" items="${fa.availableHosts}"><option value="${n.deviceId}|${h.deviceId}" <c:if test="${h.deviceId == n.parentDeviceId}">selected="selected"</c:if>><c:out value="${h.hostName}"/></option></c:forEach>
      </select></td></tr>
    </c:forEach>
  </table>
  <input type="submit" value="Save"/>
</form>
</c:otherwise>
</c:choose>
</body>
</html>
