<%@ page contentType="text/html; charset=UTF-8" import="com.melnoto.domain.ScrollArea,com.melnoto.domain.AbsTable,org.springframework.web.util.HtmlUtils" %>
<%
	ScrollArea scrollArea = (ScrollArea) request.getAttribute("scrollArea");
	AbsTable table = scrollArea.absTable;
	int first = Integer.parseInt((String) request.getAttribute("first"));
	int last = Math.min(table.getNumRows(), first + Integer.parseInt((String) request.getAttribute("count")));
%>
<table border="1" cellpadding="<%= scrollArea.cellpadding %>" class="<%= scrollArea.tableDataClass == null ? "" : scrollArea.tableDataClass %>">
<tr><% for (int col = 0; col < table.getNumCols(); col++) { %><th><%= table.getColName(col) %></th><% } %></tr>
<% for (int row = first; row < last; row++) { %>
<tr><% for (int col = 0; col < table.getNumCols(); col++) { String value = table.getValue(row, col); %><td align="<%= table.getColAlign(col) %>"><%= value == null ? "" : HtmlUtils.htmlEscape(value) %></td><% } %></tr>
<% } %>
</table>
<p>Rows <%= first + 1 %> to <%= last %> of <%= table.getNumRows() %></p>
