<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>${productName} - Licence manager</title></head>
<body>
<h1>Licence manager</h1>
<p>Version ${productVersion}. Machine id: <c:out value="${uniqueMachineId}"/></p>
<c:forEach var="kind" items="commercial,evaluation">
<h2>${kind == 'commercial' ? 'Licences' : 'Evaluation licences'}</h2>
<table border="1">
  <tr><th>Module</th><th>Licence</th><th>Elements</th><th>Expires</th></tr>
  <c:forEach var="lic" items="${licenseInfo[kind]}">
  <tr><td><c:out value="${lic.moduleName}"/></td><td><c:out value="${lic.displayName}"/></td><td>${lic.maximumElementCount}</td><td>${lic.expirationDate}</td></tr>
  </c:forEach>
  <c:if test="${empty licenseInfo[kind]}"><tr><td colspan="4">None installed</td></tr></c:if>
</table>
</c:forEach>
<c:forEach var="lic" items="${licenseInfo.showExpiredWarning}"><p class="error">The licence <c:out value="${lic.displayName}"/> has expired.</p></c:forEach>
<c:if test="${showDismissButton}">
<form method="post" action="LicenseManager.do"><input type="hidden" name="actionName" value="dismissEvalMessage"/><input type="submit" value="Dismiss the licence messages"/></form>
</c:if>
<c:if test="${isIntegrated}">
<h2>Orion integration</h2>
<p>Disks licensed in SRM: ${srmDiskCount}, in this server: ${stmDiskCount}, shared: ${sharedDiskCount}</p>
<ul><c:forEach var="entry" items="${licenseAllocationReport}"><li><c:out value="${entry.key}"/>: <c:out value="${entry.value}"/></li></c:forEach></ul>
<form method="post" action="LicenseManager.do"><input type="hidden" name="actionName" value="reclaimLicenses"/><input type="submit" value="Reclaim the licences"/></form>
<form method="post" action="LicenseManager.do"><input type="hidden" name="actionName" value="reclaimLicensesAndDoNotNotifyOrion"/><input type="submit" value="Reclaim the licences without telling Orion"/></form>
</c:if>
<h2>Activate a licence</h2>
<form method="post" action="LicenseManager.do">
  <input type="hidden" name="actionName" value="activateLicense"/>
  <label>Module <select name="moduleName"><option>STM</option><option>SRV</option><option>BU1</option><option>BU2</option><option>VM</option></select></label><br/>
  <label>Activation key <input type="text" name="licKey" size="40"/></label><br/>
  <label>First name <input type="text" name="firstName"/></label>
  <label>Last name <input type="text" name="lastName"/></label><br/>
  <label>E-mail <input type="text" name="email"/></label>
  <label>Phone <input type="text" name="phoneNum"/></label><br/>
  <input type="submit" value="Activate"/>
</form>
<h2>Install a licence file</h2>
<form method="post" action="LicenseManager.do?actionName=manualActivateLicense" enctype="multipart/form-data">
  <input type="file" name="keyFile"/> <input type="submit" value="Install"/>
</form>
<h2>Deactivate a licence</h2>
<form method="post" action="LicenseManager.do">
  <input type="hidden" name="actionName" value="deactivateLicense"/>
  <label>Module <input type="text" name="moduleName" value="STM"/></label>
  <label>Activation key <input type="text" name="licKey" size="40"/></label>
  <input type="submit" value="Deactivate"/>
</form>
<p><a href="LicenseEmail.do">E-mail a licence request</a></p>
</body>
</html>
