<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>${productName} - Login</title></head>
<body>
<h1>${productName}</h1>
<c:if test="${not empty ErrorMessage}"><p class="error">${ErrorMessage}</p></c:if>
<c:if test="${not empty LicenseErrorMessage}"><p class="error">${LicenseErrorMessage}</p></c:if>
<c:if test="${MySqlErrMessage == '4319'}"><p class="error">The database is not available.</p></c:if>
<c:if test="${isDefaultPasswordForAdmin}"><p>The admin user still has its default password: please change it.</p></c:if>
<form method="post" action="${pageContext.request.contextPath}/LoginServlet">
  <input type="hidden" name="loginState" value="checkLogin"/>
  <label>Login name <input type="text" name="loginName"/></label>
  <label>Password <input type="password" name="password"/></label>
  <label>Domain <input type="text" name="domain"/></label>
  <input type="submit" value="Login"/>
</form>
</body>
</html>
