<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>User defined field</title></head>
<body>
<h1>User defined field</h1>
<c:if test="${not empty DuplicateException}"><p style="color:red"><c:out value="${DuplicateException}"/></p></c:if>
<c:set var="v" value="${empty DuplicateException ? requestScope : param}"/>
<form method="post" action="UserDefinedFieldConfigServlet">
  <input type="hidden" name="udfState" value="saveUDF"/>
  <input type="hidden" name="UDFInternalState" value="${udfState == 'editUDF' ? 'editUDF' : 'createUDF'}"/>
  <input type="hidden" name="saveClicked" value="true"/>
  <input type="hidden" name="udfId" value="${udfId}"/>
  <p>Field name <input name="udfName" value="<c:out value='${v.udfName}'/>"/></p>
  <p>Display name <input name="displayName" value="<c:out value='${v.displayName}'/>"/></p>
  <p>Description <input name="udfDescription" value="<c:out value='${v.udfDescription}'/>"/></p>
  <p>Section <input name="udfSectionName" value="<c:out value='${v.udfSectionName}'/>"/></p>
  <p>Data type <select name="udfDataValue">
    <c:forEach var="t" items="${availDataTypes}"><option ${t == v.udfDataValue ? 'selected' : ''}><c:out value="${t}"/></option></c:forEach>
  </select></p>
  <input type="submit" value="Save"/>
</form>
<p><a href="UserDefinedFieldConfigServlet?udfState=listUDFs">Back to the fields</a></p>
</body>
</html>
