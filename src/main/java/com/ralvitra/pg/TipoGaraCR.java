/*
 * Holds the race-type search filters: free text, description, parent type and the leaf selector.
 */
package com.ralvitra.pg;

import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.CRAdapter;

/**
 * Search criteria of the race types: flgSoloFoglie -1 = all, 0 = non-leaves only, 1 = leaves only.
 */
public class TipoGaraCR extends CRAdapter {

	private static final long serialVersionUID = 1L;

	/**
	 * searchTxt and descrizione read back as empty strings when null, which the search treats as
	 * no filter.
	 */
	private String searchTxt;
	private String descrizione;
	private long id_tipoGaraPadre;
	/**
	 * Starts at -1, so criteria left untouched apply no leaf filter.
	 */
	private long flgSoloFoglie = -1;

	public TipoGaraCR(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public TipoGaraCR() {
		super();
	}

	public String getSearchTxt() {
		return searchTxt == null ? "" : searchTxt;
	}

	public void setSearchTxt(String v) {
		searchTxt = v;
	}

	public String getDescrizione() {
		return descrizione == null ? "" : descrizione;
	}

	public void setDescrizione(String v) {
		descrizione = v;
	}

	public long getId_tipoGaraPadre() {
		return id_tipoGaraPadre;
	}

	public void setId_tipoGaraPadre(long v) {
		id_tipoGaraPadre = v;
	}

	public long getFlgSoloFoglie() {
		return flgSoloFoglie;
	}

	public void setFlgSoloFoglie(long v) {
		flgSoloFoglie = v;
	}
}
