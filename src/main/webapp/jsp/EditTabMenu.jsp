<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Tab Menu Editor</title>
<script type="text/javascript">
function load(url, fill) {
  var x = new XMLHttpRequest();
  x.onload = function() { fill(JSON.parse(x.responseText)); };
  x.open("GET", url); x.send();
}
function showTabs(os) {
  load("TabMenuEditor.do?actionName=getTabsForOs&os=" + encodeURIComponent(os), function(d) {
    var s = document.getElementById("tabSelect"); s.options.length = 0;
    for (var i = 0; i < d.tabsForOs.length; i++) s.options.add(new Option(d.tabsForOs[i].category, d.tabsForOs[i].id, false, d.tabsForOs[i].id == "${selectedTabId}"));
    showLinks(s.value);
  });
}
function showLinks(tabId) {
  if (!tabId) return;
  load("TabMenuEditor.do?actionName=getLinksForTab&tabId=" + tabId, function(d) {
    var l = document.getElementById("links"); l.innerHTML = "";
    for (var i = 0; i < d.linksForTab.length; i++) { var li = document.createElement("li"); li.textContent = d.linksForTab[i].label + ": " + d.linksForTab[i].link; l.appendChild(li); }
  });
}
</script>
</head>
<body onload="showTabs(document.getElementById('osSelect').value)">
<h1>Tab Menu Editor</h1>
<p>Database: <c:out value="${dbName}"/> on <c:out value="${dbHost}"/></p>
<form method="post" action="TabMenuEditor.do">
  <input type="hidden" name="actionName" value="saveTabLink"/>
  <label>OS <select name="osSelect" id="osSelect" onchange="showTabs(this.value)">
    <c:forEach var="os" items="${osList}"><option value="<c:out value='${os}'/>" <c:if test="${os == selectedOs}">selected="selected"</c:if>><c:out value="${os}"/></option></c:forEach>
  </select></label>
  <label>Tab <select name="tabSelect" id="tabSelect" onchange="showLinks(this.value)"></select></label>
  <ul id="links"></ul>
  <label>Display order <input type="text" name="linkDisplayOrder" value="0"/></label>
  <label>Label <input type="text" name="linkLabel" value="<c:out value='${selectedLink}'/>"/></label>
  <label>URL <input type="text" name="linkUrl"/></label>
  <label>Target <input type="text" name="linkTarget" value="text"/></label>
  <input type="submit" value="Add link"/>
</form>
<form method="post" action="TabMenuEditor.do" target="result">
  <input type="hidden" name="actionName" value="addOs"/>
  <label>New OS <input type="text" name="os"/></label> <input type="submit" value="Add OS"/>
</form>
<form method="post" action="TabMenuEditor.do" target="result">
  <input type="hidden" name="actionName" value="addTab"/>
  <label>OS <input type="text" name="os" value="<c:out value='${selectedOs}'/>"/></label>
  <label>New tab <input type="text" name="tab"/></label> <input type="submit" value="Add tab"/>
</form>
<p><a href="TabMenuEditor.do?actionName=exportTabMenu">Export the tab menu as SQL</a></p>
<form method="post" action="TabMenuEditor.do?actionName=loadTabMenu" enctype="multipart/form-data">
  <label>Import SQL file <input type="file" name="tabMenuFile"/></label> <input type="submit" value="Import"/>
</form>
<iframe name="result" width="1" height="1" style="border:0"></iframe>
</body>
</html>
