<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<html>
<head><title>File actions</title></head>
<body>
<h1>File actions</h1>
<c:choose>
<c:when test="${param.state == 'report'}"><p>The file actions were started on the agents.</p></c:when>
<c:when test="${param.state == 'error'}"><p style="color:red">No agent of the chosen files could be reached; no action was started.</p></c:when>
<c:otherwise>
<form method="post" action="FileActionServlet" onsubmit="this.selectedFARepMove.value = this.selectedFARepCopy.value = this.rep.value">
  <input type="hidden" name="state" value="runAction"/>
  <input type="hidden" name="reportTimeStamp" value="<c:out value='${reportTimeStamp}'/>"/>
  <input type="hidden" name="rows" value="${fn:length(values)}"/>
  <input type="hidden" name="selectedFARepMove" value="-1"/><input type="hidden" name="selectedFARepCopy" value="-1"/>
  <ul>
  <c:forEach var="v" items="${values}" varStatus="st">
    <li><input type="hidden" name="value${st.count}" value="<c:out value='${v}'/>"/><c:out value="${fn:replace(v, '##tt##', ' | ')}"/></li>
  </c:forEach>
  </ul>
  <p>Action <select name="actionChoice">
    <option value="3">Delete</option><option value="2">Move to a repository</option><option value="5">Copy to a repository</option>
  </select>
  repository <select name="rep"><c:forEach var="r" items="${allFAReps}"><option value="${r.id}"><c:out value="${r.displayName}"/></option></c:forEach></select></p>
  <input type="submit" value="Run"/>
</form>
</c:otherwise>
</c:choose>
</body>
</html>
