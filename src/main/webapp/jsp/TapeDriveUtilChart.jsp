<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Tape drive utilization chart</title>
<script type="text/javascript">
function overlib(text) { window.status = text; return true; }
function nd() { window.status = ''; return true; }
function moveItem(drive, jobs) { document.getElementById('details').src = 'TapeDriveUtil.do?actionName=getTapeDriveDetails&tapeDrive=' + encodeURIComponent(drive) + '&jobs=' + encodeURIComponent(jobs); }
</script>
</head>
<body>
<h1>Tape drive utilization of <c:out value="${idstring}"/></h1>
<div><c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach></div>
<c:if test="${Message != null}"><p><c:out value="${Message}"/></p></c:if>
<p>${daily == 'y' ? 'Day ' : 'Week '}<c:out value="${day}"/> from <c:out value="${StartTime}"/> to <c:out value="${EndTime}"/></p>
${imagemap}
<img src="output/${utilchart}" usemap="#${utilchart}" border="0" alt="Tape drive utilization">
<p>Jobs of the clicked drive:</p>
<iframe id="details" width="100%" height="80"></iframe>
</body>
</html>
