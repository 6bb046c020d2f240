/*
 * STAND-IN for the framework class com.ralvitra.contab.Documento: an order document of the web shop
 * (table DOCUMENTO). The card payment service (xpay) can't be had: its call does nothing and never marks
 * the document paid.
 */
package com.ralvitra.contab;

import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.DBAdapter;
import com.ralvitra.db.ResParm;
import com.ralvitra.db.WcString;
import com.ralvitra.mail.MailMessage;
import com.ralvitra.util.Vectumerator;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Documento extends DBAdapter {

	private static final long serialVersionUID = 1L;

	private long id_documento;
	private long id_tipoDocumento;
	private long id_clifor;
	private long id_tipoPagamento;
	private java.sql.Date dataDocumento;
	private java.sql.Date dataPagamento;
	private long flgPagata;
	private long flgStatoOrdineWww;
	private long flgStatoPrenotazione;
	private long flgWwwRichiedeFattura;
	private long flgRitiroNegozio;
	private long flgProcediPagamento;
	private String descTransaction;
	private TipoDocumento tipoDocumento;

	public Documento(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	/** The orders of a customer (id_clifor), of a type and in a state (-1 = any), newest first. */
	public Vectumerator<Documento> findByCR(DocumentoCR CR, int pageNumber, int pageRows) {
		WcString wc = new WcString();
		wc.addWc("A.id_clifor=?");
		if (CR.getId_tipoDocumento() != 0) {
			wc.addWc("A.id_tipoDocumento=?");
		}
		if (CR.getFlgStatoOrdineWww() >= 0) {
			wc.addWc("(A.flgStatoOrdineWww is null or A.flgStatoOrdineWww=?)");
		}
		try {
			PreparedStatement stmt = getConn().prepareStatement("select A.* from DOCUMENTO AS A" + wc
					+ " order by A.dataDocumento desc, A.id_documento desc");
			int parIdx = 1;
			stmt.setLong(parIdx++, CR.getId_clifor());
			if (CR.getId_tipoDocumento() != 0) {
				stmt.setLong(parIdx++, CR.getId_tipoDocumento());
			}
			if (CR.getFlgStatoOrdineWww() >= 0) {
				stmt.setLong(parIdx++, CR.getFlgStatoOrdineWww());
			}
			return findRows(stmt, pageNumber, pageRows);
		} catch (SQLException e) {
			handleDebug(e);
			return new Vectumerator<Documento>();
		}
	}

	public Vectumerator<RigaDocumento> findRigheDocumento(int pageNumber, int pageRows, int ordineInverso) {
		try {
			PreparedStatement stmt = getConn().prepareStatement("select * from RIGA_DOCUMENTO where id_documento=?"
					+ " order by id_rigaDocumento" + (ordineInverso == 1 ? " desc" : ""));
			stmt.setLong(1, getId_documento());
			return new RigaDocumento(getApFull()).findRows(stmt, pageNumber, pageRows);
		} catch (SQLException e) {
			handleDebug(e);
			return new Vectumerator<RigaDocumento>();
		}
	}

	public TipoDocumento getTipoDocumento() {
		tipoDocumento = (TipoDocumento) getSecondaryObject(tipoDocumento, TipoDocumento.class, getId_tipoDocumento());
		return tipoDocumento;
	}

	/** The card payment service can't be had: nothing is asked of it. */
	public void agiornaNuovoId_documentoXpay() {
	}

	public ResParm superSave() {
		return super.save();
	}

	/** Mails the order (template mailMessage/ordineMsg.html) to the users of its customer. */
	public ResParm sendOrderMailMessageRavinale(String lang, boolean b1, boolean b2, boolean b3) {
		StringBuilder righe = new StringBuilder();
		Vectumerator<RigaDocumento> vec = findRigheDocumento(0, 0, 0);
		while (vec.hasMoreElements()) {
			RigaDocumento rd = vec.nextElement();
			righe.append(rd.getQuantita()).append(" x ").append(rd.getDescrizioneRiga()).append("<br>");
		}
		ResParm rp = new ResParm(false, "Nessun indirizzo e-mail per il cliente dell'ordine");
		try (PreparedStatement stmt = getConn().prepareStatement("select eMail from USERS where id_clifor=? and id_clifor>0")) {
			stmt.setLong(1, getId_clifor());
			java.sql.ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				MailMessage mf = new MailMessage(getApFull(), getDocBase() + "mailMessage/ordineMsg.html");
				mf.setString("id_documento", String.valueOf(getId_documento()));
				mf.setString("dataDocumento", String.valueOf(getDataDocumento()));
				mf.setString("righe", righe.toString());
				rp = mf.sendMailMessageSystem(rs.getString(1), mf.getMailSubject() + " Ordine " + getId_documento(), true);
			}
		} catch (SQLException e) {
			handleDebug(e);
			rp = new ResParm(false, e);
		}
		return rp;
	}

	public long getId_documento() {
		return id_documento;
	}

	public void setId_documento(long v) {
		id_documento = v;
	}

	public long getId_tipoDocumento() {
		return id_tipoDocumento;
	}

	public void setId_tipoDocumento(long v) {
		id_tipoDocumento = v;
	}

	public long getId_clifor() {
		return id_clifor;
	}

	public void setId_clifor(long v) {
		id_clifor = v;
	}

	public long getId_tipoPagamento() {
		return id_tipoPagamento;
	}

	public void setId_tipoPagamento(long v) {
		id_tipoPagamento = v;
	}

	public java.sql.Date getDataDocumento() {
		return dataDocumento;
	}

	public void setDataDocumento(java.sql.Date v) {
		dataDocumento = v;
	}

	public java.sql.Date getDataPagamento() {
		return dataPagamento;
	}

	public void setDataPagamento(java.sql.Date v) {
		dataPagamento = v;
	}

	public long getFlgPagata() {
		return flgPagata;
	}

	public void setFlgPagata(long v) {
		flgPagata = v;
	}

	public long getFlgStatoOrdineWww() {
		return flgStatoOrdineWww;
	}

	public void setFlgStatoOrdineWww(long v) {
		flgStatoOrdineWww = v;
	}

	public long getFlgStatoPrenotazione() {
		return flgStatoPrenotazione;
	}

	public void setFlgStatoPrenotazione(long v) {
		flgStatoPrenotazione = v;
	}

	public long getFlgWwwRichiedeFattura() {
		return flgWwwRichiedeFattura;
	}

	public void setFlgWwwRichiedeFattura(long v) {
		flgWwwRichiedeFattura = v;
	}

	public long getFlgRitiroNegozio() {
		return flgRitiroNegozio;
	}

	public void setFlgRitiroNegozio(long v) {
		flgRitiroNegozio = v;
	}

	public long getFlgProcediPagamento() {
		return flgProcediPagamento;
	}

	public void setFlgProcediPagamento(long v) {
		flgProcediPagamento = v;
	}

	public String getDescTransaction() {
		return descTransaction == null ? "" : descTransaction;
	}

	public void setDescTransaction(String v) {
		descTransaction = v;
	}
}
