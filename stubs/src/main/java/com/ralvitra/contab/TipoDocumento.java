/*
 * STAND-IN for the framework class com.ralvitra.contab.TipoDocumento: a document type (table TIPO_DOCUMENTO).
 */
package com.ralvitra.contab;

import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.DBAdapter;

public class TipoDocumento extends DBAdapter {

	private static final long serialVersionUID = 1L;

	private long id_tipoDocumento;
	private String descrizione;
	private long flgOrdinamentoRigheStampa;

	public TipoDocumento() {
		super();
	}

	public TipoDocumento(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public long getId_tipoDocumento() {
		return id_tipoDocumento;
	}

	public void setId_tipoDocumento(long v) {
		id_tipoDocumento = v;
	}

	public String getDescrizione() {
		return descrizione == null ? "" : descrizione;
	}

	public void setDescrizione(String v) {
		descrizione = v;
	}

	public long getFlgOrdinamentoRigheStampa() {
		return flgOrdinamentoRigheStampa;
	}

	public void setFlgOrdinamentoRigheStampa(long v) {
		flgOrdinamentoRigheStampa = v;
	}
}
