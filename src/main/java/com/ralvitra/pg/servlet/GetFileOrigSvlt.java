/*
 * Servlet that sends both its default and search commands to _fileOriginale, so every request
 * passes the user checks there, and accepts every login profile.
 */
package com.ralvitra.pg.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetFileOrigSvlt extends GetFileTnSvlt
{

	@Override
	protected void otherCommands(HttpServletRequest req, HttpServletResponse res)
	{
		this._fileOriginale(req, res);
	}

	@Override
	protected void search(HttpServletRequest req, HttpServletResponse res)
	{
		this._fileOriginale(req, res);
	}

	@Override
	protected boolean checkLoginProfile(HttpServletRequest req)
	{
		return true;
	}
}
