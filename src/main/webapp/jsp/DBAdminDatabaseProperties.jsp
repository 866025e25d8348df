<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.melnoto.domain.NVPair,org.springframework.web.util.HtmlUtils" %>
<html>
<head><title>Database properties</title></head>
<body>
<h1>Database <%= HtmlUtils.htmlEscape(String.valueOf(request.getParameter("dbName"))) %></h1>
<p>Size: ${dbSizeInMb} MB (data ${dataSizeInMb} MB, indexes ${indexSizeInMb} MB)</p>
<table border="1">
  <tr><th>Variable</th><th>Value</th></tr>
<% List list = (List) request.getAttribute("databasePropertyList");
   for (int i = 0; i < list.size(); i++) { NVPair p = (NVPair) list.get(i); %>
  <tr><td><%= HtmlUtils.htmlEscape(String.valueOf(p.name)) %></td><td><%= HtmlUtils.htmlEscape(String.valueOf(p.value)) %></td></tr>
<% } %>
</table>
<p><a href="DatabaseAdmin">All tables</a></p>
</body>
</html>
