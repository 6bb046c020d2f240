/*
 * STAND-IN for the framework class com.ralvitra.anag.TipoPagamento: a payment type (table TIPO_PAGAMENTO).
 */
package com.ralvitra.anag;

import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.DBAdapter;
import com.ralvitra.util.Vectumerator;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class TipoPagamento extends DBAdapter {

	private static final long serialVersionUID = 1L;

	private long id_tipoPagamento;
	private String descrizione;
	private long flgWww;

	public TipoPagamento(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	/** The payment types offered on the web site (flgWww=1); the pick-up flag changes nothing here. */
	public Vectumerator<TipoPagamento> findPagamentiWww(long l_flgRitiroNegozio) {
		try {
			return findRows(getConn().prepareStatement("select * from TIPO_PAGAMENTO where flgWww=1 order by descrizione"), 0, 0);
		} catch (SQLException e) {
			handleDebug(e);
			return new Vectumerator<TipoPagamento>();
		}
	}

	public long getId_tipoPagamento() {
		return id_tipoPagamento;
	}

	public void setId_tipoPagamento(long v) {
		id_tipoPagamento = v;
	}

	public String getDescrizione() {
		return descrizione == null ? "" : descrizione;
	}

	public void setDescrizione(String v) {
		descrizione = v;
	}

	public long getFlgWww() {
		return flgWww;
	}

	public void setFlgWww(long v) {
		flgWww = v;
	}
}
