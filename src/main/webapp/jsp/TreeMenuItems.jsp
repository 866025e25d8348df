<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- One level of the tree menu (request attribute menuItems); includes itself for the sub-menus. --%>
<c:forEach var="item" items="${requestScope.menuItems}">
  <li>
    <c:choose>
      <c:when test="${item.disabled}"><span title="${showDisabledPopupText ? 'Not available' : ''}"><c:out value="${item.text}"/></span></c:when>
      <c:when test="${empty item.link}"><c:out value="${item.text}"/></c:when>
      <c:otherwise><a href="<c:out value='${item.link}'/>" target="mainFrame"><c:out value="${item.text}"/></a></c:otherwise>
    </c:choose>
    <c:if test="${item.menu}">
      <ul>
        <c:set var="menuItems" value="${item.items}" scope="request"/>
        <jsp:include page="/jsp/TreeMenuItems.jsp"/>
      </ul>
    </c:if>
  </li>
</c:forEach>
