<%@ page contentType="text/html; charset=UTF-8" import="com.melnoto.domain.ScrollArea,com.melnoto.domain.AbsTable" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>${productName} - Database administration</title>
<script type="text/javascript">
function call(query, reload) {
  var r = new XMLHttpRequest();
  r.open("POST", "DatabaseAdmin", true);
  r.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
  r.onload = function() { if (reload) location.reload(); else document.getElementById("result").innerHTML = r.responseText; };
  r.send(query);
  return false;
}
function tableDetails(name) { location.href = "DatabaseAdmin?state=tableDetails&tableName=" + encodeURIComponent(name); }
function runQuery(form) {
  var base = "state=createScrollArea&type=queryTable&scrollAreaID=ID_TABLE_QUERY&height=400&width=800&frameClass=&headerClass=&tableDataClass="
    + "&bSortColumns=true&bShowPageNav=true&bShowSearchBox=false&bGotoPageNumber=false&bConvertTime=false&param=" + encodeURIComponent(form.query.value);
  var r = new XMLHttpRequest();
  r.open("POST", "DatabaseAdmin", true);
  r.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
  r.onload = function() {
    if (isNaN(parseInt(r.responseText))) { document.getElementById("result").innerHTML = r.responseText; return; }
    call("state=getScrollRows&scrollAreaID=ID_TABLE_QUERY&pageNum=1&numPages=1&first=0&count=" + parseInt(r.responseText), false);
  };
  r.send(base);
  return false;
}
</script>
</head>
<body>
<h1>Database <c:out value="${param.dbName}"/> on <c:out value="${param.dbHost}"/></h1>
<p>
  <a href="DatabaseAdmin?state=databaseProperties">Database properties</a> |
  <a href="DatabaseAdmin?state=showSystemProperties">System properties</a> |
  <a href="DatabaseAdmin?state=getErrorLog">Error log</a> |
  <a href="DatabaseAdmin?state=getQueryLog">Query log</a> |
  <a href="#" onclick="return call('state=refreshTableList', true);">Refresh the table list</a> |
  <a href="#" onclick="return call('state=checkAllTables&optionCheck=true&optionDRPEnabled=true&optionCollation=true&optionCardinality=true&optionDataType=true', true);">Check all tables</a>
</p>
<%
	ScrollArea scrollArea = (ScrollArea) request.getAttribute("tableInfoScrollArea");
	AbsTable table = scrollArea.absTable;
	if (table.getNumRows() == 0) {
%><p>No tables loaded yet. <a href="#" onclick="return call('state=getTables', true);">Load the tables</a></p><%
	}
%>
<table border="1">
<tr><% for (int col = 0; col < table.getNumCols(); col++) { %><th><%= table.getColName(col) %></th><% } %><th></th></tr>
<% for (int row = 0; row < table.getNumRows(); row++) { String name = table.getRowData(row); %>
<tr>
  <td><a href="DatabaseAdmin?state=tableDetails&amp;tableName=<%= java.net.URLEncoder.encode(name, "UTF-8") %>"><c:out value="<%= name %>"/></a></td>
  <% for (int col = 1; col < table.getNumCols(); col++) { %><td align="<%= table.getColAlign(col) %>"><c:out value="<%= table.getValue(row, col) %>"/></td><% } %>
  <td><a href="#" onclick="return call('state=checkTable&optionCheck=true&optionDRPEnabled=true&optionCollation=true&optionCardinality=true&optionDataType=true&tableName=<%= java.net.URLEncoder.encode(name, "UTF-8") %>', true);">Check</a>
      <a href="#" onclick="return call('state=repairTable&optionRepair=true&tableName=<%= java.net.URLEncoder.encode(name, "UTF-8") %>', true);">Repair</a></td>
</tr>
<% } %>
</table>
<h2>Query</h2>
<form onsubmit="return runQuery(this);">
  <textarea name="query" rows="4" cols="80"></textarea><br/>
  <input type="submit" value="Run"/>
</form>
<div id="result"></div>
</body>
</html>
