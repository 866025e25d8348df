<%@ include file="ConsoleLunGroup.jsp" %>
