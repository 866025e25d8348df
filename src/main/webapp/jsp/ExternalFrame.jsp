<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Monitor</title></head>
<frameset rows="60,*">
  <frame name="top" src="${pageContext.request.contextPath}/ExternalFrameServlet?state=top">
  <frame name="main" src="${pageContext.request.contextPath}/ExternalFrameServlet?state=monitor">
</frameset>
</html>
