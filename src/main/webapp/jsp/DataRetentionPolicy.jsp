<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Data retention policy</title></head>
<body>
<h1>Data retention policy</h1>
<form method="post" action="DataRetentionPolicy.do">
  <table>
  <c:forEach var="d" items="${drpValues.drpValuesList}" varStatus="st">
    <tr><td><c:out value="${d.description}"/></td>
      <td><select name="drpValuesList[${st.index}].value">
        <c:forEach var="o" items="${optionsMap}"><option value="${o.key}" ${o.key == d.value ? 'selected' : ''}><c:out value="${o.value}"/></option></c:forEach>
      </select></td></tr>
  </c:forEach>
  </table>
  <input type="submit" value="Save"/>
</form>
</body>
</html>
