package com.ralvitra.pg.servlet.admin;

import com.ralvitra.servlet.LogonSvlt;

import javax.servlet.http.HttpServletRequest;

/**
 * Base of the admin pages of the program.
 */
public abstract class _PgAdminSvlt extends LogonSvlt {

	private static final long serialVersionUID = 1L;

	/**
	 * As the admin menu: only a valid administrator (profile 1) gets in.
	 */
	protected boolean checkLoginProfile(HttpServletRequest req) {
		com.ralvitra.common.Users bean = getLoginUser(req);
		if (bean != null && bean.getId_userProfile() != 1) {
			sendMessage(req, "Utente non valido. Permessi mancanti.");
			req.getSession().removeAttribute("loginUser_id");
			return false;
		}
		return super.checkLoginProfile(req);
	}

	/**
	 * The race of "race mode" (parameter MODGARA), 0 when none is set.
	 */
	protected long getId_garaLte(HttpServletRequest req) {
		return getParm("MODGARA").getNumeroLong();
	}
}
