/*
 * STAND-IN for the framework class com.ralvitra.db.ApplParm: database connection settings
 * (dbName is the JDBC URL).
 */
package com.ralvitra.db;

public class ApplParm {

	private final String dbName;
	private final String user;
	private final String password;

	/** dbDrive (the driver kind) is not needed: the JDBC URL names the driver. */
	public ApplParm(int dbDrive, String dbName, String user, String password) {
		this.dbName = dbName;
		this.user = user;
		this.password = password;
	}

	public String getDbName() {
		return dbName;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
