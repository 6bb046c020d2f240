/*
 * STAND-IN for the framework class com.ralvitra.contab.RigaDocumento: a line of an order document (table RIGA_DOCUMENTO).
 */
package com.ralvitra.contab;

import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.DBAdapter;
import com.ralvitra.util.Vectumerator;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class RigaDocumento extends DBAdapter {

	private static final long serialVersionUID = 1L;

	private long id_rigaDocumento;
	private long id_documento;
	private String descrizioneRiga;
	private double quantita;
	private long id_iva;

	public RigaDocumento(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	/** The lines of the documents of the customer CR.id_clifor, newest first. */
	public Vectumerator<RigaDocumento> findByCR(RigaDocumentoCR CR, int pageNumber, int pageRows) {
		try {
			PreparedStatement stmt = getConn().prepareStatement("select A.* from RIGA_DOCUMENTO AS A"
					+ " inner join DOCUMENTO AS B on B.id_documento=A.id_documento where B.id_clifor=?"
					+ " order by A.id_rigaDocumento desc");
			stmt.setLong(1, CR.getId_clifor());
			return findRows(stmt, pageNumber, pageRows);
		} catch (SQLException e) {
			handleDebug(e);
			return new Vectumerator<RigaDocumento>();
		}
	}

	public long getId_rigaDocumento() {
		return id_rigaDocumento;
	}

	public void setId_rigaDocumento(long v) {
		id_rigaDocumento = v;
	}

	public long getId_documento() {
		return id_documento;
	}

	public void setId_documento(long v) {
		id_documento = v;
	}

	public String getDescrizioneRiga() {
		return descrizioneRiga == null ? "" : descrizioneRiga;
	}

	public void setDescrizioneRiga(String v) {
		descrizioneRiga = v;
	}

	public double getQuantita() {
		return quantita;
	}

	public void setQuantita(double v) {
		quantita = v;
	}

	public long getId_iva() {
		return id_iva;
	}

	public void setId_iva(long v) {
		id_iva = v;
	}
}
