<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>${productName} - Server setup</title></head>
<body>
<h1>Server setup</h1>
<p>
<c:forEach var="section" items="${serverSetup.sectionsStatusMap}">
  <c:choose>
    <c:when test="${section.value == 'selected'}"><b><c:out value="${section.key}"/></b></c:when>
    <c:otherwise><a href="<c:url value="ServerSetup.do"><c:param name="sectionName" value="${section.key}"/></c:url>"><c:out value="${section.key}"/></a></c:otherwise>
  </c:choose>
</c:forEach>
</p>
<c:set var="sectionName" value="${serverSetup.selectedSectionName}"/>
<form method="post" action="<c:url value="ServerSetup.do"><c:param name="sectionName" value="${sectionName}"/></c:url>">
<table border="1">
  <c:forEach var="ss" items="${serverSetup.serverSetupParams[sectionName]}" varStatus="st">
  <c:set var="field" value="serverSetupParams['${sectionName}'][${st.index}].value"/>
  <tr>
    <td><c:out value="${ss.description}"/></td>
    <td>
      <c:choose>
        <c:when test="${ss.inputType == 'password'}"><input type="password" name="${field}" value="*************************"/></c:when>
        <c:otherwise><input type="text" name="${field}" value="<c:out value="${ss.value}"/>" size="40"/></c:otherwise>
      </c:choose>
    </td>
  </tr>
  </c:forEach>
</table>
<c:forEach var="section" items="${serverSetup.serverSetupParams}">
  <c:if test="${section.key != sectionName}">
    <c:forEach var="ss" items="${section.value}" varStatus="st">
      <input type="hidden" name="serverSetupParams['${section.key}'][${st.index}].value" value="<c:out value="${ss.inputType == 'password' ? '*************************' : ss.value}"/>"/>
    </c:forEach>
  </c:if>
</c:forEach>
<input type="submit" value="Save"/>
</form>
<p><a href="Settings.do">Settings</a></p>
</body>
</html>
