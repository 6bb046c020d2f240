/*
 * STAND-IN for the framework class com.ralvitra.common.Parm: an application parameter (table PARM).
 */
package com.ralvitra.common;

import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.DBAdapter;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Parm extends DBAdapter {

	private static final long serialVersionUID = 1L;

	private long id_parm;
	private String codice;
	private String descrizione;
	private String testo;
	private double numero;
	private long flgAdmin;
	private long flgTipo;
	private String tipoParm;
	private String nota;

	public Parm(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	/** Loads the parameter of that code; when there is none the bean is left new, with that code, for save(). */
	public void findByCodice(String l_codice) {
		try {
			PreparedStatement stmt = getConn().prepareStatement("select * from PARM where codice=?");
			stmt.setString(1, l_codice);
			findFirstRecord(stmt);
			setCodice(l_codice);
		} catch (SQLException e) {
			handleDebug(e);
		}
	}

	public long getId_parm() {
		return id_parm;
	}

	public void setId_parm(long l) {
		id_parm = l;
	}

	public String getCodice() {
		return codice == null ? "" : codice;
	}

	public void setCodice(String s) {
		codice = s;
	}

	@Override
	public String getDescrizione() {
		return descrizione == null ? "" : descrizione;
	}

	public void setDescrizione(String s) {
		descrizione = s;
	}

	public String getTesto() {
		return testo == null ? "" : testo;
	}

	public void setTesto(String s) {
		testo = s;
	}

	public double getNumero() {
		return numero;
	}

	public void setNumero(double d) {
		numero = d;
	}

	public long getNumeroLong() {
		return (long) numero;
	}

	public int getNumeroInt() {
		return (int) numero;
	}

	public long getFlgAdmin() {
		return flgAdmin;
	}

	public void setFlgAdmin(long l) {
		flgAdmin = l;
	}

	public long getFlgTipo() {
		return flgTipo;
	}

	public void setFlgTipo(long l) {
		flgTipo = l;
	}

	public String getTipoParm() {
		return tipoParm == null ? "" : tipoParm;
	}

	public void setTipoParm(String s) {
		tipoParm = s;
	}

	public String getNota() {
		return nota == null ? "" : nota;
	}

	public void setNota(String s) {
		nota = s;
	}
}
