<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Policies</title></head>
<body>
<h1>Policies</h1>
<c:if test="${not empty errorMsg}"><p style="color:red"><c:out value="${errorMsg}"/></p></c:if>
<table border="1">
  <tr><th>Policy</th><th>Class</th><th></th></tr>
  <c:forEach var="p" items="${policies}">
  <tr>
    <td><a href="PolicyServlet?state=editPolicy&amp;policyId=${p.policyId}"><c:out value="${p.policyName}"/></a></td>
    <td><c:out value="${p.policyClass.className}"/></td>
    <td><a href="PolicyServlet?state=pushPolicy&amp;policyId=${p.policyId}">Push to its hosts</a>
      <c:if test="${p.policyId > 0}"><a href="PolicyServlet?state=deletePolicy&amp;policyId=${p.policyId}" onclick="return confirm('Delete this policy?')">Delete</a></c:if></td>
  </tr>
  </c:forEach>
</table>
<p><a href="PolicyServlet?state=newPolicy">New policy</a> <a href="PolicyServlet?state=exportPolicy">Export the default policies</a></p>
</body>
</html>
