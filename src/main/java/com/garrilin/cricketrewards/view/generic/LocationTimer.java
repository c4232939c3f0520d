package com.garrilin.cricketrewards.view.generic;

import android.os.CountDownTimer;

import com.garrilin.cricketrewards.R;

/**
 * Runs while the activity waits for a location fix; each fix restarts it. When it runs out, no fix
 * came in its time, and the main loader says so.
 */
public class LocationTimer extends CountDownTimer {
	private final MainActivity activity;

	public LocationTimer(MainActivity activity, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
	}

	@Override
	public void onTick(long millisUntilFinished) { }

	@Override
	public void onFinish() {
		MainActivity.setMainLoading(true, activity.getString(R.string.waiting_for_location));
	}
}
