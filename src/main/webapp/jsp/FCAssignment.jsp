<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Switch assignment</title><script type="text/javascript" src="${pageContext.request.contextPath}/js/optionLists.js"></script>
<script type="text/javascript">
function esc(v) { return String(v).replace(/&/g, '&amp;').replace(/</g, '&lt;'); }
function load() {
	loadJson('FCAssignment.do?actionName=getSwitches&rowsPerPage=1000&regEx=' + encodeURIComponent(document.getElementById('regEx').value)
		+ '&caseSensitive=' + document.getElementById('caseSensitive').checked, function(r) {
		var html = '<tr><th></th><th>Switch</th><th>IP address</th><th>Type</th><th>Poller</th></tr>';
		for (var i = 0; i < r.resultList.length; i++) {
			var row = r.resultList[i];
			html += '<tr><td><input type="checkbox" name="id" value="' + row.switchId + '"/></td>' + (function(r) { return '<td>' + esc(r.switchName) + '</td>' + '<td>' + esc(r.switchIp) + '</td>' + '<td>' + esc(r.switchType) + '</td>' + '<td>' + esc(r.pollerName) + '</td>'; })(row) + '</tr>';
		}
		document.getElementById('rows').innerHTML = html;
	});
}
function assign() {
	var x = new XMLHttpRequest(), f = document.getElementById('assign');
	var body = 'actionName=assignToAgent&agentId=' + f.agentId.value;
	for (var i = 0; i < f.elements.length; i++) if (f.elements[i].name == 'id' && f.elements[i].checked) body += '&id=' + f.elements[i].value;
	x.onreadystatechange = function() { if (x.readyState == 4) load(); };
	x.open('POST', 'FCAssignment.do', true);
	x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
	x.send(body);
	return false;
}
window.onload = function() {
	loadJson('FCAssignment.do?actionName=getAgents', function(r) {
		var s = document.getElementById('agentId');
		for (var i = 0; i < r.agentsList.length; i++) s.add(new Option(r.agentsList[i].label, r.agentsList[i].value));
	});
	load();
};
</script></head>
<body>
<h1>Switch assignment</h1>
<form onsubmit="load(); return false;">
  <label>Filter <input id="regEx"/></label> <label><input type="checkbox" id="caseSensitive"/> Case sensitive</label> <input type="submit" value="Filter"/>
</form>
<form id="assign" onsubmit="return assign()">
  <table border="1" id="rows"></table>
  <label>Poller <select name="agentId" id="agentId"><option value="0">Not Assigned</option></select></label> <input type="submit" value="Assign"/>
</form>
</body>
</html>
