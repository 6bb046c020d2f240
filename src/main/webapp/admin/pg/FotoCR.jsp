<%@ page contentType="text/html; charset=UTF-8" import="com.ralvitra.pg.*,java.util.List" %>
<%! static String h(Object o) { return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); } %>
<%
  FotoCR CR = (FotoCR) request.getAttribute("CR");
  if (CR == null) CR = new FotoCR();
  List<?> list = (List<?>) request.getAttribute("list");
  List<?> punti = (List<?>) request.getAttribute("listaPuntiFoto");
%>
<html>
<head><title>Foto</title></head>
<body>
<h1>Foto</h1>
<p class="msg"><%= h(request.getAttribute("msg")) %></p>
<form method="get" action="Foto.abl">
  <input type="hidden" name="cmd" value="search">
  Gara (id) <input type="text" name="id_gara" size="5" value="<%= CR.getId_gara() == 0 ? "" : CR.getId_gara() %>">
  Punto foto <select name="id_puntoFoto"><option value="0">tutti</option>
  <% if (punti != null) for (Object o : punti) { PuntoFoto p = (PuntoFoto) o; %>
    <option value="<%= p.getId_puntoFoto() %>" <%= p.getId_puntoFoto() == CR.getId_puntoFoto() ? "selected" : "" %>><%= h(p.getDescrizionePuntoFoto()) %></option>
  <% } %></select>
  File <input type="text" name="file" value="<%= h(CR.getFile()) %>">
  Pettorale <input type="text" name="pettorale" size="6" value="<%= h(CR.getPettorale()) %>">
  <input type="submit" value="Cerca">
</form>
<% if (list == null) { %>
<p>Indicare la gara.</p>
<% } else { %>
<table border="1">
  <tr><th>Id</th><th>File</th><th>Punto foto</th><th>Pettorali</th><th>Visualizzazioni</th></tr>
  <% for (Object o : list) { Foto f = (Foto) o; %>
  <tr>
    <td><a href="Foto.abl?cmd=show&amp;id_foto=<%= f.getId_foto() %>"><%= f.getId_foto() %></a></td>
    <td><a href="Foto.abl?cmd=show&amp;id_foto=<%= f.getId_foto() %>"><%= h(f.getFile()) %></a></td>
    <td><%= f.getId_puntoFoto() %></td>
    <td><%= h(f.getPettorali()) %></td>
    <td><%= f.getImpression() %></td>
  </tr>
  <% } %>
</table>
<p><%= list.size() %> foto trovate</p>
<% } %>
</body>
</html>
