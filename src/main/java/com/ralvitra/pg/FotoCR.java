/*
 * Holds the filters for photo and race searches in plain fields set through setters. String
 * getters turn null into an empty string, so the search code can test them with isEmpty, and
 * getGara loads the race record for id_gara.
 */
package com.ralvitra.pg;

import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.CRAdapter;

/**
 * Search criteria of the photos (Foto.findByCR, findByPettoraliCR, next/prev) and of the public race
 * finder Gara.findWebByCR. Empty strings, 0 and null dates mean "no filter".
 */
public class FotoCR extends CRAdapter {

	private static final long serialVersionUID = 1L;

	/**
	 * The race whose photos are searched. 0 leaves the race unfiltered, and getGara looks the race
	 * up by this id.
	 */
	private long id_gara;
	private long id_puntoFoto;
	private String file;
	private String fileName;
	private String pettorale;
	private String tipoPuntoFoto;
	private long id_tipoGara;
	private String localita;
	private long anno;
	private long flgMese;
	/**
	 * A single start date, while the Da and A fields below bound a range of start dates. A null
	 * value leaves that date out of the filter.
	 */
	private java.sql.Date dataGaraInizio;
	private java.sql.Date dataGaraInizioDa;
	private java.sql.Date dataGaraInizioA;

	public FotoCR(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public FotoCR() {
		super();
	}

	/**
	 * The race record for id_gara, kept in this field between calls to getGara.
	 */
	private Gara gara;

	public Gara getGara() {
		// Passes the instance held so far and the current id_gara to getSecondaryObject, then
		// stores the result in the field before returning it.
		gara = (Gara) getSecondaryObject(gara, Gara.class, getId_gara());
		return gara;
	}

	public long getId_gara() {
		return id_gara;
	}

	public void setId_gara(long v) {
		id_gara = v;
	}

	public long getId_puntoFoto() {
		return id_puntoFoto;
	}

	public void setId_puntoFoto(long v) {
		id_puntoFoto = v;
	}

	/**
	 * Null becomes an empty string here, as in every string getter of these criteria classes, so a
	 * criterion left unset reads as no filter.
	 */
	public String getFile() {
		return file == null ? "" : file;
	}

	public void setFile(String v) {
		file = v;
	}

	public String getFileName() {
		return fileName == null ? "" : fileName;
	}

	public void setFileName(String v) {
		fileName = v;
	}

	public String getPettorale() {
		return pettorale == null ? "" : pettorale;
	}

	public void setPettorale(String v) {
		pettorale = v;
	}

	public String getTipoPuntoFoto() {
		return tipoPuntoFoto == null ? "" : tipoPuntoFoto;
	}

	public void setTipoPuntoFoto(String v) {
		tipoPuntoFoto = v;
	}

	public long getId_tipoGara() {
		return id_tipoGara;
	}

	public void setId_tipoGara(long v) {
		id_tipoGara = v;
	}

	public String getLocalita() {
		return localita == null ? "" : localita;
	}

	public void setLocalita(String v) {
		localita = v;
	}

	public long getAnno() {
		return anno;
	}

	public void setAnno(long v) {
		anno = v;
	}

	public long getFlgMese() {
		return flgMese;
	}

	public void setFlgMese(long v) {
		flgMese = v;
	}

	public java.sql.Date getDataGaraInizio() {
		return dataGaraInizio;
	}

	public void setDataGaraInizio(java.sql.Date v) {
		dataGaraInizio = v;
	}

	public java.sql.Date getDataGaraInizioDa() {
		return dataGaraInizioDa;
	}

	public void setDataGaraInizioDa(java.sql.Date v) {
		dataGaraInizioDa = v;
	}

	public java.sql.Date getDataGaraInizioA() {
		return dataGaraInizioA;
	}

	public void setDataGaraInizioA(java.sql.Date v) {
		dataGaraInizioA = v;
	}
}
