<%@ page contentType="text/html; charset=UTF-8" import="com.melnoto.domain.ScrollArea,com.melnoto.domain.AbsTable" %>
<%
	ScrollArea scrollArea = (ScrollArea) request.getAttribute("scrollArea");
	AbsTable table = scrollArea.absTable;
%>
<div id="<%= scrollArea.scrollAreaID %>" class="<%= scrollArea.frameClass == null ? "" : scrollArea.frameClass %>" style="width: <%= scrollArea.width %>px; height: <%= scrollArea.height %>px; overflow: auto;">
<table cellpadding="<%= scrollArea.cellpadding %>" class="<%= scrollArea.headerClass == null ? "" : scrollArea.headerClass %>">
<tr><% for (int col = 0; col < table.getNumCols(); col++) { %><th width="<%= table.getColWidth(col) %>" align="<%= table.getColAlign(col) %>"><%= table.getColName(col) %></th><% } %></tr>
</table>
<div id="<%= scrollArea.scrollAreaID %>_rows"><%= table.getNumRows() %> rows</div>
</div>
