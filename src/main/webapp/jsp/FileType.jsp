<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>File type group</title><script type="text/javascript" src="${pageContext.request.contextPath}/js/optionLists.js"></script>
<script type="text/javascript">
function filterTypes() {
	var x = new XMLHttpRequest();
	x.onreadystatechange = function() { if (x.readyState == 4 && x.status == 200) document.getElementById('availSpan').innerHTML = x.responseText; };
	x.open('GET', 'FileTypeGroupsList.do?actionName=filterFileTypes&regExp=' + encodeURIComponent(document.getElementById('regExp').value)
		+ '&caseSensitive=' + document.getElementById('caseSensitive').checked, true);
	x.send();
}
</script></head>
<body>
<h1>File type group</h1>
<form:form commandName="fileType" method="post" action="FileType.do" onsubmit="return selectAll('selTypes')">
  <p><form:errors path="*"/></p>
  <c:if test="${fileType.fileTypeGroups.groupId != -1}"><input type="hidden" name="GroupId" value="${fileType.fileTypeGroups.groupId}"/></c:if>
  <label>Name <form:input path="fileTypeGroups.groupName"/></label><br/>
  <label>Filter <input id="regExp" value="<c:out value="${fileType.regExp}"/>"/></label>
  <label><input type="checkbox" id="caseSensitive"/> Case sensitive</label>
  <input type="button" value="Filter" onclick="filterTypes()"/>
  <table><tr><th>Unassigned file types</th><th></th><th>In the group</th></tr><tr><td>
  <span id="availSpan"><select id="availTypes" multiple="multiple" size="15"><c:forEach var="t" items="${fileType.availFileTypes}"><option><c:out value="${t}"/></option></c:forEach></select></span>
  </td><td><input type="button" value="&gt;&gt;" onclick="moveOptions('availTypes', 'selTypes')"/><br/><input type="button" value="&lt;&lt;" onclick="moveOptions('selTypes', 'availTypes')"/></td><td>
  <select id="selTypes" name="selFileTypesList" multiple="multiple" size="15"><c:forEach var="t" items="${fileType.selFileTypes}"><option><c:out value="${t}"/></option></c:forEach></select>
  </td></tr></table>
  <input type="submit" value="Save"/>
</form:form>
</body>
</html>
