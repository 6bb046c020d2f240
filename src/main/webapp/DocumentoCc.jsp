<%@ page contentType="text/html; charset=UTF-8" import="com.ralvitra.contab.*" %>
<%! static String h(Object o) { return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); } %>
<% Documento bean = (Documento) request.getAttribute("bean"); %>
<html>
<head><title>Pagamento ordine <%= bean.getId_documento() %></title></head>
<body>
<h1>Pagamento con carta dell'ordine <%= bean.getId_documento() %></h1>
<ul>
<% for (Object o : (Iterable<?>) request.getAttribute("righeDocumento")) { RigaDocumento rd = (RigaDocumento) o; %>
  <li><%= rd.getQuantita() %> x <%= h(rd.getDescrizioneRiga()) %></li>
<% } %>
</ul>
<p>Il servizio di pagamento con carta non e' disponibile.</p>
<p><a href="Ordine.abl?cmd=show&amp;id_documento=<%= bean.getId_documento() %>">Torna all'ordine</a></p>
</body>
</html>
