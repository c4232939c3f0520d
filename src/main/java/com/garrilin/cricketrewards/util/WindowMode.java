package com.garrilin.cricketrewards.util;

/**
 * How DialogWindows.apply sizes a dialog's window.
 */
public enum WindowMode {
	/** The whole screen of the activity. */
	FULL_SCREEN
}
