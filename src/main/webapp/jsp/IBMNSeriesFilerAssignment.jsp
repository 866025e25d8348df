<%@ include file="NetAppFilerAssignment.jsp" %>
