/*
 * Maps one row of LOG_FOTO, the download record that Users.addLogFoto writes, and lists such rows
 * with findByCR. The search adds a where clause only for a nonzero user id or photo id. It then
 * binds those ids in the same order and returns one page of rows, newest first.
 */
package com.ralvitra.pg;

import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.WcString;
import com.ralvitra.util.Vectumerator;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Log of the original photos downloaded by the users (table LOG_FOTO).
 */
public class LogFoto extends _PgAdapter {

	private static final long serialVersionUID = 1L;

	private long id_logFoto;
	private String ipAddress;
	private Date dataLog;
	private long id_foto;
	private long id_users;
	/**
	 * The file-name form of addLogFoto sets this to the tail of the path, from its mypics2 or
	 * mypics folder onward.
	 */
	private String descrizione;

	public LogFoto(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	/**
	 * Downloads of a user and/or of a photo, newest first.
	 */
	public Vectumerator<LogFoto> findByCR(LogFotoCR CR, int pageNumber, int pageRows) {
		String s_Sql_Find = "select A.* from LOG_FOTO AS A";
		String s_Sql_Order = " order by A.id_logFoto desc";
		WcString wc = new WcString();
		if (CR.getId_users() != 0) {
			wc.addWc("A.id_users=?");
		}
		if (CR.getId_foto() != 0) {
			wc.addWc("A.id_foto=?");
		}
		// The binding below repeats the two tests above in the same order, so the indexes match
		// the clauses. Example: user 0 and photo 42 give one clause, and 42 is bound at index 1.
		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			int parIdx = 1;
			if (CR.getId_users() != 0) {
				stmt.setLong(parIdx++, CR.getId_users());
			}
			if (CR.getId_foto() != 0) {
				stmt.setLong(parIdx++, CR.getId_foto());
			}
			return findRows(stmt, pageNumber, pageRows);
		} catch (SQLException e) {
			handleDebug(e);
			return AB_EMPTY_VECTUMERATOR;
		}
	}

	public long getId_logFoto() {
		return id_logFoto;
	}

	public void setId_logFoto(long l) {
		id_logFoto = l;
	}

	public String getIpAddress() {
		return ipAddress == null ? "" : ipAddress;
	}

	public void setIpAddress(String s) {
		ipAddress = s;
	}

	public Date getDataLog() {
		return dataLog;
	}

	public void setDataLog(Date d) {
		dataLog = d;
	}

	public long getId_foto() {
		return id_foto;
	}

	public void setId_foto(long l) {
		id_foto = l;
	}

	public long getId_users() {
		return id_users;
	}

	public void setId_users(long l) {
		id_users = l;
	}

	@Override
	public String getDescrizione() {
		return descrizione == null ? "" : descrizione;
	}

	public void setDescrizione(String s) {
		descrizione = s;
	}
}
