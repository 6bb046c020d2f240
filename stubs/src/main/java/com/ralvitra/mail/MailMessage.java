/*
 * STAND-IN for the framework class com.ralvitra.mail.MailMessage: an HTML mail template whose ${name} values
 * are filled in. The mail server can't be had: each message (to, subject, body) is written as a file into the
 * outbox folder named by the system property pg.mail.outbox (default: <tmp>/pg-outbox).
 */
package com.ralvitra.mail;

import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.ResParm;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MailMessage {

	private final String templateFile;
	private final Map<String, String> values = new LinkedHashMap<>();
	private boolean questionMark = true;

	public MailMessage(ApplParmFull ap, String templateFile) {
		this.templateFile = templateFile;
	}

	/** true: a value left unfilled shows as "?"; false: it is left out. */
	public void setQuestionMark(boolean b) {
		questionMark = b;
	}

	public void setString(String name, String value) {
		values.put(name, value == null ? "" : value);
	}

	private String template() throws java.io.IOException {
		return new String(Files.readAllBytes(new File(templateFile).toPath()), StandardCharsets.UTF_8);
	}

	/** The template's <title>. */
	public String getMailSubject() {
		try {
			Matcher m = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL).matcher(template());
			return m.find() ? m.group(1).trim() : "";
		} catch (java.io.IOException e) {
			return "";
		}
	}

	public ResParm sendMailMessageSystem(String to, String subject, boolean html) {
		try {
			Matcher m = Pattern.compile("\\$\\{(\\w+)\\}").matcher(template());
			StringBuffer body = new StringBuffer();
			while (m.find()) {
				String v = values.get(m.group(1));
				m.appendReplacement(body, Matcher.quoteReplacement(v != null ? v : questionMark ? "?" : ""));
			}
			m.appendTail(body);
			File dir = new File(System.getProperty("pg.mail.outbox", System.getProperty("java.io.tmpdir") + "/pg-outbox"));
			dir.mkdirs();
			File f = File.createTempFile("mail-", html ? ".html" : ".txt", dir);
			Files.write(f.toPath(), ("To: " + to + "\nSubject: " + subject + "\n\n" + body).getBytes(StandardCharsets.UTF_8));
			return new ResParm(true, "Mail inviata a " + to);
		} catch (Exception e) {
			return new ResParm(false, e);
		}
	}
}
