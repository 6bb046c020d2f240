/*
 * STAND-IN for the framework class com.ralvitra.common.TtFont: the TrueType fonts found in the webapp's
 * _font/ folder.
 */
package com.ralvitra.common;

import com.ralvitra.db.ApplParmFull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TtFont {

	private final ApplParmFull ap;

	private TtFont(ApplParmFull ap) {
		this.ap = ap;
	}

	public static TtFont getInstance(ApplParmFull ap) {
		return new TtFont(ap);
	}

	/** Full paths of the .ttf files of docBase + "_font/". */
	public List<String> findAll() {
		List<String> list = new ArrayList<>();
		File[] files = new File(ap.getDocBase() + "_font/").listFiles((d, n) -> n.toLowerCase().endsWith(".ttf"));
		if (files != null) {
			for (File f : files) {
				list.add(f.getPath());
			}
		}
		return list;
	}
}
