<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Capacity planner</title></head>
<body>
${tabMenu}
<h1><c:choose><c:when test="${not empty pageTitle}">${pageTitle}</c:when><c:otherwise>Capacity planner</c:otherwise></c:choose></h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<c:if test="${not empty titleBarDiagnoseErrorMsg}"><p><c:out value="${titleBarDiagnoseErrorMsg}"/></p></c:if>
<c:if test="${not empty titleBarDiagnoseNotCollectedMsg}"><p><c:out value="${titleBarDiagnoseNotCollectedMsg}"/></p></c:if>
<form action="VCConsoleServlet" method="get">
  <input type="hidden" name="state" value="capacityPlan"/>
  Relationship type <input type="text" name="selectHost" size="3" value="<c:out value="${selectHost}"/>"/>
  <input type="submit" value="Select"/>
</form>
<p>Parents: <c:forEach var="s" items="${availableShares}"><c:out value="${HostNames[s]}"/> </c:forEach></p>
<form action="VCConsoleServlet" method="post">
  <input type="hidden" name="state" value="capacityPlanRun"/>
  ESX host <select name="datastore"><c:forEach var="ds" items="${dsMap}"><option value="${ds.deviceId}"><c:out value="${ds.hostName}"/></option></c:forEach></select>
  Datastore <select name="HostESX"><c:forEach var="ds" items="${dsMap}"><option value="<c:out value="${ds.name}"/>"><c:out value="${ds.hostName}"/>: <c:out value="${ds.name}"/> (${ds.freeGB} of ${ds.capacityGB} GB free)</option></c:forEach></select>
  <h2>Scenario</h2>
  <input type="radio" name="field" value="scenariobuilder" checked/> New virtual machines: number <input type="text" name="noOfVM" value="1" size="3"/> RAM <input type="text" name="allocatedRAM" value="1024" size="6"/> storage GB <input type="text" name="AllocatedStorage" value="10" size="5"/><br>
  <input type="radio" name="field" value="p2v"/> Virtualize server <select name="virtualize"><c:forEach var="d" items="${OSList}"><option value="${d.deviceId}"><c:out value="${d.hostName}"/></option></c:forEach></select><br>
  <input type="submit" value="Run"/>
</form>
</body>
</html>
