<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Upload a script</title></head>
<body>
<c:set var="s" value="${empty scriptUpload ? scriptelement : scriptUpload.scriptelement}"/>
<h1>${empty s.scriptId || s.scriptId == 0 ? 'Upload a script' : 'Script'}</h1>
<p style="color:red"><c:out value="${scriptUpload.duplicate}"/> <c:out value="${scriptUpload.errorMessage}"/> <c:out value="${duplicate}"/> <c:out value="${error}"/></p>
<form method="post" action="ScriptUpload.do" enctype="multipart/form-data">
  <c:choose>
  <c:when test="${not empty s.scriptId && s.scriptId != 0}">
    <input type="hidden" name="scriptId" value="${s.scriptId}"/>
    <p>File <c:out value="${s.fileName}"/></p>
  </c:when>
  <c:otherwise>
    <input type="hidden" name="scriptelement.fileName"/>
    <p>File (.bat or .sh) <input type="file" name="file" onchange="this.form['scriptelement.fileName'].value = this.value.replace(/^.*[\\\/]/, '')"/></p>
  </c:otherwise>
  </c:choose>
  <p>Name <input name="scriptelement.scriptName" value="<c:out value='${empty param.scriptName ? s.scriptName : param.scriptName}'/>"/></p>
  <p>Description <input name="scriptelement.description" value="<c:out value='${empty param.description ? s.description : param.description}'/>"/></p>
  <input type="submit" value="Save"/>
</form>
<p><a href="ScriptList.do?actionName=showMainPage">Back to the scripts</a></p>
</body>
</html>
