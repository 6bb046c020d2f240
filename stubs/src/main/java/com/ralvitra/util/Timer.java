/*
 * STAND-IN for the framework class com.ralvitra.util.Timer: a stopwatch.
 */
package com.ralvitra.util;

public class Timer {

	private long start;
	private long stop;

	public void start() {
		start = System.currentTimeMillis();
		stop = 0;
	}

	public void stop() {
		stop = System.currentTimeMillis();
	}

	private long elapsed() {
		return (stop == 0 ? System.currentTimeMillis() : stop) - start;
	}

	public String getDurata() {
		return elapsed() / 1000.0 + " s";
	}

	public String getDurataHourMin() {
		long s = elapsed() / 1000;
		return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}
}
