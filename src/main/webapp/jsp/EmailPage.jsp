<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>${productName} - E-mail</title></head>
<body>
<h1>E-mail the report</h1>
<form method="post" action="${requestScope['javax.servlet.forward.request_uri']}">
  <input type="hidden" name="emailState" value="sendEmail"/>
  <input type="hidden" name="reportLocation" value="<c:out value="${reportLocation}"/>"/>
  <input type="hidden" name="requestUrl" value="<c:out value="${requestUrl}"/>"/>
  <c:if test="${not empty svgId}"><input type="hidden" name="svgId" value="<c:out value="${svgId}"/>"/></c:if>
  <label>From <select name="senderEmail"><c:forEach var="s" items="${senderEmailList}"><option<c:if test="${s == senderEmail}"> selected="selected"</c:if>><c:out value="${s}"/></option></c:forEach></select></label><br/>
  <label>To <select name="selectedRecipients" multiple="multiple" size="6">
    <c:forEach var="r" items="${selectedRecipients}"><option selected="selected"><c:out value="${r}"/></option></c:forEach>
    <c:forEach var="r" items="${availableRecipients}"><option><c:out value="${r}"/></option></c:forEach>
  </select></label><br/>
  <label>Subject <input type="text" name="emailSubject" value="<c:out value="${emailSubject}"/>" size="60"/></label><br/>
  <textarea name="emailMessage" rows="6" cols="60"><c:out value="${emailMessage}"/></textarea><br/>
  <label><input type="checkbox" name="attachmentType" value="html"/> Send the report with its images</label>
  <label><input type="checkbox" name="embedReport" value="true"/> in the message body</label><br/>
  <input type="submit" value="Send"/>
</form>
</body>
</html>
