<%@ page contentType="text/html; charset=UTF-8" import="com.ralvitra.pg.*,java.util.List" %>
<%! static String h(Object o) { return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); } %>
<% GaraCR CR = (GaraCR) request.getAttribute("CR"); List<?> list = (List<?>) request.getAttribute("list"); %>
<html>
<head><title>Gare</title></head>
<body>
<h1>Gare</h1>
<p class="msg"><%= h(request.getAttribute("msg")) %></p>
<form method="get" action="Gara.abl">
  <input type="hidden" name="cmd" value="search">
  Testo <input type="text" name="searchTxt" value="<%= CR == null ? "" : h(CR.getSearchTxt()) %>">
  Tipo gara <input type="text" name="id_tipoGara" size="4" value="<%= CR == null || CR.getId_tipoGara() == 0 ? "" : CR.getId_tipoGara() %>">
  Dal <input type="date" name="dataGaraInizioDa" value="<%= CR == null ? "" : h(CR.getDataGaraInizioDa()) %>">
  al <input type="date" name="dataGaraInizioA" value="<%= CR == null ? "" : h(CR.getDataGaraInizioA()) %>">
  <input type="submit" value="Cerca">
  <a href="Gara.abl?cmd=new">Nuova gara</a>
  <a href="Gara.abl?cmd=annullaModGaraCR">Annulla modalita' gara</a>
</form>
<% if (list != null) { %>
<table border="1">
  <tr><th>Id</th><th>Descrizione</th><th>Localita'</th><th>Inizio</th><th>Fine</th><th>Percorso</th></tr>
  <% for (Object o : list) { Gara g = (Gara) o; %>
  <tr>
    <td><a href="Gara.abl?cmd=show&amp;id_gara=<%= g.getId_gara() %>"><%= g.getId_gara() %></a></td>
    <td><a href="Gara.abl?cmd=show&amp;id_gara=<%= g.getId_gara() %>"><%= h(g.getDescrizione()) %></a></td>
    <td><%= h(g.getLocalita()) %></td>
    <td><%= h(g.getDataGaraInizio()) %></td>
    <td><%= h(g.getDataGaraFine()) %></td>
    <td><%= h(g.getPathBase()) %></td>
  </tr>
  <% } %>
</table>
<p><%= list.size() %> gare trovate</p>
<% } %>
</body>
</html>
