<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<html>
<head><title>SAN console</title></head>
<body>
${tabMenu}
<h1><c:choose><c:when test="${not empty pageTitle}">${pageTitle}</c:when><c:otherwise>SAN console</c:otherwise></c:choose></h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<c:if test="${not empty titleBarDiagnoseErrorMsg}"><p><c:out value="${titleBarDiagnoseErrorMsg}"/></p></c:if>
<c:if test="${not empty titleBarDiagnoseNotCollectedMsg}"><p><c:out value="${titleBarDiagnoseNotCollectedMsg}"/></p></c:if>
<h2><c:out value="${chartObj.title}"/></h2>
<table border="1"><c:forEach var="s" items="${chartObj.series}" varStatus="i"><tr><td><c:out value="${s}"/></td><td>${chartObj.colors[i.index]}</td></tr></c:forEach></table>
<c:if test="${not empty chartObj}">
<p:pieChart chartObj="${chartObj}" title="${chartObj.title}"/>
</c:if>
<h2>SAN groups</h2>
<table border="1"><tr><th>Group</th><th>Total MB</th><th>Used MB</th></tr>
<c:forEach var="g" items="${sanGroupList}"><tr><td><c:out value="${g.groupName}"/></td><td>${g.totalMB}</td><td>${g.usedMB}</td></tr></c:forEach>
</table>
</body>
</html>
