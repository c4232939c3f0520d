package com.garrilin.cricketrewards.view.generic;

import android.location.Location;
import android.os.CountDownTimer;

import com.garrilin.cricketrewards.util.AppPreferences;
import com.google.android.gms.maps.model.LatLng;

/**
 * Started when no location is known. If still no fix has come when it runs out, the last stored
 * location stands in for the current one.
 */
public class LocationFallbackTimer extends CountDownTimer {
	private final MainActivity activity;

	public LocationFallbackTimer(MainActivity activity, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
	}

	@Override
	public void onTick(long millisUntilFinished) { }

	@Override
	public void onFinish() {
		LatLng last = AppPreferences.getLastLatLng();
		if (activity.currentLocation == null && last != null) {
			Location location = new Location("last_stored");
			location.setLatitude(last.latitude);
			location.setLongitude(last.longitude);
			// As a first fix after a known one, so that it passes onLocationChanged's two-fix check.
			activity.currentLocation = location;
			activity.onLocationChanged(location);
		}
	}
}
