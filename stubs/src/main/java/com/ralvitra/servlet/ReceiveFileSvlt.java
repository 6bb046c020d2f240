/*
 * STAND-IN for the framework's file-receiving servlet of the public side (it can't be had): stores the posted
 * file (multipart part "file") under the posted folder "path" (a relative one under the webapp folder) and
 * answers "OK <file>" or an error.
 */
package com.ralvitra.servlet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

public class ReceiveFileSvlt extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
		res.setContentType("text/plain; charset=UTF-8");
		try {
			String path = req.getParameter("path");
			Part part = req.getPart("file");
			File dir = new File(path.startsWith("/") ? path : getServletContext().getRealPath("/") + "/" + path);
			File target = new File(dir, new File(part.getSubmittedFileName()).getName());
			dir.mkdirs();
			try (InputStream in = part.getInputStream()) {
				Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			res.getWriter().write("OK " + target.getPath());
		} catch (Exception e) {
			res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			res.getWriter().write("ERRORE " + e);
		}
	}
}
