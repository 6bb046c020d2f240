/*
 * STAND-IN for the framework class com.ralvitra.util.UploadFile: posts a file (multipart) to the receiving
 * servlet of the public side and returns its verdict.
 */
package com.ralvitra.util;

import com.ralvitra.db.ResParm;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UploadFile {

	public ResParm transferFile(String servletUrl, String localFilePath, String remoteDir) {
		File f = new File(localFilePath);
		return transferFile(servletUrl, f, remoteDir, f.getName(), false);
	}

	public ResParm transferFile(String servletUrl, File file, String remoteDir, String remoteFileName, boolean unused) {
		try {
			String boundary = "----pg" + System.nanoTime();
			HttpURLConnection c = (HttpURLConnection) new URL(servletUrl).openConnection();
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			try (OutputStream os = c.getOutputStream()) {
				os.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"path\"\r\n\r\n" + remoteDir
						+ "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
						+ remoteFileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes(StandardCharsets.UTF_8));
				os.write(Files.readAllBytes(file.toPath()));
				os.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			}
			int code = c.getResponseCode();
			String answer = new String((code < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(),
					StandardCharsets.UTF_8).trim();
			return new ResParm(code == 200 && answer.startsWith("OK"), answer);
		} catch (Exception e) {
			return new ResParm(false, e);
		}
	}
}
