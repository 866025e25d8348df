<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head>
<meta http-equiv="refresh" content="60;url=BackupMonitorHiddenServlet?refreshTime=${refreshTime}">
<c:if test="${refresh == 'true'}"><script type="text/javascript">if (parent.monitor) parent.monitor.location.reload();</script></c:if>
</head>
<body></body>
</html>
