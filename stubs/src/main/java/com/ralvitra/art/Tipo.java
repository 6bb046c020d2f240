/*
 * STAND-IN for the framework class com.ralvitra.art.Tipo: an article type of the shop's type tree (table TIPO).
 */
package com.ralvitra.art;

import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.DBAdapter;
import com.ralvitra.util.Vectumerator;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Tipo extends DBAdapter {

	private static final long serialVersionUID = 1L;

	private long id_tipo;
	private String descrizione;
	private long ordine;
	private long id_tipoPadre;

	public Tipo(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	/** The children of this type, alphabetical or by their order. */
	public Vectumerator<Tipo> findFigli(int pageNumber, int pageRows, boolean alfabetico) {
		try {
			PreparedStatement stmt = getConn().prepareStatement("select * from TIPO where id_tipoPadre=? order by "
					+ (alfabetico ? "descrizione" : "ordine"));
			stmt.setLong(1, getId_tipo());
			return findRows(stmt, pageNumber, pageRows);
		} catch (SQLException e) {
			handleDebug(e);
			return new Vectumerator<Tipo>();
		}
	}

	/** Numbers the children of beanPadre 10, 20, ... in alphabetical order, down the whole tree. */
	public void ordinaAlfabeticoFigli(Tipo beanPadre) {
		Vectumerator<Tipo> vec = beanPadre.findFigli(0, 0, true);
		long ordine = 0;
		while (vec.hasMoreElements()) {
			Tipo row = vec.nextElement();
			ordine += 10;
			row.setOrdine(ordine);
			row.save();
			row.ordinaAlfabeticoFigli(row);
		}
	}

	public long getId_tipo() {
		return id_tipo;
	}

	public void setId_tipo(long v) {
		id_tipo = v;
	}

	public String getDescrizione() {
		return descrizione == null ? "" : descrizione;
	}

	public void setDescrizione(String v) {
		descrizione = v;
	}

	public long getOrdine() {
		return ordine;
	}

	public void setOrdine(long v) {
		ordine = v;
	}

	public long getId_tipoPadre() {
		return id_tipoPadre;
	}

	public void setId_tipoPadre(long v) {
		id_tipoPadre = v;
	}
}
