<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<p:captureFile capture="${param.captureFile == 'true'}" email="${email}">
<html>
<head><title>Tape drive utilization chart</title>
<script type="text/javascript">
function overlib(text) { window.status = text; return true; }
function nd() { window.status = ''; return true; }
function moveItem(drive, jobs) {
  var req = new XMLHttpRequest();
  req.open('GET', 'TapeDriveUtil.do?actionName=getTapeDriveDetails&tapeDrive=' + encodeURIComponent(drive) + '&jobs=' + encodeURIComponent(jobs));
  req.onload = function() {
    var details = JSON.parse(req.responseText), body = document.getElementById('details');
    body.innerHTML = '';
    for (var i = 0; i < details.jobs.length; i++) {
      var job = details.jobs[i], row = body.insertRow(-1), fields = [details.tapeDrive, job.jobId, job.client, job.policy, job.status, job.size];
      for (var f = 0; f < fields.length; f++) { row.insertCell(-1).textContent = fields[f]; }
    }
  };
  req.send();
}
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
<table border="1"><thead><tr><th>Drive</th><th>Job</th><th>Client</th><th>Policy</th><th>Status</th><th>Size (KB)</th></tr></thead><tbody id="details"></tbody></table>
</body>
</html>
</p:captureFile>
