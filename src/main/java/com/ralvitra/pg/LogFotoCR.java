/*
 * Two id filters for LogFoto.findByCR. An id left at 0 drops its clause from the query, so fresh
 * criteria list every download.
 */
package com.ralvitra.pg;

import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.CRAdapter;

/**
 * Search criteria of LogFoto.findByCR: the user and the photo (0 = no filter).
 */
public class LogFotoCR extends CRAdapter {

	private static final long serialVersionUID = 1L;

	private long id_users;
	private long id_foto;

	public LogFotoCR(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public LogFotoCR() {
		super();
	}

	public long getId_users() {
		return id_users;
	}

	public void setId_users(long v) {
		id_users = v;
	}

	public long getId_foto() {
		return id_foto;
	}

	public void setId_foto(long v) {
		id_foto = v;
	}
}
