/*
 * STAND-IN for the framework class com.ralvitra.util.Vectumerator: a Vector with a read cursor and the
 * total number of rows a query matched.
 */
package com.ralvitra.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

public class Vectumerator<E> extends Vector<E> implements Enumeration<E> {

	private static final long serialVersionUID = 1L;

	private int cursor;
	private int totNumberOfRecords = -1;

	@Override
	public synchronized boolean hasMoreElements() {
		return cursor < size();
	}

	@Override
	public synchronized E nextElement() {
		return get(cursor++);
	}

	/** All the rows matched (not only those of the page held); the size when not set. */
	public int getTotNumberOfRecords() {
		return totNumberOfRecords < 0 ? size() : totNumberOfRecords;
	}

	public void setTotNumberOfRecords(int n) {
		totNumberOfRecords = n;
	}

	public synchronized void setOrderBackward() {
		Collections.reverse(this);
		cursor = 0;
	}
}
