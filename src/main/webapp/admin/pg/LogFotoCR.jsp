<%@ page contentType="text/html; charset=UTF-8" import="com.ralvitra.pg.*,java.util.List" %>
<%! static String h(Object o) { return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); } %>
<% List<?> list = (List<?>) request.getAttribute("list"); %>
<html>
<head><title>Foto scaricate</title></head>
<body>
<h1>Foto scaricate</h1>
<p class="msg"><%= h(request.getAttribute("msg")) %></p>
<form method="get" action="LogFoto.abl">
  <input type="hidden" name="cmd" value="search">
  Utente (id) <input type="text" name="id_users" size="6" value="<%= h(request.getParameter("id_users")) %>">
  Foto (id) <input type="text" name="id_foto" size="6" value="<%= h(request.getParameter("id_foto")) %>">
  <input type="submit" value="Cerca">
</form>
<% if (list != null) { %>
<table border="1">
  <tr><th>Id</th><th>Data</th><th>Utente</th><th>Foto</th><th>Indirizzo IP</th><th>Descrizione</th></tr>
  <% for (Object o : list) { LogFoto l = (LogFoto) o; %>
  <tr>
    <td><a href="LogFoto.abl?cmd=show&amp;id_logFoto=<%= l.getId_logFoto() %>"><%= l.getId_logFoto() %></a></td>
    <td><%= h(l.getDataLog()) %></td>
    <td><%= l.getId_users() %></td>
    <td><%= l.getId_foto() %></td>
    <td><%= h(l.getIpAddress()) %></td>
    <td><%= h(l.getDescrizione()) %></td>
  </tr>
  <% } %>
</table>
<p><%= list.size() %> foto scaricate</p>
<% } %>
</body>
</html>
