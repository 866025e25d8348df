<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<html>
<head><title>NetApp console</title></head>
<body>
${tabMenu}
<h1><c:choose><c:when test="${not empty pageTitle}">${pageTitle}</c:when><c:otherwise>NetApp console</c:otherwise></c:choose></h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<c:if test="${not empty titleBarDiagnoseErrorMsg}"><p><c:out value="${titleBarDiagnoseErrorMsg}"/></p></c:if>
<c:if test="${not empty titleBarDiagnoseNotCollectedMsg}"><p><c:out value="${titleBarDiagnoseNotCollectedMsg}"/></p></c:if>
<p>Model <c:out value="${consoleNetAppInfo.model}"/>, OS <c:out value="${consoleNetAppInfo.osVersion}"/>, serial <c:out value="${consoleNetAppInfo.serialNumber}"/></p>
<form action="ConsoleServlet" method="get"><input type="hidden" name="DeviceId" value="<c:out value="${param.DeviceId}"/>"/><input type="hidden" name="frameFlag" value="true"/>
Snapshots <select name="consoleNetAppShowSnapshots"><option value="false">Hide</option><option value="true" ${param.consoleNetAppShowSnapshots == 'true' ? 'selected' : ''}>Show</option></select> <input type="submit" value="Show"/></form>
<h2>Fullest volumes</h2>
<table border="1"><tr><th>Name</th><th>Used %</th><th>Total MB</th></tr>
<c:forEach var="d" items="${consoleNetAppTopFs}"><tr><td><c:out value="${d.hostName}"/></td><td>${d.percentUsed}</td><td>${d.totalMb}</td></tr></c:forEach></table>
<c:if test="${consoleNetAppInfo.VFilerLicensed}"><h2>vFilers</h2>
<table border="1"><tr><th>Name</th><th>Used %</th><th>Total MB</th></tr>
<c:forEach var="d" items="${consoleNetAppVFilers}"><tr><td><c:out value="${d.hostName}"/></td><td>${d.percentUsed}</td><td>${d.totalMb}</td></tr></c:forEach></table></c:if>
<c:if test="${isSanLicensed}">
<h2>LUNs</h2>
<p>${LunInfo.lunCount} LUNs (${LunInfo.onlineCount} online), ${LunInfo.totalMb} MB, ${LunInfo.mappedMb} MB mapped</p>
<table border="1"><tr><th>Initiator group type</th><th>Groups</th><th>Initiators</th><th>LUNs</th></tr>
<c:forEach var="g" items="${IGroupInfo}"><tr><td><c:out value="${g.IGroupType}"/></td><td>${g.IGroupCount}</td><td>${g.initiatorCount}</td><td>${g.lunCount}</td></tr></c:forEach></table>
</c:if>
<p:thinProvisioning deviceId="${param.DeviceId}"/>
<h2>SAN groups</h2>
<table border="1"><tr><th>Group</th><th>Total MB</th><th>Used MB</th></tr>
<c:forEach var="g" items="${sanGroupList}"><tr><td><c:out value="${g.groupName}"/></td><td>${g.totalMB}</td><td>${g.usedMB}</td></tr></c:forEach>
</table>
</body>
</html>
