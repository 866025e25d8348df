<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<select id="availTypes" multiple="multiple" size="15"><c:forEach var="t" items="${availfileTypes}"><option><c:out value="${t}"/></option></c:forEach></select>
