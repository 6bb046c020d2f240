<%@ page contentType="text/html; charset=UTF-8" import="com.ralvitra.pg.*" %>
<%! static String h(Object o) { return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); } %>
<% Coupon bean = (Coupon) request.getAttribute("bean"); %>
<html>
<head><title>Coupon <%= h(bean.getCodice()) %></title></head>
<body>
<h1>Coupon <%= h(bean.getDescrizione()) %></h1>
<p class="msg"><%= h(request.getAttribute("msg")) %></p>
<p><a href="Coupon.abl?cmd=search&amp;act=back">Elenco coupon</a>
<% if (bean.getId_coupon() > 0) { %> | <a href="Coupon.abl?cmd=delete&amp;id_coupon=<%= bean.getId_coupon() %>">Cancella</a><% } %></p>
<form method="post" action="Coupon.abl">
  <input type="hidden" name="cmd" value="save">
  <input type="hidden" name="id_coupon" value="<%= bean.getId_coupon() %>">
  Serie <input type="text" name="serie" value="<%= h(bean.getSerie()) %>">
  Codice <input type="text" name="codice" value="<%= h(bean.getCodice()) %>">
  Foto <input type="text" name="nFoto" size="5" value="<%= bean.getNFoto() %>">
  Riga documento <input type="text" name="id_rigaDocumento" size="5" value="<%= bean.getId_rigaDocumento() %>">
  <input type="submit" value="Salva">
</form>
<p>Stampato: <%= h(bean.getPrintTmstS()) %> - <%= bean.isValido() ? "valido" : "non valido" %></p>
</body>
</html>
