/*
 * STAND-IN for the framework servlet com.ralvitra.www.servlet.OrdineSvlt: the web shop's order pages, on the
 * LogonSvlt stand-in (pages <Bean>CR.jsp and <Bean>.jsp at the webapp root). The encrypted order link of the
 * framework can't be had.
 */
package com.ralvitra.www.servlet;

import com.ralvitra.servlet.LogonSvlt;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OrdineSvlt extends LogonSvlt {

	private static final long serialVersionUID = 1L;

	/** The shop's pages are open to everybody: the commands themselves check who is logged in. */
	@Override
	protected boolean checkLoginProfile(HttpServletRequest req) {
		return true;
	}

	protected void _vediOrdineCrypt(HttpServletRequest req, HttpServletResponse res) {
		forceMessage(req, "Link all'ordine non disponibile: accedere con login e password");
		req.getSession().removeAttribute("idcrypt");
		search(req, res);
	}
}
