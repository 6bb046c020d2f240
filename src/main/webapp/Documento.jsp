<%@ page contentType="text/html; charset=UTF-8" import="com.ralvitra.contab.*,com.ralvitra.anag.TipoPagamento,java.util.List" %>
<%! static String h(Object o) { return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); } %>
<%
  Documento bean = (Documento) request.getAttribute("bean");
  List<?> pagamenti = (List<?>) request.getAttribute("listaTipoPagamento");
  long id = bean.getId_documento();
%>
<html>
<head><title>Ordine <%= id %></title></head>
<body>
<h1>Ordine <%= id %></h1>
<p class="msg"><%= request.getAttribute("msg") == null ? "" : request.getAttribute("msg") %></p>
<p><a href="Ordine.abl?cmd=search">I miei ordini</a></p>
<p>Data <%= h(bean.getDataDocumento()) %> - pagato il <%= h(bean.getDataPagamento()) %> - stato <%= bean.getFlgStatoOrdineWww() %></p>
<ul>
<% for (Object o : bean.findRigheDocumento(0, 0, 0)) { RigaDocumento rd = (RigaDocumento) o; %>
  <li><%= rd.getQuantita() %> x <%= h(rd.getDescrizioneRiga()) %></li>
<% } %>
</ul>
<form method="post" action="Ordine.abl">
  <input type="hidden" name="id_documento" value="<%= id %>">
  Pagamento <select name="id_tipoPagamento">
  <% if (pagamenti != null) for (Object o : pagamenti) { TipoPagamento tp = (TipoPagamento) o; %>
    <option value="<%= tp.getId_tipoPagamento() %>" <%= tp.getId_tipoPagamento() == bean.getId_tipoPagamento() ? "selected" : "" %>><%= h(tp.getDescrizione()) %></option>
  <% } %></select>
  <button type="submit" name="cmd" value="refreshPayment">Cambia pagamento</button>
  <button type="submit" name="cmd" value="payBon">Pagato con bonifico</button>
  <button type="submit" name="cmd" value="payCc">Paga con carta</button>
  <button type="submit" name="cmd" value="sendMailOrder">Invia per e-mail</button>
  <button type="submit" name="cmd" value="cancelOrder">Annulla ordine</button>
</form>
<form method="post" action="Ordine.abl">
  <input type="hidden" name="cmd" value="aggiornaRichiediFatturaMd">
  <input type="hidden" name="id_documento" value="<%= id %>">
  Richiedi fattura (0/1) <input type="text" name="flgWwwRichiedeFattura" size="2" value="<%= bean.getFlgWwwRichiedeFattura() %>">
  <input type="submit" value="Aggiorna">
</form>
</body>
</html>
