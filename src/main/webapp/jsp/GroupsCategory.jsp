<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Group</title><script type="text/javascript" src="${pageContext.request.contextPath}/js/optionLists.js"></script></head>
<body>
<c:choose>
<c:when test="${groupsCategory['class'].simpleName == 'ModelAndView'}">
<c:redirect url="/${groupsCategory.viewName}"/>
</c:when>
<c:otherwise>
<c:set var="cmd" value="${groupsCategory}"/>
<h1><c:out value="${cmd.currGroup.groupName}"/>: <c:out value="${cmd.displayName}"/></h1>
<c:if test="${cmd.groupType == 'osRoleGroupTypeFileSystem' or cmd.groupType == 'osRoleGroupTypeShares' or cmd.groupType == 'osRoleGroupTypeQtree'}">
<form method="get" action="GroupsCategory.do">
  <input type="hidden" name="GroupId" value="${cmd.currGroup.groupId}"/>
  <input type="hidden" name="GroupType" value="${cmd.groupType}"/>
  <label>Filter (regular expression) <input name="expression" value="<c:out value="${cmd.regExp}"/>"/></label>
  <label><input type="checkbox" name="binary" <c:if test="${cmd.binary}">checked="checked"</c:if>/> Case sensitive</label>
  <input type="submit" value="Filter"/>
</form>
</c:if>
<form:form commandName="groupsCategory" method="post" action="GroupsCategory.do" onsubmit="return selectAll('selected')">
  <p><form:errors path="*"/></p>
  <input type="hidden" name="GroupId" value="${cmd.currGroup.groupId}"/>
  <input type="hidden" name="GroupType" value="${cmd.groupType}"/>
  <label>Name <form:input path="currGroup.groupName"/></label><br/>
  <label>Description <form:input path="currGroup.description"/></label><br/>
  <label>Charge back <form:input path="currGroup.chargeBack"/></label><br/>
  <table><tr><th>Available</th><th></th><th>Selected</th></tr><tr><td>
  <select id="available" multiple="multiple" size="15">
  <c:choose>
    <c:when test="${cmd.groupType == 'osRoleGroupTypeUsers'}"><c:forEach var="u" items="${cmd.allUsers}"><option value="${u.id.userId}"><c:out value="${u.id.loginName}"/></option></c:forEach></c:when>
    <c:when test="${cmd.groupType == 'osRoleGroupTypeSubGroups'}"><c:forEach var="g" items="${cmd.availSubGroups}"><option value="${g.groupId}"><c:out value="${g.groupName}"/></option></c:forEach></c:when>
    <c:when test="${cmd.groupType == 'osRoleGroupTypeLun'}"><c:forEach var="l" items="${cmd.availableLunList}"><option value="${l.deviceId},${l.lunId},<c:out value="${l.lunType}"/>"><c:out value="${l.deviceHostName}: ${l.lunName}"/></option></c:forEach></c:when>
    <c:when test="${not empty cmd.allFileSystemId}"><c:forEach var="f" items="${cmd.allFileSystemId}"><option value="<c:out value="${f.key}"/>"><c:out value="${f.value}"/></option></c:forEach></c:when>
    <c:otherwise><c:forEach var="d" items="${cmd.allDevices}"><option value="${d.deviceId}"><c:out value="${d.deviceHostName}"/></option></c:forEach></c:otherwise>
  </c:choose>
  </select></td><td>
  <input type="button" value="&gt;&gt;" onclick="moveOptions('available', 'selected')"/><br/>
  <input type="button" value="&lt;&lt;" onclick="moveOptions('selected', 'available')"/>
  </td><td>
  <c:choose>
    <c:when test="${cmd.groupType == 'osRoleGroupTypeUsers'}"><select id="selected" name="selectedUsersList" multiple="multiple" size="15"><c:forEach var="u" items="${cmd.selectedUsers}"><option value="${u.id.userId}"><c:out value="${u.id.loginName}"/></option></c:forEach></select></c:when>
    <c:when test="${cmd.groupType == 'osRoleGroupTypeSubGroups'}"><select id="selected" name="selSubgroupsList" multiple="multiple" size="15"><c:forEach var="g" items="${cmd.selSubgroups}"><option value="${g.groupId}"><c:out value="${g.groupName}"/></option></c:forEach></select></c:when>
    <c:when test="${cmd.groupType == 'osRoleGroupTypeLun'}"><select id="selected" name="selectedFileSystemIdList" multiple="multiple" size="15"><c:forEach var="l" items="${cmd.selectedLunList}"><option value="${l.deviceId},${l.lunId},<c:out value="${l.lunType}"/>"><c:out value="${l.deviceHostName}: ${l.lunName}"/></option></c:forEach></select></c:when>
    <c:when test="${cmd.groupType == 'osRoleGroupTypeFileSystem' or cmd.groupType == 'osRoleGroupTypeShares' or cmd.groupType == 'osRoleGroupTypeQtree'}"><select id="selected" name="selectedFileSystemIdList" multiple="multiple" size="15"><c:forEach var="f" items="${cmd.selectedFileSystemId}"><option value="<c:out value="${f.key}"/>"><c:out value="${f.value}"/></option></c:forEach></select></c:when>
    <c:otherwise><select id="selected" name="selectedDeviceList" multiple="multiple" size="15"><c:forEach var="d" items="${cmd.selectedDevice}"><option value="${d.deviceId}"><c:out value="${d.deviceHostName}"/></option></c:forEach></select></c:otherwise>
  </c:choose>
  </td></tr></table>
  <input type="submit" value="Save"/>
</form:form>
</c:otherwise>
</c:choose>
</body>
</html>
