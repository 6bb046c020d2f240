/*
 * STAND-IN for the framework class com.ralvitra.db.WcString: builds " where a and b" (and " having ...").
 */
package com.ralvitra.db;

import java.util.ArrayList;
import java.util.List;

public class WcString {

	private final List<String> wc = new ArrayList<>();
	private final List<String> having = new ArrayList<>();

	public void addWc(String condition) {
		wc.add(condition);
	}

	public void addHavingWc(String condition) {
		having.add(condition);
	}

	@Override
	public String toString() {
		return (wc.isEmpty() ? "" : " where " + String.join(" and ", wc))
				+ (having.isEmpty() ? "" : " having " + String.join(" and ", having));
	}
}
