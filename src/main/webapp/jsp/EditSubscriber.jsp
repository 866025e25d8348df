<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>${productName} - Subscriber</title></head>
<body>
<h1>Subscriber</h1>
<c:url var="action" value="EditSubscriber.do"><c:param name="UserId" value="${editSubscriber.userId}"/><c:if test="${not empty param.subscriberId}"><c:param name="subscriberId" value="${param.subscriberId}"/></c:if></c:url>
<form:form commandName="editSubscriber" method="post" action="${action}">
  <p><form:errors path="*"/></p>
  <form:hidden path="userId"/>
  <form:hidden path="selectedSubscriber.userId"/>
  <label>Name <form:input path="selectedSubscriber.id.subscriberName"/></label><br/>
  <label>E-mail address <form:input path="selectedSubscriber.id.emailAddress"/></label><br/>
  <label>Output <form:select path="selectedSubscriber.outputId"><c:forEach items="${editSubscriber.allOutputTypes}" var="output"><form:option value="${output.outputId}" label="${output.outputName}"/></c:forEach></form:select></label><br/>
  <input type="submit" value="Save"/>
</form:form>
<p><a href="UserInfo.do?actionName=showMainPage&amp;UserId=${editSubscriber.userId}">Back to the user</a></p>
</body>
</html>
