package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Facebook's app events logger, an ad and analytics service that can't run here: it
 * keeps the events it is given, in order, instead of sending them.
 */
public class AppEventsLogger {
	private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName) {
		events.add(eventName);
	}

	/** The events logged so far, oldest first. */
	public static List<String> getEvents() {
		return new ArrayList<String>(events);
	}
}
