<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>${productName} - Licence request</title></head>
<body>
<h1>E-mail a licence request</h1>
<form:form commandName="licenseEmail" method="post" action="LicenseEmail.do">
  <p><form:errors path="*"/></p>
  <p>To: <c:forEach var="to" items="${licenseEmail.selectedRecipients}"><c:out value="${to}"/> <input type="hidden" name="selectedRecipientsList" value="<c:out value="${to}"/>"/></c:forEach></p>
  <label>From <form:input path="senderEmail"/></label><br/>
  <label>Customer name <form:input path="customerName"/></label><br/>
  <label><form:checkbox path="serverMigration"/> Server migration</label><br/>
  <form:textarea path="emailMessage" rows="6" cols="60"/><br/>
  <p>IP addresses: <c:forEach var="ip" items="${licenseEmail.allIps}"><c:out value="${ip}"/> </c:forEach></p>
  <p>MAC addresses: <c:forEach var="mac" items="${licenseEmail.allMacs}"><c:out value="${mac}"/> </c:forEach></p>
  <pre><c:out value="${licenseEmail.licenseStr}"/></pre>
  <input type="submit" value="Send"/>
</form:form>
</body>
</html>
