<%-- The start page: the login servlet picks the first page. --%>
<jsp:forward page="/LoginServlet"/>
