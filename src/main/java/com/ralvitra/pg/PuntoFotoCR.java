/*
 * Carries the race filter and the index-state filter that PuntoFoto.findByCR reads.
 */
package com.ralvitra.pg;

import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.CRAdapter;

/**
 * Search criteria of PuntoFoto.findByCR: flgIndexOk -1 = no filter, 0 = not indexed, >0 exact.
 */
public class PuntoFotoCR extends CRAdapter {

	private static final long serialVersionUID = 1L;

	private long id_gara;
	/**
	 * Starts at -1, so new criteria do not filter on the index state. 0 is a real filter value,
	 * not the default.
	 */
	private long flgIndexOk = -1;

	public PuntoFotoCR(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public long getId_gara() {
		return id_gara;
	}

	public void setId_gara(long v) {
		id_gara = v;
	}

	public long getFlgIndexOk() {
		return flgIndexOk;
	}

	public void setFlgIndexOk(long v) {
		flgIndexOk = v;
	}
}
