/*
 * STAND-IN for the framework class com.ralvitra.util.StringTokenizer: java.util.StringTokenizer.
 */
package com.ralvitra.util;

public class StringTokenizer extends java.util.StringTokenizer {

	public StringTokenizer(String text, String delimiters) {
		super(text, delimiters);
	}
}
