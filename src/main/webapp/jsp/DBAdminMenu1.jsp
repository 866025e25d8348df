<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<div style="position: absolute; left: <c:out value="${leftPos}"/>px; top: <c:out value="${topPos}"/>px; border: 1px solid; background: white;">
  <a href="DatabaseAdmin?state=databaseProperties">Database properties</a><br/>
  <a href="DatabaseAdmin?state=showSystemProperties">System properties</a><br/>
  <a href="DatabaseAdmin?state=getErrorLog">Error log</a><br/>
  <a href="DatabaseAdmin?state=getQueryLog">Query log</a>
</div>
