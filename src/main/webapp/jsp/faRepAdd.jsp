<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Report Repository</title></head>
<body>
<h1>Report Repository</h1>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<form method="post" action="${pageContext.request.contextPath}/FARepServlet">
  <input type="hidden" name="state" value="saveFARep"/>
  <input type="hidden" name="internalFARep" value="${empty internalFARep ? 'internalFARepCreate' : internalFARep}"/>
  <input type="hidden" name="farepId" value="<c:out value="${farepId}"/>"/>
  <c:if test="${not empty reportSchedule}"><input type="hidden" name="reportSchedule" value="<c:out value="${reportSchedule}"/>"/></c:if>
  <label>Name <input type="text" name="faRepName" value="<c:out value="${faRepName}"/>"/></label><br/>
  <label>Address <input type="text" name="ipaddress" value="<c:out value="${ipaddress}"/>"/></label><br/>
  <label>CIFS share <input type="text" name="share" value="<c:out value="${share}"/>"/></label><br/>
  <label>NFS export <input type="text" name="faExport" value="<c:out value="${faExport}"/>"/></label><br/>
  <label>Path <input type="text" name="path" value="<c:out value="${path}"/>"/></label><br/>
  <input type="submit" value="Save"/>
</form>
</body>
</html>
