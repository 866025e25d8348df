<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="p" uri="/WEB-INF/profiler.tld" %>
<jsp:useBean id="descriptionSb" class="java.lang.StringBuffer"/>
<html>
<head><title>Resource</title>
<script type="text/javascript" src="${pageContext.request.contextPath}/js/popups.js"></script>
<script type="text/javascript" src="${pageContext.request.contextPath}/js/deviceSettings.js"></script></head>
<body>
<h1><c:out value="${empty deviceHostNames ? agentName : deviceHostNames}"/></h1>
<c:if test="${not empty DuplicateException}"><p style="color:red">${DuplicateException}</p></c:if>
<form name="saveAgentConfig" method="post" action="DeviceEditServlet">
  <input type="hidden" name="deviceState" value="saveDevice"/>
  <input type="hidden" name="selLicensedAgent" value="<c:out value="${selLicensedAgent}"/>"/>
  <input type="hidden" name="DeviceId" value="<c:out value="${empty param.DeviceId ? -1 : param.DeviceId}"/>"/>
  <table>
  <c:forEach var="dsp" items="${agentSetupList}">
    <c:choose>
      <c:when test="${dsp.asInputType == 'password'}"><p:devicePassword deviceSetupParameter="${dsp}" descriptionSb="${descriptionSb}"/></c:when>
      <c:when test="${dsp.asInputType == 'select'}"><p:deviceSelect deviceSetupParameter="${dsp}" descriptionSb="${descriptionSb}"/></c:when>
      <c:when test="${dsp.asInputType == 'checkbox'}"><p:deviceCheckBox deviceSetupParameter="${dsp}" descriptionSb="${descriptionSb}"/></c:when>
      <c:when test="${dsp.asInputType == 'list'}"><p:deviceList deviceSetupParameter="${dsp}" descriptionSb="${descriptionSb}"/></c:when>
      <c:when test="${dsp.asInputType == 'iService'}"><p:deviceIService deviceSetupParameter="${dsp}" descriptionSb="${descriptionSb}"/></c:when>
      <c:when test="${dsp.asInputType == 'fczoningcheckbox'}"><p:deviceFCZoningCheckBox deviceSetupParameter="${dsp}" descriptionSb="${descriptionSb}"/></c:when>
      <c:when test="${dsp.asInputType == 'licensecheckbox'}"><p:deviceLicenseCheckbox deviceSetupParameter="${dsp}" descriptionSb="${descriptionSb}"/></c:when>
      <c:when test="${dsp.asInputType == 'text'}"><p:deviceText deviceSetupParameter="${dsp}" descriptionSb="${descriptionSb}"/></c:when>
      <c:otherwise><p:deviceSetup deviceSetupParameter="${dsp}" descriptionSb="${descriptionSb}"/></c:otherwise>
    </c:choose>
  </c:forEach>
  <c:if test="${not empty dataMoverIPList}">
    <tr><td>Primary IP address:</td><td><select name="dataMoverIPList">
      <c:forEach var="ip" items="${dataMoverIPList}"><option ${ip == selecteddataMoverIPList ? 'selected' : ''}><c:out value="${ip}"/></option></c:forEach>
    </select></td></tr>
  </c:if>
  </table>
  <input type="submit" value="Save"/>
  <a href="DeviceListServlet">Cancel</a>
</form>
${descriptionSb}
</body>
</html>
