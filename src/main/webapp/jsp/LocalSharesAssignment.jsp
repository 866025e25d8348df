<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Local shares</title><script type="text/javascript" src="${pageContext.request.contextPath}/js/optionLists.js"></script></head>
<body>
<h1>Local shares analysed on the host</h1>
<c:set var="cmd" value="${localSharesAssignment}"/>
<form method="get" action="LocalSharesAssignment.do">
  <select name="selectedHostDeviceID" onchange="this.form.submit()"><c:forEach var="h" items="${cmd.availableHosts}"><option value="${h.deviceId}" <c:if test="${h.deviceId == cmd.selectedHostDeviceId}">selected="selected"</c:if>><c:out value="${h.deviceHostName}"/></option></c:forEach></select>
  <input type="submit" value="Show"/>
</form>
<form:form commandName="localSharesAssignment" method="post" action="LocalSharesAssignment.do" onsubmit="return selectAll('availShares', 'selShares')">
  <form:hidden path="selectedHostDeviceId"/>
  <table><tr><th>Not analysed</th><th></th><th>Analysed (share|depth)</th></tr><tr><td>
  <select id="availShares" name="availableSharesList" multiple="multiple" size="15"><c:forEach var="s" items="${cmd.availableShares}"><option value="<c:out value="${s.name}"/>"><c:out value="${s.name}"/></option></c:forEach></select>
  </td><td><label>Depth <input id="depth" size="2" value="1"/></label><br/>
  <input type="button" value="&gt;&gt;" onclick="moveOptions('availShares', 'selShares', '|' + document.getElementById('depth').value)"/><br/>
  <input type="button" value="&lt;&lt;" onclick="moveOptions('selShares', 'availShares')"/></td><td>
  <select id="selShares" name="selectedSharesList" multiple="multiple" size="15"><c:forEach var="s" items="${cmd.selectedShares}"><option value="<c:out value="${s.name}|${s.level}"/>"><c:out value="${s.name} (${s.level})"/></option></c:forEach></select>
  </td></tr></table>
  <input type="submit" value="Save"/>
</form:form>
</body>
</html>
