package com.ralvitra.pg.servlet.admin;

import com.ralvitra.servlet.LogonSvlt;

import javax.servlet.http.HttpServletRequest;

/**
 * Base of the admin pages of the program.
 */
public abstract class _PgAdminSvlt extends LogonSvlt {

	private static final long serialVersionUID = 1L;

	/**
	 * The race of "race mode" (parameter MODGARA), 0 when none is set.
	 */
	protected long getId_garaLte(HttpServletRequest req) {
		return getParm("MODGARA").getNumeroLong();
	}
}
