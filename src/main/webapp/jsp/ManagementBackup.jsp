<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<html>
<head><title>Backup summary</title></head>
<body>
${tabMenu}
<h1><c:choose><c:when test="${not empty pageTitle}">${pageTitle}</c:when><c:otherwise>Backup summary</c:otherwise></c:choose></h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<c:if test="${not empty titleBarDiagnoseErrorMsg}"><p><c:out value="${titleBarDiagnoseErrorMsg}"/></p></c:if>
<c:if test="${not empty titleBarDiagnoseNotCollectedMsg}"><p><c:out value="${titleBarDiagnoseNotCollectedMsg}"/></p></c:if>
<h2><c:out value="${backthisup}"/> backups</h2>
<table border="1"><tr><th>Host</th></tr>
<c:forEach var="n" items="${names}"><tr><td><c:out value="${n}"/></td></tr></c:forEach>
</table>
<c:if test="${not empty arrayValues and not empty backthisup}"><p:barChart chartValues="${arrayValues}" id_List="${device_ID_List}" backup_Type="${backthisup}" deviceListing="${names}" height="250" width="500"/></c:if>
<h2>Per window</h2>
<table border="1"><tr><c:forEach var="v" items="${arrayValues}"><td>${v}</td></c:forEach></tr></table>
<p>Devices: <c:forEach var="id" items="${device_ID_List}"><c:out value="${id}"/> </c:forEach></p>
</body>
</html>
