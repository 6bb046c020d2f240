/*
 * STAND-IN for the framework class com.ralvitra.common.Users: a user account (table USERS) with its profile.
 */
package com.ralvitra.common;

import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.DBAdapter;

public class Users extends DBAdapter {

	private static final long serialVersionUID = 1L;

	private long id_users;
	private long id_userProfile;
	private String login;
	private String flgValido;

	protected Users() {
		super();
	}

	protected Users(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public long getId_users() {
		return id_users;
	}

	public void setId_users(long l) {
		id_users = l;
	}

	public long getId_userProfile() {
		return id_userProfile;
	}

	public void setId_userProfile(long l) {
		id_userProfile = l;
	}

	public String getLogin() {
		return login == null ? "" : login;
	}

	public void setLogin(String s) {
		login = s;
	}

	public String getFlgValido() {
		return flgValido == null ? "" : flgValido;
	}

	public void setFlgValido(String s) {
		flgValido = s;
	}

	/** Creates the framework's default application parameters (none in this stand-in). */
	public void initApplicationParms(ApplParmFull ap) {
	}
}
