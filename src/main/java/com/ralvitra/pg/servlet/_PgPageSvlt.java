package com.ralvitra.pg.servlet;

import com.ralvitra.servlet.LogonSvlt;

/**
 * Base of the public pages of the program (photo serving).
 */
public class _PgPageSvlt extends LogonSvlt {

	private static final long serialVersionUID = 1L;
}
