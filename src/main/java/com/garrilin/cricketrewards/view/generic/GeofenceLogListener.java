/*
 * Turns each callback of the SDK geofence service into one line of text in AppPreferences.log,
 * giving counts instead of the events themselves. The main activity is held only to put its class
 * name in the start line.
 */
package com.garrilin.cricketrewards.view.generic;

import com.garrilin.cricketrewards.util.AppPreferences;
import com.obvefen.api.ObveFenError;
import com.obvefen.api.geofence.GeofenceListener;
import com.obvefen.api.geofence.data.GeofenceEvent;
import com.obvefen.api.geofence.data.TriggeredEvent;

import java.util.List;

/**
 * The SDK geofence service's callbacks for the main screen: each is written to the app's log.
 */
public class GeofenceLogListener implements GeofenceListener {
	private final MainActivity activity;

	public GeofenceLogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGeofenceEventsUpdated(List<GeofenceEvent> events) {
		AppPreferences.log("Geofence events watched: " + events.size());
	}

	@Override
	public void onGeofenceEventTriggered(TriggeredEvent event) {
		// With two events, the line reads "Geofence " plus the trigger type's string form plus "
		// at 2 events".
		AppPreferences.log("Geofence " + event.getTriggerType() + " at " + event.getEvents().size() + " events");
	}

	@Override
	public void onGeofenceServiceStarted() {
		AppPreferences.log("Geofence service started for " + activity.getLocalClassName());
	}

	@Override
	public void onGeofenceServiceStopped() {
		AppPreferences.log("Geofence service stopped");
	}

	@Override
	public void onError(ObveFenError error) {
		AppPreferences.log("Geofence error: " + error.getMessage());
	}
}
