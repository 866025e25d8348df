<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>VM share discovery</title><script type="text/javascript" src="${pageContext.request.contextPath}/js/optionLists.js"></script>
<script type="text/javascript">
function fill(id, options) {
	var s = document.getElementById(id);
	s.options.length = 0;
	for (var i = 0; i < options.length; i++) s.add(new Option(options[i].label, options[i].value));
}
function filter() {
	var f = document.getElementById('vmSharesAssignment');
	loadJson('VMShares.do?actionName=filterByVmDevice&esxIndex=' + f.esxSelected.value + '&regExp=' + encodeURIComponent(f.regExp.value)
		+ '&caseSensitive=' + f.caseSensitive.checked, function(r) {
		fill('vms', r.vmList);
		fill('assigned', r.assignedVmList);
		fill('hosts', r.availableHosts);
	});
}
</script></head>
<body>
<h1>Share discovery of virtual machines</h1>
<form:form commandName="vmSharesAssignment" method="post" action="VmSharesAssignment.do" onsubmit="return selectAll('assigned')">
  <label>ESX server <form:select path="esxSelected"><form:options items="${allEsxDevices}" itemValue="value" itemLabel="label"/></form:select></label>
  <label>Filter <form:input path="regExp"/></label> <label><form:checkbox path="caseSensitive"/> Case sensitive</label>
  <input type="button" value="Filter" onclick="filter()"/>
  <table><tr><th>Virtual machines</th><th></th><th>Discovered by (vm|name|ip|proxy)</th></tr><tr><td>
  <select id="vms" multiple="multiple" size="15"><c:forEach var="v" items="${vmList}"><option value="<c:out value="${v.value}"/>"><c:out value="${v.label}"/></option></c:forEach></select>
  </td><td>
  <label>Proxy <select id="hosts"><c:forEach var="h" items="${vmSharesAssignment.availableHosts}"><option value="${h.value}"><c:out value="${h.label}"/></option></c:forEach></select></label><br/>
  <input type="button" value="&gt;&gt;" onclick="moveOptions('vms', 'assigned', '|' + document.getElementById('hosts').value)"/><br/>
  <input type="button" value="&lt;&lt;" onclick="moveOptions('assigned', 'vms')"/></td><td>
  <select id="assigned" name="assignedVmList" multiple="multiple" size="15"><c:forEach var="a" items="${vmSharesAssignment.assignedVmList}"><option value="<c:out value="${a.value}"/>"><c:out value="${a.label}"/></option></c:forEach></select>
  </td></tr></table>
  <input type="submit" value="Save"/>
</form:form>
</body>
</html>
