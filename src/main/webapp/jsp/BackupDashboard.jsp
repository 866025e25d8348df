<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<p:captureFile capture="${captureFile == 'true'}" email="${email}">
<html>
<head><title>Backup dashboard <c:out value="${groupName}"/></title>
<script type="text/javascript">${dataObject.javaScript}</script>
</head>
<body>
<h1>Backup dashboard <c:out value="${groupName}"/></h1>
<div><c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach></div>
<p><a href="BackupDashboard.do?actionName=showDashboard&amp;dashboardLevel=clientGroup">By client group</a> |
 <a href="BackupDashboard.do?actionName=showDashboard&amp;dashboardLevel=client">By client</a></p>
<c:set var="level" value="${param.dashboardLevel == 'client' ? 'client' : 'clientGroup'}"/>
<table border="1">
  <tr><th>${level == 'client' ? 'Client' : 'Client group'}</th><c:if test="${level == 'client'}"><th>Group</th></c:if>
    <c:forEach var="cell" items="${dataObject.rows[0].days}"><th>${cell.date}</th></c:forEach></tr>
  <c:forEach var="row" items="${dataObject.rows}">
  <tr>
    <td><c:choose><c:when test="${level == 'client'}"><a href="ConsoleBackupClientServlet?DeviceId=${row.id}"><c:out value="${row.name}"/></a></c:when>
      <c:otherwise><a href="ConsoleBackupClientGroupServlet?GroupId=${row.id}"><c:out value="${row.name}"/></a></c:otherwise></c:choose></td>
    <c:if test="${level == 'client'}"><td><c:out value="${row.group}"/></td></c:if>
    <c:forEach var="cell" items="${row.days}">
    <td><a href="BackupDashboard.do?actionName=${level == 'client' ? 'getActivityForClient&amp;clientDevId=' : 'getActivityForGroup&amp;groupId='}${row.id}&amp;day=${cell.day}"><img src="${cell.icon}" alt="${cell.status}" title="${cell.status}" border="0"></a></td>
    </c:forEach>
  </tr>
  </c:forEach>
</table>
<c:forEach var="section" items="${legendList}">
<p><b><c:out value="${section.title}"/></b><c:forEach var="item" items="${section.sectionItems}"> <img src="images/${item.image}" alt=""> <c:out value="${item.description}"/></c:forEach></p>
</c:forEach>
</body>
</html>
</p:captureFile>
