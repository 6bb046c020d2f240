<%@ page contentType="text/html; charset=UTF-8" import="com.ralvitra.pg.*,java.util.List" %>
<%! static String h(Object o) { return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); } %>
<%
  Gara bean = (Gara) request.getAttribute("bean");
  PuntoFoto pf = (PuntoFoto) request.getAttribute("puntoFoto");
  if (pf == null) pf = new PuntoFoto();
  List<?> punti = (List<?>) request.getAttribute("listaPuntoFoto");
  long id = bean.getId_gara();
%>
<html>
<head><title>Gara <%= h(bean.getDescrizione()) %></title></head>
<body>
<h1>Gara <%= id == 0 ? "nuova" : id + " - " + h(bean.getDescrizione()) %></h1>
<p class="msg"><%= request.getAttribute("msg") == null ? "" : request.getAttribute("msg") %></p>
<p class="thread"><%= h(Gara.threadCreaPuntiFotoMsg) %> <%= h(Foto.threadInvioFotoWwwMsg) %></p>
<p><a href="Gara.abl?cmd=search&amp;act=back">Elenco gare</a> | <a href="Gara.abl?cmd=new">Nuova gara</a>
<% if (id > 0) { %>
 | <a href="Gara.abl?cmd=impostaModGara&amp;id_gara=<%= id %>">Imposta modalita' gara</a>
 | <a href="Gara.abl?cmd=annullaModGara&amp;id_gara=<%= id %>">Annulla modalita' gara</a>
 | <a href="Gara.abl?cmd=delete&amp;id_gara=<%= id %>" onclick="return confirm('Cancellare la gara?')">Cancella gara</a>
<% } %></p>

<form method="post" action="Gara.abl">
  <input type="hidden" name="cmd" value="save">
  <input type="hidden" name="id_gara" value="<%= id %>">
  <table>
    <tr><td>Descrizione</td><td><input type="text" name="descrizione" size="60" value="<%= h(bean.getDescrizione()) %>"></td></tr>
    <tr><td>Localita'</td><td><input type="text" name="localita" value="<%= h(bean.getLocalita()) %>"></td></tr>
    <tr><td>Tipo gara</td><td><input type="text" name="id_tipoGara" size="4" value="<%= bean.getId_tipoGara() %>"></td></tr>
    <tr><td>Inizio</td><td><input type="date" name="dataGaraInizio" value="<%= h(bean.getDataGaraInizio()) %>"></td></tr>
    <tr><td>Fine</td><td><input type="date" name="dataGaraFine" value="<%= h(bean.getDataGaraFine()) %>"></td></tr>
    <tr><td>Percorso base</td><td><input type="text" name="pathBase" value="<%= h(bean.getPathBase()) %>"></td></tr>
    <tr><td>Evento in linea</td><td><input type="text" name="flgEventoInLinea" size="2" value="<%= bean.getFlgEventoInLinea() %>"> <%= h(bean.getEventoInLinea()) %></td></tr>
    <tr><td>Tipo indicizzazione</td><td><input type="text" name="flgTipoIndex" size="2" value="<%= bean.getFlgTipoIndex() %>"> <%= h(bean.getTipoIndex()) %></td></tr>
    <tr><td>Testo foto</td><td><input type="text" name="testoO" value="<%= h(bean.getTestoO()) %>"> verticale <input type="text" name="testoV" value="<%= h(bean.getTestoV()) %>"></td></tr>
    <tr><td>Testo: colore, dimensione, font</td><td><input type="text" name="testoColore" size="8" value="<%= h(bean.getTestoColore()) %>">
      <input type="text" name="testoSize" size="4" value="<%= bean.getTestoSize() %>">
      <input type="text" name="testoFont" size="50" value="<%= h(bean.getTestoFont()) %>"></td></tr>
    <tr><td>Codice gara www</td><td><%= bean.getCodGara() %></td></tr>
  </table>
  <input type="submit" value="Salva">
</form>

<% if (id > 0) { %>
<h2>Punti foto</h2>
<p><a href="Gara.abl?cmd=creaPuntiFoto&amp;id_gara=<%= id %>">Crea punti foto dalle cartelle</a>
 | <a href="Gara.abl?cmd=exportGaraSuWww&amp;id_gara=<%= id %>">Esporta su www</a>
 | <a href="Gara.abl?cmd=exportGaraSuWwwSoloFoto&amp;id_gara=<%= id %>">Esporta solo foto</a>
 | <a href="Gara.abl?cmd=exportGaraSuWwwEOcr&amp;id_gara=<%= id %>">Esporta, OCR ed esporta</a>
 | <a href="Gara.abl?cmd=creaRiduzioniTest&amp;id_gara=<%= id %>">Riduzioni di prova</a></p>
<table border="1">
  <tr><th>Id</th><th>Descrizione</th><th>Percorso</th><th>Tipo</th><th>Indicizzato</th><th>Comandi</th></tr>
  <% if (punti != null) for (Object o : punti) { PuntoFoto p = (PuntoFoto) o; long pid = p.getId_puntoFoto(); %>
  <tr>
    <td><%= pid %></td>
    <td><%= h(p.getDescrizionePuntoFoto()) %></td>
    <td><%= h(p.getPathRelativoFoto()) %></td>
    <td><%= h(p.getTipoPuntoFoto()) %></td>
    <td><%= h(p.getIndexOk()) %></td>
    <td>
      <a href="Gara.abl?cmd=modPuntoFoto&amp;id_gara=<%= id %>&amp;id_puntoFoto=<%= pid %>">Modifica</a>
      <a href="Gara.abl?cmd=indexFoto&amp;id_gara=<%= id %>&amp;id_puntoFotoIdx=<%= pid %>">Indicizza</a>
      <a href="Gara.abl?cmd=noIndexFoto&amp;id_gara=<%= id %>&amp;id_puntoFotoIdx=<%= pid %>">Togli indicizzazione</a>
      <a href="Gara.abl?cmd=preview&amp;id_gara=<%= id %>&amp;id_puntoFotoIdx=<%= pid %>">Anteprime</a>
      <a href="Gara.abl?cmd=callOcr&amp;id_gara=<%= id %>&amp;id_puntoFotoIdx=<%= pid %>">OCR</a>
      <a href="Gara.abl?cmd=delPuntoFoto&amp;id_gara=<%= id %>&amp;id_puntoFoto=<%= pid %>" onclick="return confirm('Cancellare il punto foto?')">Cancella</a>
    </td>
  </tr>
  <% } %>
</table>

<h3><%= pf.getId_puntoFoto() == 0 ? "Nuovo punto foto" : "Punto foto " + pf.getId_puntoFoto() %></h3>
<form method="post" action="Gara.abl">
  <input type="hidden" name="cmd" value="addPuntoFoto">
  <input type="hidden" name="id_gara" value="<%= id %>">
  <input type="hidden" name="id_puntoFoto" value="<%= pf.getId_puntoFoto() %>">
  Descrizione <input type="text" name="descrizionePuntoFoto" value="<%= h(pf.getDescrizionePuntoFoto()) %>">
  Percorso <input type="text" name="pathRelativoFoto" value="<%= h(pf.getPathRelativoFoto()) %>">
  Tipo <input type="text" name="tipoPuntoFotoNew" value="<%= h(pf.getTipoPuntoFoto()) %>">
  <input type="submit" value="Salva punto foto">
</form>

<form method="post" action="../../receiveFile" enctype="multipart/form-data" target="_blank">
  <input type="hidden" name="path" value="<%= bean.getPathAttach() %>">
  Immagini di prova (<%= bean.getImgFileName(2) %>, <%= bean.getImgFileName(3) %>) <input type="file" name="file">
  <input type="submit" value="Carica">
</form>

<h2>Pettorali da CSV</h2>
<form method="post" action="../../receiveFile" enctype="multipart/form-data" target="_blank">
  <input type="hidden" name="path" value="_tmp/">
  1. Carica in _tmp/ <input type="file" name="file"> <input type="submit" value="Carica">
</form>
<form method="post" action="Gara.abl">
  <input type="hidden" name="cmd" value="salvaFileCsv">
  <input type="hidden" name="id_gara" value="<%= id %>">
  2. Nome del file in _tmp/ <input type="text" name="fileNameOnServer_1"> <input type="submit" value="Salva CSV della gara">
</form>
<p>3. <a href="Gara.abl?cmd=indexCsvPisa&amp;id_gara=<%= id %>">Importa i pettorali dal CSV</a>
  (<%= bean.isImportFileExist() ? "file presente" : "nessun file" %>)</p>
<% } %>
</body>
</html>
