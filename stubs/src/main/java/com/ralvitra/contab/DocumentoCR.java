/*
 * STAND-IN for the framework class com.ralvitra.contab.DocumentoCR: the criteria of Documento.findByCR (-1 = no filter on the order state).
 */
package com.ralvitra.contab;

import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.CRAdapter;

public class DocumentoCR extends CRAdapter {

	private static final long serialVersionUID = 1L;

	private long id_clifor;
	private long id_tipoDocumento;
	private long flgStatoOrdineWww = -1;
	private long id_users;

	public DocumentoCR() {
		super();
	}

	public DocumentoCR(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public long getId_clifor() {
		return id_clifor;
	}

	public void setId_clifor(long v) {
		id_clifor = v;
	}

	public long getId_tipoDocumento() {
		return id_tipoDocumento;
	}

	public void setId_tipoDocumento(long v) {
		id_tipoDocumento = v;
	}

	public long getFlgStatoOrdineWww() {
		return flgStatoOrdineWww;
	}

	public void setFlgStatoOrdineWww(long v) {
		flgStatoOrdineWww = v;
	}

	public long getId_users() {
		return id_users;
	}

	public void setId_users(long v) {
		id_users = v;
	}
}
