<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:choose>
<c:when test="${emailSent == 'emailSentSuccess'}">
<html>
<head><title>${productName} - E-mail</title></head>
<body><h1>The e-mail was sent.</h1></body>
</html>
</c:when>
<c:otherwise>
<c:if test="${emailSent == 'emailNotSent'}"><p class="error">The e-mail could not be sent. Please check the recipients and the mail server.</p></c:if>
<jsp:include page="EmailPage.jsp"/>
</c:otherwise>
</c:choose>
