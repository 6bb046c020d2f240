/*
 * STAND-IN for the framework class com.ralvitra.anag.Clifor: a customer (table CLIFOR).
 */
package com.ralvitra.anag;

import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.DBAdapter;

public class Clifor extends DBAdapter {

	private static final long serialVersionUID = 1L;

	private long id_clifor;
	private String flgTipo;
	private String nome;
	private String cognome;
	private String indirizzo;
	private String numeroCivico;
	private String flgSesso;
	private String descrizioneComune;
	private String capComune;
	private long id_nazione;
	private String codFisc;
	private String telefono;
	private String contatto;

	public Clifor() {
		super();
	}

	public Clifor(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public long getId_clifor() {
		return id_clifor;
	}

	public void setId_clifor(long v) {
		id_clifor = v;
	}

	public String getFlgTipo() {
		return flgTipo == null ? "" : flgTipo;
	}

	public void setFlgTipo(String v) {
		flgTipo = v;
	}

	public String getNome() {
		return nome == null ? "" : nome;
	}

	public void setNome(String v) {
		nome = v;
	}

	public String getCognome() {
		return cognome == null ? "" : cognome;
	}

	public void setCognome(String v) {
		cognome = v;
	}

	public String getIndirizzo() {
		return indirizzo == null ? "" : indirizzo;
	}

	public void setIndirizzo(String v) {
		indirizzo = v;
	}

	public String getNumeroCivico() {
		return numeroCivico == null ? "" : numeroCivico;
	}

	public void setNumeroCivico(String v) {
		numeroCivico = v;
	}

	public String getFlgSesso() {
		return flgSesso == null ? "" : flgSesso;
	}

	public void setFlgSesso(String v) {
		flgSesso = v;
	}

	public String getDescrizioneComune() {
		return descrizioneComune == null ? "" : descrizioneComune;
	}

	public void setDescrizioneComune(String v) {
		descrizioneComune = v;
	}

	public String getCapComune() {
		return capComune == null ? "" : capComune;
	}

	public void setCapComune(String v) {
		capComune = v;
	}

	public long getId_nazione() {
		return id_nazione;
	}

	public void setId_nazione(long v) {
		id_nazione = v;
	}

	public String getCodFisc() {
		return codFisc == null ? "" : codFisc;
	}

	public void setCodFisc(String v) {
		codFisc = v;
	}

	public String getTelefono() {
		return telefono == null ? "" : telefono;
	}

	public void setTelefono(String v) {
		telefono = v;
	}

	public String getContatto() {
		return contatto == null ? "" : contatto;
	}

	public void setContatto(String v) {
		contatto = v;
	}
}
