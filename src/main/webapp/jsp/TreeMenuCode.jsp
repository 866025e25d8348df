<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Menu</title></head>
<body>
<c:set var="menuItems" value="${treeMenuList}" scope="request"/>
<ul><jsp:include page="/jsp/TreeMenuItems.jsp"/></ul>
</body>
</html>
