<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>${productName}</title></head>
<body>
<div>${sessionScope.sessionCurrentUser.userName}
  | <a href="${pageContext.request.contextPath}/AboutDisplay.do?actionName=displayLicense" target="mainFrame">About</a>
  | <a href="${pageContext.request.contextPath}/Refer.do" target="mainFrame">Refer a friend</a>
  | <a href="${pageContext.request.contextPath}/LoginServlet?loginState=logOut" target="_top">Log out</a></div>
<iframe name="treeMenu" src="${pageContext.request.contextPath}/TreeMenu.do?actionName=main" width="25%" height="90%"></iframe>
<iframe name="mainFrame" src="${startUpScreen}" width="73%" height="90%"></iframe>
</body>
</html>
