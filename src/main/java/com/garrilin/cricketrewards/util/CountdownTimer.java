package com.garrilin.cricketrewards.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Tells its listener once, on the main thread, when its time has run out after start. Starting
 * again restarts the count; cancel stops it.
 */
public class CountdownTimer {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable timeout;
	private final long millis;
	
	CountdownTimer(final TimeoutListener listener, long millis) {
		this.millis = millis;
		this.timeout = new Runnable() {
			@Override
			public void run() {
				listener.onTimeout();
			}
		};
	}
	
	public void start() {
		handler.removeCallbacks(timeout);
		handler.postDelayed(timeout, millis);
	}
	
	public void cancel() {
		handler.removeCallbacks(timeout);
	}
}
