<%@ page contentType="text/html; charset=UTF-8" import="com.ralvitra.pg.*,java.util.List" %>
<%! static String h(Object o) { return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); } %>
<%
  CouponCR CR = (CouponCR) request.getAttribute("CR");
  if (CR == null) CR = new CouponCR();
  List<?> list = (List<?>) request.getAttribute("list");
%>
<html>
<head><title>Coupon</title></head>
<body>
<h1>Coupon</h1>
<p class="msg"><%= h(request.getAttribute("msg")) %></p>
<form method="get" action="Coupon.abl">
  <input type="hidden" name="cmd" value="search">
  Serie <input type="text" name="serie" value="<%= h(CR.getSerie()) %>">
  Codice <input type="text" name="codice" value="<%= h(CR.getCodice()) %>">
  Attivi (-1 tutti, 0 no, 1 si) <input type="text" name="flgAttivi" size="2" value="<%= CR.getFlgAttivi() %>">
  Utilizzati (-1 tutti, 0 no, 1 si) <input type="text" name="flgUtilizzato" size="2" value="<%= CR.getFlgUtilizzato() %>">
  <input type="submit" value="Cerca">
</form>
<form method="post" action="Coupon.abl">
  <input type="hidden" name="cmd" value="generaCoupon">
  Genera <input type="text" name="numCoupon" size="4"> coupon della serie <input type="text" name="serie1">
  da <input type="text" name="nFoto1" size="5"> foto <input type="submit" value="Genera">
</form>
<form method="post" action="Coupon.abl" target="_blank">
  <input type="hidden" name="cmd" value="stampaCoupon">
  Stampa le etichette della serie <input type="text" name="serie" value="<%= h(CR.getSerie()) %>">
  saltando <input type="text" name="numLabel" size="3" value="0"> etichette <input type="submit" value="Stampa PDF">
</form>
<% if (list != null) { %>
<table border="1">
  <tr><th>Id</th><th>Serie</th><th>Codice</th><th>Foto</th><th>Riga documento</th><th>Comandi</th></tr>
  <% for (Object o : list) { Coupon c = (Coupon) o; %>
  <tr>
    <td><a href="Coupon.abl?cmd=show&amp;id_coupon=<%= c.getId_coupon() %>"><%= c.getId_coupon() %></a></td>
    <td><%= h(c.getSerie()) %></td>
    <td><%= h(c.getCodice()) %></td>
    <td><%= c.getNFoto() %></td>
    <td><%= c.getId_rigaDocumento() %></td>
    <td><a href="Coupon.abl?cmd=resetCoupon&amp;id_coupon=<%= c.getId_coupon() %>">Disattiva</a>
      <a href="Coupon.abl?cmd=attivaCoupon&amp;id_coupon=<%= c.getId_coupon() %>">Attiva</a></td>
  </tr>
  <% } %>
</table>
<p><%= list.size() %> coupon trovati</p>
<% } %>
</body>
</html>
