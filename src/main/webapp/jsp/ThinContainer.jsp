<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title><c:out value="${ciRefName}"/></title></head>
<body>
<h1><c:out value="${ciRefName}"/></h1>
<p><a id="ciSubtitle" href="#"><c:out value="${ciSubtitleLabel}"/></a></p>
<script type="text/javascript">document.getElementById('ciSubtitle').href = '${pageContext.request.contextPath}' + decodeURIComponent('<c:out value="${ciSubtitleUrl}"/>');</script>
<table border="1">
  <tr><td>Type</td><td><c:out value="${ciRefType}"/></td></tr>
  <tr><td>Reference</td><td><c:out value="${ciRefId}"/></td></tr>
</table>
</body>
</html>
