<%@ page contentType="text/html; charset=UTF-8" %>
<% String ctx = request.getContextPath(); Object msg = request.getAttribute("msg"); %>
<html>
<head><title>Amministrazione</title></head>
<body>
<h1>Amministrazione</h1>
<% if (msg != null) { %><p class="msg"><%= msg %></p><% } %>
<% if (session.getAttribute("loginUser_id") == null) { %>
<form method="post" action="<%= ctx %>/admin/Menu.abl">
  Login <input type="text" name="login">
  Password <input type="password" name="password">
  <input type="submit" value="Entra">
</form>
<% } else { %>
<ul>
  <li><a href="<%= ctx %>/admin/pg/Gara.abl">Gare</a></li>
  <li><a href="<%= ctx %>/admin/pg/Foto.abl">Foto</a></li>
  <li><a href="<%= ctx %>/admin/pg/Coupon.abl">Coupon</a></li>
  <li><a href="<%= ctx %>/admin/pg/LogFoto.abl">Foto scaricate</a></li>
</ul>
<% } %>
</body>
</html>
