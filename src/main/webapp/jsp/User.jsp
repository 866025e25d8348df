<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Xiotech monitor</title></head>
<body>
<h1>Xiotech monitor</h1>
<p>Signed in as <c:out value="${sessionScope.sessionCurrentUser.userName}"/>. Choose a page:</p>
<p><a href="XiotechMonitorServlet?state=site">Site</a> | <a href="XiotechMonitorServlet?state=listDevices">Devices</a> | <a href="XiotechMonitorServlet?state=listContacts">Contacts</a> | <a href="XiotechMonitorServlet?state=listDepartments">Departments</a></p>
</body>
</html>
