<%@ page contentType="text/html; charset=UTF-8" import="com.ralvitra.pg.*" %>
<%! static String h(Object o) { return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); } %>
<% Object bean = request.getAttribute("bean"); %>
<html>
<head><title>Foto scaricata</title></head>
<body>
<h1>Foto scaricata</h1>
<p class="msg"><%= h(request.getAttribute("msg")) %></p>
<p><a href="LogFoto.abl?cmd=search&amp;act=back">Elenco</a></p>
<% if (bean instanceof LogFoto) { LogFoto l = (LogFoto) bean; %>
<table>
  <tr><td>Id</td><td><%= l.getId_logFoto() %></td></tr>
  <tr><td>Data</td><td><%= h(l.getDataLog()) %></td></tr>
  <tr><td>Utente</td><td><%= l.getId_users() %></td></tr>
  <tr><td>Foto</td><td><%= l.getId_foto() %></td></tr>
  <tr><td>Indirizzo IP</td><td><%= h(l.getIpAddress()) %></td></tr>
  <tr><td>Descrizione</td><td><%= h(l.getDescrizione()) %></td></tr>
</table>
<% } %>
</body>
</html>
