<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Foto non prelevabile</title></head>
<body>
<h1>Foto non prelevabile</h1>
<p>Questa foto non puo' essere scaricata con il tuo account.</p>
</body>
</html>
