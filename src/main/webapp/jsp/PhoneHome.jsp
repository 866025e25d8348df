<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>${productName} - Evaluation</title></head>
<body>
<h1>${productName} evaluation</h1>
<p>Please enter your e-mail address to register your evaluation.</p>
<form method="post" action="${pageContext.request.contextPath}/LoginServlet">
  <input type="hidden" name="phState" value="checkPhPage"/>
  <label>E-mail <input type="text" name="phEmail"/></label>
  <input type="submit" value="Continue"/>
</form>
</body>
</html>
