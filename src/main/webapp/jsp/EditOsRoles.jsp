<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>OS roles</title><script type="text/javascript" src="${pageContext.request.contextPath}/js/optionLists.js"></script>
<script type="text/javascript">
function fill(id, list, key) {
	var s = document.getElementById(id);
	s.options.length = 0;
	for (var i = 0; i < list.length; i++) s.add(new Option(list[i][key], list[i][key]));
}
function showRole() {
	loadJson('OsRole.do?actionName=getOsForRole&selectedRole=' + encodeURIComponent(document.getElementById('role').value), function(r) {
		fill('availOs', r.os[0].available, 'osName');
		fill('selOs', r.os[1].selected, 'osName');
	});
}
function saveRole() {
	var s = document.getElementById('selOs'), body = 'actionName=addOsToRole&selectedRole=' + encodeURIComponent(document.getElementById('role').value);
	for (var i = 0; i < s.options.length; i++) body += '&selectedOs' + i + '=' + encodeURIComponent(s.options[i].value);
	var x = new XMLHttpRequest();
	x.onreadystatechange = function() { if (x.readyState == 4) showRole(); };
	x.open('POST', 'OsRole.do', true);
	x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
	x.send(body);
}
window.onload = function() {
	loadJson('OsRole.do?actionName=getRoleList', function(r) { fill('role', r.roleList, 'role'); showRole(); });
};
</script></head>
<body>
<h1>OS roles</h1>
<p>Database <c:out value="${dbName}"/> on <c:out value="${dbHost}"/></p>
<label>Role <select id="role" onchange="showRole()"></select></label>
<table><tr><th>Other OS</th><th></th><th>OS in the role</th></tr><tr><td>
<select id="availOs" multiple="multiple" size="15"></select></td><td>
<input type="button" value="&gt;&gt;" onclick="moveOptions('availOs', 'selOs')"/><br/><input type="button" value="&lt;&lt;" onclick="moveOptions('selOs', 'availOs')"/></td><td>
<select id="selOs" multiple="multiple" size="15"></select></td></tr></table>
<input type="button" value="Save" onclick="saveRole()"/>
<p><a href="OsRole.do?actionName=exportOsRoles">Export the OS roles</a></p>
<form method="post" action="OsRole.do" enctype="multipart/form-data">
  <input type="hidden" name="actionName" value="loadOsRoles"/>
  <label>Load OS roles <input type="file" name="osRolesFile"/></label> <input type="submit" value="Load"/>
</form>
</body>
</html>
