/*
 * Serves photo image files over HTTP. The default and search commands go to _fileTn, which asks
 * inviaFile for the thumbnail. _fileOriginale first checks the logged-in user's validity, expiry
 * and viewing limit, and only then calls inviaFile. inviaFile finds the photo id from a parameter
 * or from the URI, picks the file path, blocks protected originals by profile, logs views of
 * originals, and hands the path to sendFile, which streams the bytes. _fileTnAdmin resolves the id
 * the same way but serves the reduced-size file, with no protection check and no logging.
 */
package com.ralvitra.pg.servlet;

import com.ralvitra.db.ApplParmFull;
import com.ralvitra.pg.Foto;
import com.ralvitra.pg.Users;

import java.io.File;
import java.io.FileInputStream;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetFileTnSvlt extends _PgPageSvlt
{
	private static final long serialVersionUID = -3037980260742696647L;

	@Override
	protected boolean checkLoginProfile(HttpServletRequest req)
	{
		// Every request passes here; the profile limits on original files are applied later, in
		// inviaFile.
		return true;
	}

	@Override
	protected String getLoginPage(HttpServletRequest req, HttpServletResponse res)
	{
		return "/documentoCR.jsp";
	}

	@Override
	protected void otherCommands(HttpServletRequest req, HttpServletResponse res)
	{
		this._fileTn(req, res);
	}

	/**
	 * Metodo per l'invio del file
	 * @param fileName
	 * @param req
	 * @param res
	 */
	protected void sendFile(String fileName, HttpServletRequest req, HttpServletResponse res)
	{
		File theFile = null;
		FileInputStream fis = null;
		try
		{
			theFile = new File(fileName);
			// The extension is the text after the last dot. For example, "/p/a-12.JPG" gives
			// "JPG", which becomes the content type "image/jpg".
			String ext = fileName.substring(fileName.lastIndexOf('.') + 1, fileName.length());

			// The setContentType call below replaces this value with the type taken from the
			// extension.
			res.setHeader("Content-Type", "image/jpg");

			res.setContentType("image/" + ext.toLowerCase());

			// If the file is missing, no body is written and no error status is set.
			if (theFile.exists())
			{
				fis = new FileInputStream(theFile);
				// Copies the file in 1024-byte chunks until read returns -1.
				byte temp[] = new byte[1024];
				int nByte = 0;
				ServletOutputStream sos = res.getOutputStream();
				while ((nByte = fis.read(temp)) != -1)
				{
					sos.write(temp, 0, nByte);
				}
				sos.flush();
				fis.close();
				sos.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		finally
		{
			theFile = null;
			// Closes the input again in case an exception came before the close in the try block;
			// a second close on an already closed stream does nothing.
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (Exception e)
				{
				}
			}
		}

	}

	public void _fileTn(HttpServletRequest req, HttpServletResponse res)
	{
		this.inviaFile(true, req, res);
	}

	@Override
	protected void search(HttpServletRequest req, HttpServletResponse res)
	{
		this._fileTn(req, res);
	}

	public void _fileOriginale(HttpServletRequest req, HttpServletResponse res)
	{
		// Users whose FlgMiniature is 1 get the thumbnail even when they ask for the original.
		boolean inviaFile = true;
		boolean inviaTn = false;
		Users bean = new Users(this.getApFull(req));
		bean.findByPrimaryKey(this.getLoginUserId(req));
		if (bean.getFlgMiniature() == 1)
			inviaTn = true;

		// The checks run in order: invalid flag, then expiry, then the viewing limit. The first
		// one that fails stops the file; the expiry and limit cases also set session messages and
		// send a notice.
		if (bean == null)
			inviaFile = false;
		else
			if (bean.getFlgValido().equals("N"))
			{
				inviaFile = false;
			}
			else
				if (bean.isScaduto())
				{
					forceMessage(req, "Utente non valido. Utente scaduto.");
					req.getSession().setAttribute("msgS", "ATTENZIONE!! Account scaduto");
					bean.sendNoMorePictureMessageScad();
					inviaFile = false;
				}
				else
					if (bean.isFotoMaxRaggiunto())
					{
						forceMessage(req, "Utente non valido. Numero massimo di foto visualizzate raggiunto.");
						req.getSession().setAttribute("msgS",
								"ATTENZIONE!! Numero massimo di foto visualizzate raggiunto.");
						bean.sendNoMorePictureMessageNumber();
						inviaFile = false;
					}

		// Any blocked user gets one HTML message that covers both expiry and the photo limit.
		if (inviaFile)
		{
			this.inviaFile(inviaTn, req, res);
		}
		else
			this.sendHtmlMsgResponse(req, res, "Attenzione!. Account scaduto o raggiunto n. foto massimo");
	}

	private void inviaFile(boolean inviaTn, HttpServletRequest req, HttpServletResponse res)
	{
		ApplParmFull apFull = this.getApFull(req);

		String fileName = "";
		// A value of 0 counts as no id and starts the fallback that reads the id from the URI.
		long l_id_foto = this.getRequestLongParameter(req, "id_foto");
		Foto foto = new Foto(apFull);

		if (l_id_foto == 0)
		{
			// ricava l'id della foto dalla URI della richiesta (...-<id>.<ext>)
			String requestURI = req.getRequestURI();
			// For example, "/fotoOriginali/mare-1542.jpg" gives the substring "1542" between the
			// last '-' and the last '.'. If that text cannot be parsed, the id is set back to 0.
			int idx_ = requestURI.lastIndexOf("-");
			if (idx_ > 0)
			{
				int idxDot = requestURI.lastIndexOf(".");

				try
				{
					l_id_foto = Long.valueOf(requestURI.substring(idx_ + 1, idxDot));
				}
				catch (Exception e)
				{
					l_id_foto = 0;
				}
			}
		}

		if (l_id_foto == 0)
		{
			fileName = this.getDocBase() + "_img/_imgNotFound.png";
		}
		else
		{

			foto.findByPrimaryKey(l_id_foto);

			// Only DBState 1 counts as a found photo; any other state gets the not-found image.
			if (foto.getDBState() == 1)
			{
				if (inviaTn)
					fileName = foto.getPathCompletoFileTn();
				else
					fileName = foto.getPathCompletoFile();

				// Only originals are checked. A path with "_X" or "_Y" after its first character
				// needs profile 1, and "_Z" needs profile 111. Any failed check sets the name to
				// null, which leads to the redirect.
				if (!inviaTn)
				{
					// Controllo se è attivata la protezione
					if ((fileName.indexOf("_X") > 0) && (this.getLoginUser(req).getId_userProfile() != 1))
						fileName = null;
					if ((fileName != null) && (fileName.indexOf("_Y") > 0)
							&& (this.getLoginUser(req).getId_userProfile() != 1))
						fileName = null;
					if ((fileName != null) && (fileName.indexOf("_Z") > 0)
							&& (this.getLoginUser(req).getId_userProfile() != 111))
						fileName = null;
				}
			}
			else
			{
				fileName = this.getDocBase() + "_img/_imgNotFound.png";
			}
		}

		if (fileName != null)
		{

			// Views are logged only for originals of a photo with a positive id.
			if (!inviaTn && foto.getId_foto() > 0L)
			{
				Users user = new Users(apFull);
				user.findByPrimaryKey(this.getLoginUserId(req));
				Users.addLogFoto(user, foto, apFull);
			}

			this.sendFile(fileName, req, res);
		}
		else
		{
			String context = req.getRequestURL().toString().substring(0,
					req.getRequestURL().toString().lastIndexOf("/fotoOriginali/"));
			String absPage = context + "/fotoNonPrelevabile.jsp";
			try
			{
				res.sendRedirect(absPage);
			}
			catch (Exception e)
			{
				// If the redirect fails, the exception message and its cause go to the error page
				// by forward. Errors from the forward are ignored.
				StringBuilder msg = new StringBuilder();
				if (e.getCause() != null)
				{
					msg.append("Causa:\n");
					msg.append(e.getCause().getMessage());
					msg.append("\n");
				}
				msg.append(e.getMessage());

				this.handleDebug(e, 2);

				this.forceMessage(req, this.getJspPage(req));
				req.setAttribute("errorMsg", msg.toString());
				RequestDispatcher rd = this.getServletContext()
						.getRequestDispatcher("/admin/config/error.jsp");
				try
				{
					rd.forward(req, res);
				}
				catch (Exception e2)
				{
				}
			}
		}
	}

	/**
	 *
	 * <pre>
	 *      Reperimento di una foto a risoluzione ridotta
	 * </pre>
	 *
	 * @param req HttpServletRequest
	 * @param res HttpServletResponse
	 */
	public void _fileTnAdmin(HttpServletRequest req, HttpServletResponse res)
	{
		ApplParmFull apFull = this.getApFull(req);

		String fileName = "";
		long l_id_foto = this.getRequestLongParameter(req, "id_foto");
		Foto foto = new Foto(apFull);
		// This uses the same id lookup as inviaFile, but also prints the URI to standard output.
		if (l_id_foto == 0)
		{
			// ricava l'id della foto dalla URI della richiesta (...-<id>.<ext>)
			String requestURI = req.getRequestURI();

			System.out.println("GetFileTnSvlt " + requestURI);

			int idx_ = requestURI.lastIndexOf("-");
			if (idx_ > 0)
			{
				int idxDot = requestURI.lastIndexOf(".");

				try
				{
					l_id_foto = Long.valueOf(requestURI.substring(idx_ + 1, idxDot));
				}
				catch (Exception e)
				{
					l_id_foto = 0;
				}
			}
		}

		if (l_id_foto == 0)
		{
			fileName = this.getDocBase() + "_img/_imgNotFound.png";
		}
		else
		{

			foto.findByPrimaryKey(l_id_foto);

			if (foto.getDBState() == 1)
			{
				// Admins always get the reduced-size file, whatever protection markers it has.
				fileName = foto.getPathCompletoRidottaFile();
			}
			else
			{
				fileName = this.getDocBase() + "_img/_imgNotFound.png";
			}
		}

		// A null or empty name means nothing is sent and the response stays empty.
		if ((fileName != null) && !fileName.isEmpty())
		{
			this.sendFile(fileName, req, res);
		}
	}
}
