/*
 * STAND-IN for the framework class com.ralvitra.util.SimpleDateFormat: java.text.SimpleDateFormat.
 */
package com.ralvitra.util;

public class SimpleDateFormat extends java.text.SimpleDateFormat {

	private static final long serialVersionUID = 1L;

	public SimpleDateFormat(String pattern) {
		super(pattern);
	}
}
