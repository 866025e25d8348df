<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>${productName} - User account</title></head>
<body>
<c:set var="editing" value="${userAcct.accountState != 'createAccount'}"/>
<h1>${editing ? 'Edit user account' : 'New user account'}</h1>
<c:url var="action" value="UserAcct.do"><c:if test="${editing}"><c:param name="currentUserId" value="${userAcct.currentUser.id.userId}"/></c:if></c:url>
<form:form commandName="userAcct" method="post" action="${action}">
  <p><form:errors path="*"/></p>
  <form:hidden path="accountState"/>
  <form:hidden path="password"/>
  <c:choose>
    <c:when test="${editing}">Login name: <c:out value="${userAcct.currentUser.id.loginName}"/><form:hidden path="currentUser.id.loginName"/><br/></c:when>
    <c:otherwise><label>Login name <form:input path="currentUser.id.loginName"/></label><br/></c:otherwise>
  </c:choose>
  <label>Name <form:input path="currentUser.userName"/></label><br/>
  <c:if test="${userAcct.sspValue != 'true'}"><label>Password <form:password path="currentUser.password" showPassword="true"/></label><br/></c:if>
  <c:if test="${not editing}"><label>E-mail address <form:input path="email"/></label><br/></c:if>
  <label>Role <form:select path="currentUser.isAdmin" items="${adminOptions}" itemLabel="label" itemValue="value"/></label><br/>
  <label>Startup screen <form:select path="currentUser.startUpScreen" items="${startupScreenOptions}" itemLabel="label" itemValue="value"/></label><br/>
  <label>Groups
    <select name="selectedUserGroup" multiple="multiple" size="8">
      <c:forEach var="g" items="${userAcct.selectedUserGroups}"><option value="${g.groupId}" selected="selected"><c:out value="${g.groupName}"/></option></c:forEach>
      <c:forEach var="g" items="${userAcct.allGroups}"><option value="${g.groupId}"><c:out value="${g.groupName}"/></option></c:forEach>
    </select>
  </label><br/>
  <input type="submit" value="Save"/>
</form:form>
</body>
</html>
