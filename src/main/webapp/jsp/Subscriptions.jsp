<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>${productName} - Subscription</title></head>
<body>
<h1>Subscription of <c:out value="${subscriptions.currentUser.userName}"/></h1>
<c:url var="action" value="Subscriptions.do"><c:param name="UserId" value="${subscriptions.userId}"/><c:if test="${not empty subscriptions.subscriptionId}"><c:param name="subscriptionId" value="${subscriptions.subscriptionId}"/></c:if></c:url>
<form:form commandName="subscriptions" method="post" action="${action}">
  <p><form:errors path="*"/></p>
  <input type="hidden" name="subscription.id.userId" value="${subscriptions.userId}"/>
  <form:hidden path="notificationType"/>
  <c:choose>
    <c:when test="${subscriptions.notificationType == 'devices'}">
      <label>Device <form:select path="subscription.deviceId" items="${allDevices}" itemLabel="deviceHostName" itemValue="deviceId"/></label>
    </c:when>
    <c:otherwise>
      <label>Device group <form:select path="subscription.groupId" items="${allDeviceGroups}" itemLabel="groupName" itemValue="groupId"/></label>
    </c:otherwise>
  </c:choose>
  <h2>Send to</h2>
  <c:forEach var="s" items="${subscriptions.selectedSubscribers}">
    <label><input type="checkbox" name="selSubscriber" value="${s.id.subscriberId}" checked="checked"/> <c:out value="${s.id.subscriberName}"/> &lt;<c:out value="${s.id.emailAddress}"/>&gt; (<c:out value="${subscriptions.outputTypeStrSel[s.id.subscriberId]}"/>)</label><br/>
  </c:forEach>
  <c:forEach var="s" items="${subscriptions.allSubscribers}">
    <label><input type="checkbox" name="selSubscriber" value="${s.id.subscriberId}"/> <c:out value="${s.id.subscriberName}"/> &lt;<c:out value="${s.id.emailAddress}"/>&gt; (<c:out value="${subscriptions.outputTypeStr[s.id.subscriberId]}"/>)</label><br/>
  </c:forEach>
  <input type="submit" value="Save"/>
</form:form>
<p><a href="UserInfo.do?actionName=showMainPage&amp;UserId=${subscriptions.userId}">Back to the user</a></p>
</body>
</html>
