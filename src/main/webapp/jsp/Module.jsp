<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Add a module</title></head>
<body>
<h1>Add a module</h1>
<c:if test="${not empty pkguploaderror}"><table>${pkguploaderror}</table></c:if>
<form method="post" action="Module.do?actionName=uploadModule" enctype="multipart/form-data">
  Module package <input type="file" name="file"/>
  <input type="submit" value="Upload"/>
</form>
<p><a href="ModuleList.do?actionName=showMainPage">Modules</a></p>
</body>
</html>
