<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>${productName} - Settings</title></head>
<body>
<h1>Settings</h1>
<ul>
  <li><a href="ServerSetup.do">Server setup</a></li>
  <li><a href="UserList.do?actionName=showMainPage">Users</a></li>
  <c:if test="${showLicense}"><li><a href="LicenseManager.do?actionName=showLicenseManager">Licence manager</a></li></c:if>
  <li><a href="ServerLogServlet">Server log files</a></li>
  <li><a href="DatabaseAdmin">Database administration</a></li>
  <c:if test="${showPreSelectShares}"><li>NAS shares are not selected for analysis by default.</li></c:if>
  <c:if test="${showHostDiscovery}"><li>Host discovery is configured.</li></c:if>
  <c:if test="${showXiotech}"><li><a href="XiotechMonitorServlet">Xiotech monitor</a></li></c:if>
  <c:if test="${isBackupEnabled}"><li>Backup monitoring is licensed.</li></c:if>
  <c:if test="${isVirtualEnabled}"><li>Virtualization monitoring is licensed.</li></c:if>
</ul>
</body>
</html>
