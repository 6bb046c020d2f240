<%@ page contentType="text/html; charset=UTF-8" import="com.ralvitra.pg.*" %>
<%! static String h(Object o) { return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); } %>
<% Foto bean = (Foto) request.getAttribute("bean"); %>
<html>
<head><title>Foto <%= h(bean.getFile()) %></title></head>
<body>
<h1>Foto <%= bean.getId_foto() %> - <%= h(bean.getFile()) %></h1>
<p class="msg"><%= h(request.getAttribute("msg")) %></p>
<p><a href="Foto.abl?cmd=search&amp;act=back">Elenco foto</a></p>
<% if (bean.getId_foto() > 0) { %>
<p><img src="../fotoTn/<%= h(bean.getFileURI()) %>" width="600" alt="<%= h(bean.getFile()) %>"></p>
<p>Gara <%= bean.getId_gara() %>, punto foto <%= bean.getId_puntoFoto() %>, visualizzazioni <%= bean.getImpression() %></p>
<form method="post" action="Foto.abl">
  <input type="hidden" name="cmd" value="save">
  <input type="hidden" name="id_foto" value="<%= bean.getId_foto() %>">
  Pettorali <input type="text" name="pettorali" size="40" value="<%= h(bean.getPettorali()) %>">
  <button type="submit" name="act2" value="prev">Salva e precedente</button>
  <button type="submit" name="act2" value="">Salva</button>
  <button type="submit" name="act2" value="next">Salva e successiva</button>
</form>
<% } %>
</body>
</html>
