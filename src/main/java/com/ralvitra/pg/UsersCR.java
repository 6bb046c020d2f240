/*
 * Carries the admin filters for Users.findByCR. The long flags start at -1, so fresh criteria
 * leave them out of the query.
 */
package com.ralvitra.pg;

import com.ralvitra.db.CRAdapter;

/**
 * Search criteria of Users.findByCR: -1 flags and empty strings mean "no filter"; code1 false leaves out
 * user 1.
 */
public class UsersCR extends CRAdapter {

	private static final long serialVersionUID = 1L;

	private String searchTxt;
	private String eMail;
	private String flgValido;
	/**
	 * 0 also matches rows where the column is null, and 1 matches only rows set to 1.
	 */
	private long flgMiniature = -1;
	/**
	 * 0 keeps accounts that are still valid and under their photo cap. 1 keeps accounts that are
	 * expired or at the cap. Any other value adds no clause.
	 */
	private long flgScaduto = -1;
	private long flgMl = -1;

	private boolean code1;

	public boolean isCode1() {
		return code1;
	}

	public void setCode1(boolean b) {
		code1 = b;
	}

	public String getSearchTxt() {
		return searchTxt == null ? "" : searchTxt;
	}

	public void setSearchTxt(String v) {
		searchTxt = v;
	}

	public String getEMail() {
		return eMail == null ? "" : eMail;
	}

	public void setEMail(String v) {
		eMail = v;
	}

	public String getFlgValido() {
		return flgValido == null ? "" : flgValido;
	}

	public void setFlgValido(String v) {
		flgValido = v;
	}

	public long getFlgMiniature() {
		return flgMiniature;
	}

	public void setFlgMiniature(long v) {
		flgMiniature = v;
	}

	public long getFlgScaduto() {
		return flgScaduto;
	}

	public void setFlgScaduto(long v) {
		flgScaduto = v;
	}

	public long getFlgMl() {
		return flgMl;
	}

	public void setFlgMl(long v) {
		flgMl = v;
	}
}
