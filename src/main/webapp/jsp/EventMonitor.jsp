<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Event monitor</title>
<script type="text/javascript">
function post(url, body, done) {
  var x = new XMLHttpRequest();
  x.onload = function() { done(JSON.parse(x.responseText)); };
  x.open("POST", url);
  x.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
  x.send(body);
}
function text(s) { var d = document.createElement("div"); d.appendChild(document.createTextNode(s == null ? "" : s)); return d.innerHTML; }
function showEvents() {
  var f = document.getElementById("filter");
  var q = "actionName=getEvents&results=100&groupId=" + f.groupId.value + "&severity=" + f.severity.value + "&deviceId=" + f.deviceId.value;
  post("EventMonitor.do", q, function(r) {
    var rows = "";
    for (var i = 0; i < r.resultList.length; i++) {
      var t = r.resultList[i][0];
      rows += "<tr><td><input type='checkbox' name='id' value='" + t.trapEntryId + "'/></td><td>" + t.severity + "</td><td>" + text(t.hostName)
        + "</td><td>" + text(t.description) + "</td><td>" + Math.round(t.lastTimeStamp / 60000) + " min</td><td>" + t.counter
        + "</td><td>" + (t.status == 1 ? "acknowledged" : "") + "</td></tr>";
    }
    document.getElementById("events").innerHTML = rows;
    document.getElementById("total").innerHTML = r.totalRecords;
  });
}
function act(action) {
  var f = document.getElementById("list"), q = "actionName=" + action + "&comment=" + encodeURIComponent(f.comment.value);
  for (var i = 0; i < f.elements.length; i++) if (f.elements[i].name == "id" && f.elements[i].checked) q += "&id=" + f.elements[i].value;
  post("EventMonitor.do", q, function(r) { document.getElementById("msg").innerHTML = text(r.messages.concat(r.errors).join(" ")); showEvents(); });
}
</script>
</head>
<body onload="showEvents()">
<h1>Event monitor<c:if test="${not empty device}">: <c:out value="${device.deviceHostName}"/></c:if></h1>
<form id="filter" onsubmit="showEvents(); return false">
  <input type="hidden" name="deviceId" value="${device.deviceId}"/>
  Group <select name="groupId"><option value="-1">All</option>
    <c:forEach var="g" items="${groups}"><option value="${g.groupId}"><c:out value="${g.groupName}"/></option></c:forEach>
  </select>
  Severity <select name="severity"><option value="0">all</option><option value="1">critical</option><option value="2">error</option><option value="3">warning</option><option value="4">information</option><option value="5">debug</option></select>
  <input type="submit" value="Show"/>
</form>
<p id="msg"></p>
<form id="list" onsubmit="return false">
  <p><span id="total"></span> events</p>
  <table border="1"><thead><tr><th></th><th>Severity</th><th>Host</th><th>Event</th><th>Age</th><th>Count</th><th>Status</th></tr></thead><tbody id="events"></tbody></table>
  <p><button onclick="act('acknowledge')">Acknowledge</button> Comment <input name="comment"/> <button onclick="act('clear')">Clear</button></p>
</form>
<h2>Event definition</h2>
<form id="edit" onsubmit="var f = this, q = ''; for (var i = 0; i < f.elements.length; i++) if (f.elements[i].name) q += '&amp;' + f.elements[i].name + '=' + encodeURIComponent(f.elements[i].value); post('Event.do', q.substring(1), function(r) { document.getElementById('msg').innerHTML = text(r.messages.concat(r.errors).join(' ')); showEvents(); }); return false">
  <p>Event id <input name="trapEntryId" size="6"/> severity <input name="severity" size="2"/>
  apply to <select name="trapDefOverrideActionChoice"><option value="0">the default definition</option><option value="1">the definition of the event's rule</option></select></p>
  <p>Description <input name="description" size="60"/></p>
  <p>Details <input name="detailedDesc" size="60"/></p>
  <p>Suggested action <input name="suggCorrectiveAction" size="60"/></p>
  <input type="submit" value="Save"/>
</form>
</body>
</html>
