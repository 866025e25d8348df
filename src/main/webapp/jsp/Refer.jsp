<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Refer a friend</title></head>
<body>
<h1>Refer a friend</h1>
<form:form commandName="email" method="post">
  <p><form:errors path="*"/></p>
  <label>To <form:input path="toAddress"/></label><br/>
  <label>Subject <form:input path="subject" readonly="true"/></label><br/>
  <form:textarea path="message" rows="8" cols="60" readonly="true"/><br/>
  <input type="submit" value="Send"/>
</form:form>
</body>
</html>
