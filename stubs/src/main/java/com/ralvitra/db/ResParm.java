/*
 * STAND-IN for the framework class com.ralvitra.db.ResParm: the result of an operation (status, message,
 * info message, returned object).
 */
package com.ralvitra.db;

public class ResParm {

	private boolean status;
	private String msg = "";
	private String infoMsg = "";
	private Object returnObj;

	public ResParm() {
		this(true);
	}

	public ResParm(boolean newStatus) {
		status = newStatus;
	}

	public ResParm(boolean newStatus, String newMsg) {
		status = newStatus;
		setMsg(newMsg);
	}

	public ResParm(boolean newStatus, Exception e) {
		status = newStatus;
		setMsg(e);
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean newStatus) {
		status = newStatus;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String newMsg) {
		msg = newMsg == null ? "" : newMsg;
	}

	public void setMsg(Exception e) {
		setMsg(e.getMessage() == null ? e.toString() : e.getMessage());
	}

	public void setException(Exception e) {
		status = false;
		setMsg(e);
	}

	public void appendMsg(String s) {
		msg += s;
	}

	/** The status becomes false when either is false; the messages are joined. */
	public void append(ResParm other) {
		status = status && other.getStatus();
		msg = msg.isEmpty() ? other.getMsg() : other.getMsg().isEmpty() ? msg : msg + " " + other.getMsg();
	}

	public String getInfoMsg() {
		return infoMsg;
	}

	public void setInfoMsg(String s) {
		infoMsg = s == null ? "" : s;
	}

	public Object getReturnObj() {
		return returnObj;
	}

	public void setReturnObj(Object o) {
		returnObj = o;
	}
}
