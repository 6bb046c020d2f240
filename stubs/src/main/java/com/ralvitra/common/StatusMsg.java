/*
 * STAND-IN for the framework class com.ralvitra.common.StatusMsg: progress messages of the background jobs,
 * kept in memory by tag and printed.
 */
package com.ralvitra.common;

import com.ralvitra.db.ApplParmFull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StatusMsg {

	private static final Map<String, String> MSGS = new ConcurrentHashMap<>();

	public static void updateMsgByTag(ApplParmFull ap, String tag, String msg) {
		MSGS.put(tag, msg);
		System.out.println("[" + tag + "] " + msg);
	}

	public static void deleteMsgByTag(ApplParmFull ap, String tag) {
		MSGS.remove(tag);
	}
}
