<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>User defined fields</title></head>
<body>
<h1>User defined fields</h1>
<table border="1">
  <tr><th>Field</th><th>Display name</th><th>Data type</th><th>Section</th><th></th></tr>
  <c:forEach var="u" items="${allUDFs}">
  <tr>
    <td><a href="UserDefinedFieldConfigServlet?udfState=editUDF&amp;udfId=${u.udfAsIndex}"><c:out value="${u.udfAsName}"/></a></td>
    <td><c:out value="${u.udfAsDisplayName}"/></td>
    <td><c:out value="${u.udfAsDataType}"/></td>
    <td><c:out value="${u.udfAsSectionName}"/></td>
    <td><a href="UserDefinedFieldConfigServlet?udfState=deleteUDF&amp;udfId=${u.udfAsIndex}" onclick="return confirm('Delete this field?')">Delete</a></td>
  </tr>
  </c:forEach>
</table>
<p><a href="UserDefinedFieldConfigServlet?udfState=createUDF">New field</a></p>
</body>
</html>
