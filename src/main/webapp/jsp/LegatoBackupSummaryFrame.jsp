<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Legato backup summary</title></head>
<body>
<c:url var="summaryUrl" value="LegatoBackupSummaryServlet"><c:param name="DeviceId" value="${param.DeviceId}"/></c:url>
<iframe name="summary" src="${summaryUrl}" width="100%" height="600"></iframe>
</body>
</html>
