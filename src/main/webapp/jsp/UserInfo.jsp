<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>${productName} - User</title></head>
<body>
<c:set var="uid" value="${currentUser.id.userId}"/>
<h1>User <c:out value="${currentUser.id.loginName}"/></h1>
<c:if test="${not empty exception}"><p class="error"><c:out value="${exception}"/></p></c:if>
<c:if test="${not empty exceptionSub}"><p class="error"><c:out value="${exceptionSub}"/></p></c:if>
<table border="1">
  <tr><td>Name</td><td><c:out value="${currentUser.userName}"/></td></tr>
  <tr><td>Role</td><td>${userOptions}</td></tr>
  <tr><td>Startup screen</td><td><c:out value="${selectedStartUpScreen}"/></td></tr>
  <tr><td>Groups</td><td><c:forEach var="g" items="${selectedUserGroup}" varStatus="s"><c:out value="${g.groupName}"/><c:if test="${not s.last}">, </c:if></c:forEach></td></tr>
</table>
<c:if test="${not isDemoMode}"><p><a href="UserAcct.do?currentUserId=${uid}">Edit the account</a></p></c:if>

<h2>Subscribers</h2>
<table border="1">
  <tr><th>Name</th><th>E-mail address</th><th>Output</th><th></th></tr>
  <c:forEach var="s" items="${allSubscribers}">
  <tr>
    <td><a href="EditSubscriber.do?UserId=${uid}&amp;subscriberId=${s.id.subscriberId}"><c:out value="${s.id.subscriberName}"/></a></td>
    <td><c:out value="${s.id.emailAddress}"/></td>
    <td><c:out value="${outputTypeStr[s.id.subscriberId]}"/></td>
    <td><a href="UserInfo.do?actionName=removeSub&amp;UserId=${uid}&amp;subscriberId=${s.id.subscriberId}">Remove</a></td>
  </tr>
  </c:forEach>
</table>
<p><a href="EditSubscriber.do?UserId=${uid}">Add a subscriber</a></p>

<h2>Subscriptions</h2>
<table border="1">
  <tr><th>Device or group</th><th>Sent to</th><th></th></tr>
  <c:forEach var="s" items="${subscriptions}">
  <c:set var="sid" value="${s.id.subscriptionId}"/>
  <tr>
    <td><a href="Subscriptions.do?UserId=${uid}&amp;subscriptionId=${sid}"><c:out value="${not empty device[sid] ? device[sid] : groups[sid]}"/></a></td>
    <td><c:out value="${email[sid]}"/></td>
    <td><a href="UserInfo.do?actionName=deleteSubscription&amp;UserId=${uid}&amp;subscriptionId=${sid}">Delete</a></td>
  </tr>
  </c:forEach>
</table>
<p>Add a subscription for a <a href="Subscriptions.do?UserId=${uid}&amp;typeValue=devices">device</a>
 or a <a href="Subscriptions.do?UserId=${uid}&amp;typeValue=deviceGroup">device group</a></p>
<p><a href="UserList.do?actionName=showMainPage">All users</a></p>
</body>
</html>
