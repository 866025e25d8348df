<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Share assignment</title><script type="text/javascript" src="${pageContext.request.contextPath}/js/optionLists.js"></script>
<script type="text/javascript">
function fill(id, options) {
	var s = document.getElementById(id);
	s.options.length = 0;
	for (var i = 0; i < options.length; i++) s.add(new Option(options[i].label, options[i].value));
}
function filter() {
	var f = document.getElementById('nasSharesAssignment');
	loadJson('NasShares.do?actionName=filterByNasDevice&parentDeviceId=' + f.nasDeviceSelected.value + '&shareType=' + f.shareTypeSelected.value
		+ '&deviceType=' + encodeURIComponent(f.deviceTypeSelected.value) + '&regExp=' + encodeURIComponent(f.regExp.value)
		+ '&caseSensitive=' + f.caseSensitive.checked, function(r) {
		fill('availShares', r.availableShares);
		fill('selShares', r.selectedShares);
		fill('hosts', r.availableHosts);
	});
}
function assign() {
	moveOptions('availShares', 'selShares', '|' + document.getElementById('hosts').value + '|' + document.getElementById('depth').value);
}
</script></head>
<body>
<h1>Share assignment (<c:out value="${nasSharesAssignment.deviceTypeSelected}"/>)</h1>
<form:form commandName="nasSharesAssignment" method="post" action="NasSharesAssignment.do" onsubmit="return selectAll('selShares')">
  <form:hidden path="deviceTypeSelected"/>
  <label>Device <form:select path="nasDeviceSelected"><form:option value="-1" label="All"/><form:options items="${allNasDevices}" itemValue="value" itemLabel="label"/></form:select></label>
  <label>Share type <form:select path="shareTypeSelected"><form:option value="CIFS"/><form:option value="NFS"/></form:select></label>
  <label>Filter <form:input path="regExp"/></label> <label><form:checkbox path="caseSensitive"/> Case sensitive</label>
  <input type="button" value="Filter" onclick="filter()"/>
  <table><tr><th>Unassigned shares</th><th></th><th>Assigned (device|share|host|depth)</th></tr><tr><td>
  <select id="availShares" multiple="multiple" size="15"><c:forEach var="s" items="${nasSharesAssignment.availableShares}"><option value="<c:out value="${s.value}"/>"><c:out value="${s.label}"/></option></c:forEach></select>
  </td><td>
  <label>Host <select id="hosts"><c:forEach var="h" items="${nasSharesAssignment.availableHosts}"><option value="${h.value}"><c:out value="${h.label}"/></option></c:forEach></select></label><br/>
  <label>Depth <input id="depth" size="2" value="1"/></label><br/>
  <input type="button" value="&gt;&gt;" onclick="assign()"/><br/>
  <input type="button" value="&lt;&lt;" onclick="moveOptions('selShares', 'availShares')"/></td><td>
  <select id="selShares" name="selectedSharesList" multiple="multiple" size="15"><c:forEach var="s" items="${nasSharesAssignment.selectedShares}"><option value="<c:out value="${s.value}"/>"><c:out value="${s.label}"/></option></c:forEach></select>
  </td></tr></table>
  <input type="submit" value="Save"/>
</form:form>
</body>
</html>
