<%@ page contentType="text/html; charset=UTF-8" import="com.ralvitra.contab.*,com.ralvitra.pg.Users,java.util.List" %>
<%! static String h(Object o) { return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); } %>
<%
  Users user = (Users) request.getAttribute("user");
  List<?> list = (List<?>) request.getAttribute("list");
  List<?> righe = (List<?>) request.getAttribute("listRD");
%>
<html>
<head><title>I miei ordini</title></head>
<body>
<h1>I miei ordini</h1>
<p class="msg"><%= request.getAttribute("msg") == null ? "" : request.getAttribute("msg") %></p>
<% if (user == null) { %>
<form method="post" action="Ordine.abl">
  Login <input type="text" name="login"> Password <input type="password" name="password">
  <input type="submit" value="Entra">
</form>
<% } else { %>
<p><%= h(user.getCognomeNome()) %> - abbonamento fino al <%= h(user.getDataScadenza()) %>,
  foto <%= user.getNFotoVisual() %> su <%= user.getNFotoMax() %></p>
<form method="post" action="Ordine.abl">
  <input type="hidden" name="cmd" value="inviaCoupon">
  Coupon <input type="text" name="coupon" size="26"> <input type="submit" value="Rinnova con il coupon">
</form>
<table border="1">
  <tr><th>Ordine</th><th>Data</th><th>Pagato il</th><th>Stato</th></tr>
  <% if (list != null) for (Object o : list) { Documento d = (Documento) o; %>
  <tr>
    <td><a href="Ordine.abl?cmd=show&amp;id_documento=<%= d.getId_documento() %>"><%= d.getId_documento() %></a></td>
    <td><%= h(d.getDataDocumento()) %></td>
    <td><%= h(d.getDataPagamento()) %></td>
    <td><%= d.getFlgStatoOrdineWww() %></td>
  </tr>
  <% } %>
</table>
<% if (righe != null) { %>
<h2>Rinnovi</h2>
<ul><% for (Object o : righe) { RigaDocumento rd = (RigaDocumento) o; %><li><%= h(rd.getDescrizioneRiga()) %></li><% } %></ul>
<% } %>
<% } %>
</body>
</html>
