<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>New policy</title></head>
<body>
<h1>New policy</h1>
<c:if test="${not empty errorMsg}"><p style="color:red"><c:out value="${errorMsg}"/></p></c:if>
<form method="post" action="PolicyServlet">
  <p>Class <select name="policyClassId">
    <c:forEach var="pc" items="${classes}"><option value="${pc.classId}" ${pc.classId == param.policyClassId ? 'selected' : ''}><c:out value="${pc.className}"/></option></c:forEach>
  </select> <button type="submit" name="state" value="newPolicy">Show its policies</button></p>
  <p>Copy the settings, rules of <select name="policyId">
    <c:forEach var="p" items="${policies}"><option value="${p.policyId}"><c:out value="${p.policyName}"/></option></c:forEach>
  </select></p>
  <p>Name <input name="policyName"/></p>
  <button type="submit" name="state" value="savePolicy">Save</button>
</form>
<p><a href="PolicyServlet">Back to the policies</a></p>
</body>
</html>
