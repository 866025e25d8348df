<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Components</title></head>
<body>
${tabMenu}
<h1><c:choose><c:when test="${not empty pageTitle}">${pageTitle}</c:when><c:otherwise>Components</c:otherwise></c:choose></h1>
<c:forEach var="link" items="${titleBarLinks}">${link} </c:forEach>
<c:if test="${not empty titleBarDiagnoseErrorMsg}"><p><c:out value="${titleBarDiagnoseErrorMsg}"/></p></c:if>
<c:if test="${not empty titleBarDiagnoseNotCollectedMsg}"><p><c:out value="${titleBarDiagnoseNotCollectedMsg}"/></p></c:if>
${titleIcon}
<ul id="graph"></ul>
<script type="text/javascript">
function DataGraphNode() {}
window.layout = {dataGraph: {addNode: function(node) {
  var item = document.createElement("li"), link = document.createElement("a");
  link.href = node.link;
  link.title = node.toolTile.split("<br>").join("\n");
  link.appendChild(document.createTextNode(node.toolTile.split("<br>")[0]));
  node.list = document.createElement("ul");
  item.appendChild(link);
  item.appendChild(node.list);
  (node.parent ? node.parent.list : document.getElementById("graph")).appendChild(item);
}}};
${nodeInfo}
</script>
</body>
</html>
