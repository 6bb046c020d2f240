/*
 * Carries the race search filters that Gara.findByCR reads: free text, description, race type and
 * a range of start dates.
 */
package com.ralvitra.pg;

import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.CRAdapter;

/**
 * Search criteria of Gara.findByCR. Empty strings, type 0 and null dates mean "no filter".
 */
public class GaraCR extends CRAdapter {

	private static final long serialVersionUID = 1L;

	private String searchTxt;
	private String descrizioneGara;
	private long id_tipoGara;
	/**
	 * Lower and upper bounds of the start-date range. Either one can stay null to leave that side
	 * of the range open.
	 */
	private java.sql.Date dataGaraInizioDa;
	private java.sql.Date dataGaraInizioA;

	public GaraCR(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	/**
	 * Returns an empty string for null, so an unset text skips the filter.
	 */
	public String getSearchTxt() {
		return searchTxt == null ? "" : searchTxt;
	}

	public void setSearchTxt(String v) {
		searchTxt = v;
	}

	public String getDescrizioneGara() {
		return descrizioneGara == null ? "" : descrizioneGara;
	}

	public void setDescrizioneGara(String v) {
		descrizioneGara = v;
	}

	public long getId_tipoGara() {
		return id_tipoGara;
	}

	public void setId_tipoGara(long v) {
		id_tipoGara = v;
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
