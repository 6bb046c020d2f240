/*
 * STAND-IN for the framework class com.ralvitra.db.ApplParmFull: one per database. It holds the JDBC
 * settings and connection, the webapp folder (docBase), the PARM cache, the log and the current request IP.
 */
package com.ralvitra.db;

import com.ralvitra.common.Parm;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApplParmFull {

	private final ApplParm applParm;
	private String docBase = "";
	private Connection conn;
	private final Map<String, Parm> parms = new ConcurrentHashMap<>();
	private final ThreadLocal<String> reqIpAddress = ThreadLocal.withInitial(() -> "");

	public ApplParmFull(ApplParm newApplParm) {
		applParm = newApplParm;
	}

	public ApplParm getApplParm() {
		return applParm;
	}

	public String getDocBase() {
		return docBase;
	}

	public void setDocBase(String newDocBase) {
		docBase = newDocBase;
	}

	public synchronized Connection getConn() throws SQLException {
		if (conn == null || !conn.isValid(2)) {
			try {
				Class.forName("org.mariadb.jdbc.Driver");
			} catch (ClassNotFoundException e) {
				throw new SQLException(e);
			}
			conn = DriverManager.getConnection(applParm.getDbName(), applParm.getUser(), applParm.getPassword());
		}
		return conn;
	}

	/** Drops the connection when it is no longer usable; the next getConn() opens a new one. */
	public synchronized void removeConn() {
		try {
			if (conn != null && !conn.isValid(2)) {
				conn = null;
			}
		} catch (SQLException e) {
			conn = null;
		}
	}

	/** The application parameter of that code; an empty Parm when there is none. */
	public Parm getParm(String code) {
		return parms.computeIfAbsent(code, c -> {
			Parm p = new Parm(this);
			p.findByCodice(c);
			return p;
		});
	}

	public void resetCurrentApParms() {
		parms.clear();
	}

	public void writeLog(String s) {
		System.out.println(new java.sql.Timestamp(System.currentTimeMillis()) + " " + s);
	}

	public NumberFormat getNf() {
		return NumberFormat.getInstance(Locale.ITALY);
	}

	public String getReqIpAddress() {
		return reqIpAddress.get();
	}

	public void setReqIpAddress(String ip) {
		reqIpAddress.set(ip);
	}
}
