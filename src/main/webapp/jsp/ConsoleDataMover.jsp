<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Data mover console</title></head>
<body>
${tabMenu}
<h1><c:choose><c:when test="${not empty pageTitle}">${pageTitle}</c:when><c:otherwise>Data mover console</c:otherwise></c:choose></h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<c:if test="${not empty titleBarDiagnoseErrorMsg}"><p><c:out value="${titleBarDiagnoseErrorMsg}"/></p></c:if>
<c:if test="${not empty titleBarDiagnoseNotCollectedMsg}"><p><c:out value="${titleBarDiagnoseNotCollectedMsg}"/></p></c:if>
<c:if test="${not empty tcpDumpMessage}"><p>${tcpDumpMessage}</p></c:if>
<form action="ConsoleServlet" method="post"><input type="hidden" name="DeviceId" value="<c:out value="${param.DeviceId}"/>"/><input type="hidden" name="frameFlag" value="true"/><input type="hidden" name="startTcpDump" value="true"/><input type="submit" value="Start TCP dump"/></form>
<h2>Fullest file systems</h2>
<table border="1"><tr><th>Name</th><th>Used %</th><th>Total MB</th></tr>
<c:forEach var="d" items="${consoleNetAppTopFs}"><tr><td><c:out value="${d.hostName}"/></td><td>${d.percentUsed}</td><td>${d.totalMb}</td></tr></c:forEach></table>
<h2>Virtual data movers</h2>
<table border="1"><tr><th>Name</th><th>Used %</th><th>Total MB</th></tr>
<c:forEach var="d" items="${consoleVirtualDataMovers}"><tr><td><c:out value="${d.hostName}"/></td><td>${d.percentUsed}</td><td>${d.totalMb}</td></tr></c:forEach></table>
</body>
</html>
