<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="p" uri="/WEB-INF/tags/profiler.tld" %>
<p:captureFile capture="${param.captureFile == 'true'}" email="${email}">
<html>
<head><title>SAN storage allocation</title><script type="text/javascript" src="${pageContext.request.contextPath}/js/optionLists.js"></script></head>
<body>
<h1>${titleIcon} ${pageTitle}</h1>
<div><c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach></div>
${tabMenu}
<form method="post" action="SANStorageAllocationServlet" onsubmit="return selectAll('selFs')">
  <input type="hidden" name="DeviceId" value="<c:out value="${param.DeviceId}"/>"/>
  <input type="hidden" name="state" value="saveAllocation"/>
  <label>SAN storage device <select name="sanStorageDevs"><c:forEach var="d" items="${sanStorageDevices}"><option value="${d.deviceId}" <c:if test="${param.DeviceId == d.deviceId}">selected="selected"</c:if>><c:out value="${d.hostName} (${d.os})"/></option></c:forEach></select></label>
  <table><tr><th>File systems</th><th></th><th>Allocated</th></tr><tr><td>
  <select id="availFs" multiple="multiple" size="15"><c:forEach var="f" items="${availableFileSystemId}"><option value="<c:out value="${f}"/>"><c:out value="${f}"/></option></c:forEach></select>
  </td><td><input type="button" value="&gt;&gt;" onclick="moveOptions('availFs', 'selFs')"/><br/><input type="button" value="&lt;&lt;" onclick="moveOptions('selFs', 'availFs')"/></td><td>
  <select id="selFs" name="selectedFileSystemId" multiple="multiple" size="15"><c:forEach var="f" items="${selectedFileSystemId}"><option value="<c:out value="${f}"/>"><c:out value="${f}"/></option></c:forEach></select>
  </td></tr></table>
  <input type="submit" value="Save"/>
</form>
</body>
</html>
</p:captureFile>
