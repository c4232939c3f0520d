package com.garrilin.cricketrewards.util;

/**
 * Told once when a CountdownTimer's time runs out.
 */
public interface TimeoutListener {
	void onTimeout();
}
