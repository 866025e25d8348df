<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>ESX host assignment</title><script type="text/javascript" src="${pageContext.request.contextPath}/js/optionLists.js"></script>
<script type="text/javascript">
function esc(v) { return String(v).replace(/&/g, '&amp;').replace(/</g, '&lt;'); }
function load() {
	loadJson('ESXAssignment.do?actionName=getEsxHosts&rowsPerPage=1000&regEx=' + encodeURIComponent(document.getElementById('regEx').value)
		+ '&caseSensitive=' + document.getElementById('caseSensitive').checked + '&virtualCenterId=' + document.getElementById('vc').value, function(r) {
		var html = '<tr><th></th><th>ESX host</th><th>IP address</th><th>Virtual center</th><th>VMs</th><th>Poller</th></tr>';
		for (var i = 0; i < r.resultList.length; i++) {
			var row = r.resultList[i];
			html += '<tr><td><input type="checkbox" name="id" value="' + row.esxId + '"/></td>' + (function(r) { return '<td>' + esc(r.esxName) + '</td>' + '<td>' + esc(r.ipAddress) + '</td>' + '<td>' + esc(r.vcName) + '</td>' + '<td>' + esc(r.vmCount) + '</td>' + '<td>' + esc(r.pollerName) + '</td>'; })(row) + '</tr>';
		}
		document.getElementById('rows').innerHTML = html;
	});
}
function assign() {
	var x = new XMLHttpRequest(), f = document.getElementById('assign');
	var body = 'actionName=assignToAgent&agentId=' + f.agentId.value;
	for (var i = 0; i < f.elements.length; i++) if (f.elements[i].name == 'id' && f.elements[i].checked) body += '&id=' + f.elements[i].value;
	x.onreadystatechange = function() { if (x.readyState == 4) load(); };
	x.open('POST', 'ESXAssignment.do', true);
	x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
	x.send(body);
	return false;
}
window.onload = function() {
	loadJson('ESXAssignment.do?actionName=getAgents', function(r) {
		var s = document.getElementById('agentId');
		for (var i = 0; i < r.agentsList.length; i++) s.add(new Option(r.agentsList[i].label, r.agentsList[i].value));
	});
	load();
};
</script></head>
<body>
<h1>ESX host assignment</h1>
<form onsubmit="load(); return false;">
  <select id="vc"><c:forEach var="d" items="${vcList}"><option value="${d.deviceId}"><c:out value="${d.deviceHostName}"/></option></c:forEach></select>
  <label>Filter <input id="regEx"/></label> <label><input type="checkbox" id="caseSensitive"/> Case sensitive</label> <input type="submit" value="Filter"/>
</form>
<form id="assign" onsubmit="return assign()">
  <table border="1" id="rows"></table>
  <label>Poller <select name="agentId" id="agentId"><option value="0">Not Assigned</option></select></label> <input type="submit" value="Assign"/>
</form>
</body>
</html>
