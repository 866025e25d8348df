<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Process</title></head>
<body>
<c:if test="${not empty DuplicateException}"><p><c:out value="${DuplicateException}"/></p></c:if>
<form action="ProcessListServlet" method="post">
  <input type="hidden" name="processState" value="saveProcess"/>
  <input type="hidden" name="processInternalState" value="<c:out value="${processState}"/>"/>
  <input type="hidden" name="processId" value="<c:out value="${processId}"/>"/>
  <c:choose>
  <c:when test="${processState == 'editProcess'}">
    <p>OS: <c:out value="${SelProcessOs}"/> Process: <c:out value="${processName}"/></p>
  </c:when>
  <c:otherwise>
    OS <select name="processOs"><c:forEach var="os" items="${AllProcessOs}"><option ${os == SelProcessOs ? 'selected' : ''}><c:out value="${os}"/></option></c:forEach></select>
    Process <input type="text" name="processName" value="<c:out value="${param.processName}"/>"/>
  </c:otherwise>
  </c:choose>
  Description <input type="text" name="processDesc" value="<c:out value="${processDesc}"/>"/>
  <input type="submit" value="Save"/>
</form>
<p><a href="ProcessListServlet?processState=cancelProcess">Cancel</a></p>
</body>
</html>
