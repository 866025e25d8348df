<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Exchange console</title></head>
<body>
${tabMenu}
<h1><c:choose><c:when test="${not empty pageTitle}">${pageTitle}</c:when><c:otherwise>Exchange console</c:otherwise></c:choose></h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<c:if test="${not empty titleBarDiagnoseErrorMsg}"><p><c:out value="${titleBarDiagnoseErrorMsg}"/></p></c:if>
<c:if test="${not empty titleBarDiagnoseNotCollectedMsg}"><p><c:out value="${titleBarDiagnoseNotCollectedMsg}"/></p></c:if>
<h2><c:out value="${device.hostName}"/></h2>
<table border="1"><tr><th>Public MB</th><th>Private MB</th><th>Log MB</th><th>Total MB</th></tr>
<tr><td>${exchangeUsage.publicSize}</td><td>${exchangeUsage.privateSize}</td><td>${exchangeUsage.logSize}</td><td>${exchangeUsage.totalSize}</td></tr></table>
<h2>Largest stores</h2>
<table border="1"><tr><th>Storage group</th><th>Store</th><th>Type</th><th>Size MB</th><th>White space</th></tr>
<c:forEach var="s" items="${topStores}"><tr><td><c:out value="${s.storageGroupName}"/></td><td><c:out value="${s.storeName}"/></td><td><c:out value="${s.type}"/></td><td>${s.sizeMb}</td><td>${s.sizeWhtSpc}</td></tr></c:forEach></table>
<h2>Largest mailboxes</h2>
<table border="1"><tr><th>User</th><th>Mailbox MB</th><th>Attachments</th><th>Limit MB</th></tr>
<c:forEach var="u" items="${topUsers}"><tr><td><c:out value="${u.userName}"/></td><td>${u.mailboxSizeMb}</td><td>${u.noOfAttachments}</td><td>${u.storageLimitSizeMb}</td></tr></c:forEach></table>
<p><a href="HostStorageServlet?DeviceId=${device.deviceId}&amp;state=Store">All stores</a></p>
</body>
</html>
