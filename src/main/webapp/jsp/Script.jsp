<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Script</title></head>
<body>
<c:choose>
<c:when test="${not empty script}">
<h1>Script <c:out value="${script.scriptelement.scriptName}"/></h1>
<form:form commandName="script" action="Script.do">
  <form:errors path="msg" cssStyle="color:red"/>
  <c:if test="${not empty script.msg}"><p style="color:red"><c:out value="${script.msg}"/></p></c:if>
  <input type="hidden" name="scriptid" value="${script.scriptelement.scriptId}"/>
  <p><c:out value="${script.scriptelement.fileName}"/></p>
  <textarea name="file" rows="25" cols="100">${script.file}</textarea>
  <p><input type="submit" value="Save"/></p>
</form:form>
</c:when>
<c:otherwise>
<h1>Script <c:out value="${scriptelement.scriptName}"/></h1>
<p><c:out value="${scriptelement.description}"/></p>
<p><a href="Script.do?scriptid=${scriptelement.scriptId}">Edit the file <c:out value="${scriptelement.fileName}"/></a></p>
</c:otherwise>
</c:choose>
<p><a href="ScriptList.do?actionName=showMainPage">Back to the scripts</a></p>
</body>
</html>
