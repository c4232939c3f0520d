package com.garrilin.cricketrewards.util;

public class TimerFactory {
	/**
	 * A timer, not yet started, that tells the listener once when the given milliseconds have passed
	 * after start.
	 */
	public static CountdownTimer create(TimeoutListener listener, long millis) {
		return new CountdownTimer(listener, millis);
	}
}
