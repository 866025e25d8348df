<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.melnoto.domain.TableInfo,com.melnoto.domain.ColumnInfo,com.melnoto.domain.IndexInfo,com.melnoto.domain.TableMessage,org.springframework.web.util.HtmlUtils" %>
<%!
	static String h(Object o) { return o == null ? "" : HtmlUtils.htmlEscape(String.valueOf(o)); }
%>
<%
	TableInfo t = (TableInfo) request.getAttribute("tableInfo");
	List columns = (List) request.getAttribute("columnInfoList");
	List indexes = (List) request.getAttribute("indexInfoList");
	List messages = (List) request.getAttribute("statusMessages");
	String tableName = (String) request.getAttribute("tableName");
%>
<html>
<head><title>Table <%= h(tableName) %></title></head>
<body>
<h1>Table <%= h(tableName) %></h1>
<% if (t != null) { %>
<table border="1">
  <tr><td>Engine</td><td><%= h(t.engineType) %></td></tr>
  <tr><td>Rows</td><td><%= t.numRows %></td></tr>
  <tr><td>Data length (MB)</td><td><%= t.dataLengthMB %></td></tr>
  <tr><td>Index length (MB)</td><td><%= t.indexLengthMB %></td></tr>
  <tr><td>Collation</td><td><%= h(t.collation) %></td></tr>
  <tr><td>Created</td><td><%= h(t.createTime) %></td></tr>
  <tr><td>Updated</td><td><%= h(t.updateTime) %></td></tr>
  <tr><td>Checked</td><td><%= h(t.checkTime) %></td></tr>
  <tr><td>Status</td><td><%= h(t.status) %></td></tr>
</table>
<% } %>
<h2>Columns</h2>
<table border="1">
  <tr><th>Column</th><th>Type</th><th>Null</th><th>Key</th><th>Default</th><th>Extra</th></tr>
<% for (int i = 0; i < columns.size(); i++) { ColumnInfo c = (ColumnInfo) columns.get(i); %>
  <tr><td><%= h(c.columnName) %></td><td><%= h(c.typeExpr) %></td><td><%= h(c.canBeNull) %></td><td><%= h(c.keyType) %></td><td><%= h(c.defaultValue) %></td><td><%= h(c.extra) %></td></tr>
<% } %>
</table>
<h2>Indexes</h2>
<table border="1">
  <tr><th>Key</th><th>Sequence</th><th>Column</th><th>Unique</th><th>Cardinality</th><th>Type</th></tr>
<% for (int i = 0; i < indexes.size(); i++) { IndexInfo x = (IndexInfo) indexes.get(i); %>
  <tr><td><%= h(x.keyName) %></td><td><%= h(x.seqInIndex) %></td><td><%= h(x.columnName) %></td><td><%= "0".equals(x.nonUnique) ? "yes" : "no" %></td><td><%= h(x.cardinality) %></td><td><%= h(x.indexType) %></td></tr>
<% } %>
</table>
<h2>Messages</h2>
<ul>
<% for (int i = 0; messages != null && i < messages.size(); i++) { TableMessage m = (TableMessage) messages.get(i); if (m.tableName != null && m.tableName.equals(tableName)) { %>
  <li><%= h(m.severity) %>: <%= h(m.operationName) %> <%= h(m.messageText) %></li>
<% } } %>
</ul>
<p><a href="DatabaseAdmin">All tables</a></p>
</body>
</html>
