<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<p:captureFile capture="${captureFile == 'true'}" email="${email}">
<html>
<head><title>VM groups</title></head>
<body>
<h1>${pageTitle}</h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<table border="1">
  <tr><th rowspan="2">Group</th><th rowspan="2">VMs</th><th colspan="3">CPU</th><th colspan="3">Memory</th><th colspan="3">Storage</th></tr>
  <tr><c:forEach begin="1" end="3">
    <th>normal</th><th>warning</th><th>critical</th></c:forEach></tr>
  <c:forEach var="g" items="${vmGroup}">
  <tr><td><a href="VMGroup.do?actionName=loadConsole&amp;GroupId=${g.groupId}"><c:out value="${g.groupName}"/></a></td><td>${g.listSize}</td>
    <c:forEach var="v" items="${g.cpuValues}"><td>${v}</td></c:forEach><c:forEach var="v" items="${g.memValues}"><td>${v}</td></c:forEach><c:forEach var="v" items="${g.strgValues}"><td>${v}</td></c:forEach></tr>
  </c:forEach>
</table>
</body>
</html>
</p:captureFile>
