<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>${pageTitle}</title></head>
<body>
<h1>${pageTitle}</h1>
<div><c:forEach var="titleBarLink" items="${titleBarLinks}">${titleBarLink} </c:forEach></div>
${tabMenu}
<c:if test="${not empty link}"><iframe name="text" src="${pageContext.request.contextPath}/output/<c:out value="${link}"/>" width="100%" height="600" frameborder="0"></iframe></c:if>
</body>
</html>
